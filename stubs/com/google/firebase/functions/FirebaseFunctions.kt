// Stand-in for Cloud Functions and the app's backend callables. No AI renderer runs: a plain renderer answers.
package com.google.firebase.functions

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.LocalStorage
import com.google.firebase.storage.standInSetting
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Answers on the main looper; the backend's later work runs there after the delay setting. */
class HttpsCallableReference internal constructor(private val name: String) {
    /**
     * Unlike the real SDK, which sends the data over HTTPS to the deployed function, this runs the
     * local Backend on the main looper and completes the task there. Data that is not a map is
     * handled as an empty map.
     */
    fun call(data: Any?): Task<HttpsCallableResult> {
        val source = TaskCompletionSource<HttpsCallableResult>()
        val main = Handler(Looper.getMainLooper())
        main.post {
            try {
                val (answer, later) = Backend.handle(name, data as? Map<*, *> ?: emptyMap<String, Any>())
                source.setResult(HttpsCallableResult(answer))
                main.postDelayed(later, standInSetting("firebase.functions.delayMillis").ifBlank { "0" }.toLong())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}

/** The app's backend: each callable's answer, and the Firestore and Storage writes it makes later. */
private object Backend {
    private val db get() = FirebaseFirestore.getInstance()

    private val names = setOf("sendTrainXL", "sendPackTrainXL", "getResult", "sendRealisticImage", "sendPhotoshoot")

    fun handle(name: String, data: Map<*, *>): Pair<Any?, () -> Unit> {
        // Failures here are IllegalArgumentException or IllegalStateException, with the code only
        // in the message. The real SDK fails the task with a FirebaseFunctionsException whose code
        // can be read.
        if (name !in names) throw IllegalArgumentException("NOT_FOUND: no function $name")
        fun arg(key: String) = data[key] as? String ?: throw IllegalArgumentException("INVALID_ARGUMENT: $key")
        val userId = arg("userId")
        val models = db.collection("userModelsXL/$userId/models")
        return when (name) {
            "sendTrainXL" -> {
                val packId = arg("packId")
                val modelId = UUID.randomUUID().toString()
                body("userId" to userId, "modelId" to modelId) to {
                    models.document(modelId).update("status", 3)
                    models.document(modelId).collection("packs").document(packId).update("status", 3)
                    Unit
                }
            }
            "sendPackTrainXL" -> {
                val modelId = arg("modelId")
                val packId = arg("packId")
                db.read("userModelsXL/$userId/models/$modelId") ?: throw IllegalStateException("NOT_FOUND: model $modelId")
                body("userId" to userId, "modelId" to modelId) to {
                    models.document(modelId).collection("packs").document(packId).update("status", 3)
                    Unit
                }
            }
            "getResult" -> {
                val modelId = arg("modelId")
                val pack = db.read("userModelsXL/$userId/models/$modelId/packs/${arg("packId")}")
                if ((pack?.get("status") as? Long ?: 0L) < 3L) throw IllegalStateException("FAILED_PRECONDITION: pack not ready")
                // The plain renderer's results are the model's own uploaded photos, totalImageCount of them.
                val photos = db.read("userModelsXL/$userId/models/$modelId")?.get("imageUrls") as? List<*> ?: emptyList<Any>()
                val count = if (photos.isEmpty()) 0 else (pack!!["totalImageCount"] as? Long ?: 0L).toInt()
                body("results" to ArrayList(List(count) { photos[it % photos.size] as String })) to {}
            }
            "sendRealisticImage" -> {
                val id = arg("realisticGenerationId")
                val prompt = arg("prompt")
                null to {
                    val url = LocalStorage.url(LocalStorage.write("$userId/realisticImages/$id.png", PlainRenderer.png(prompt.hashCode() and 0xFFFFFF)))
                    db.collection("userRealisticImages/$userId/realisticImages").document(id).update("resultImageUrl", url.toString())
                    Unit
                }
            }
            "sendPhotoshoot" -> {
                val id = arg("photoshootId")
                val image = Base64.decode(arg("imageBase64"), Base64.DEFAULT)
                null to {
                    val url = LocalStorage.url(LocalStorage.write("$userId/photoshoots/$id.jpg", image))
                    db.collection("userPhotoshoots/$userId/photoshoots").document(id).update("resultImageUrl", url.toString())
                    Unit
                }
            }
            else -> throw IllegalStateException()
        }
    }

    private fun body(vararg entries: Pair<String, Any>) = hashMapOf("body" to hashMapOf(*entries))
}

/** The plain renderer: a one-colour PNG, written without Android graphics so it works anywhere. */
internal object PlainRenderer {
    fun png(rgb: Int): ByteArray {
        val size = 64
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { rows ->
            repeat(size) {
                rows.write(0)
                repeat(size) { rows.write(byteArrayOf((rgb shr 16).toByte(), (rgb shr 8).toByte(), rgb.toByte())) }
            }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, content: ByteArray) {
            val typed = type.toByteArray() + content
            data.writeInt(content.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
