// Stand-in for Cloud Storage: objects are files on this machine, served by a loopback HTTP server.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileNotFoundException
import java.net.InetSocketAddress
import java.net.URLConnection
import java.nio.file.Files
import java.util.Properties

/** A setting from stand-in.properties (com/google/firebase), or the JVM system property of that name. */
internal fun standInSetting(name: String): String = System.getProperty(name)
    ?: Properties().apply {
        FirebaseStorage::class.java.getResourceAsStream("/com/google/firebase/stand-in.properties")!!.use { load(it) }
    }.getProperty(name, "")

internal object LocalStorage {
    private val dir: File = standInSetting("firebase.storage.dir").takeIf { it.isNotBlank() }?.let { File(it) }
        ?: Files.createTempDirectory("firebase-storage").toFile().also { Runtime.getRuntime().addShutdownHook(Thread { it.deleteRecursively() }) }

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", standInSetting("firebase.storage.port").ifBlank { "0" }.toInt()), 0).apply {
            createContext("/") { exchange ->
                val file = file(exchange.requestURI.path.trimStart('/'))
                val found = exchange.requestMethod == "GET" && file.isFile &&
                    file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
                if (found) {
                    val bytes = file.readBytes()
                    exchange.responseHeaders.add("Content-Type", URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
                exchange.close()
            }
            // Started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open.
            Thread { start() }.apply { isDaemon = true; start(); join() }
        }
    }

    fun file(path: String) = File(dir, path)

    fun write(path: String, bytes: ByteArray): String {
        file(path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        return path
    }

    fun url(path: String): Uri = Uri.parse("http://127.0.0.1:${server.address.port}/" + Uri.encode(path, "/"))
}

class FirebaseStorage private constructor() {
    val reference get() = StorageReference("")

    /** Any bucket: gs://bucket/path names path here. */
    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        require(fullUrl.startsWith("gs://")) { "Not a gs:// URL: $fullUrl" }
        return StorageReference(fullUrl.removePrefix("gs://").substringAfter('/', "").trim('/'))
    }

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {
    fun child(pathString: String) =
        StorageReference(listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /**
     * The task yields this reference, where the real SDK returns an UploadTask whose result is a
     * TaskSnapshot.
     */
    fun putFile(uri: Uri): Task<StorageReference> = upload {
        // The application, for its content resolver (content:// and file:// both open there).
        val context = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    fun putBytes(bytes: ByteArray): Task<StorageReference> = upload { bytes }

    /**
     * Gives a loopback http URL served by LocalStorage, unlike the real SDK's https download URL.
     * A missing object fails with FileNotFoundException rather than StorageException.
     */
    val downloadUrl: Task<Uri>
        get() = if (LocalStorage.file(path).isFile) Tasks.forResult(LocalStorage.url(path))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))

    fun delete(): Task<Void> = if (LocalStorage.file(path).delete()) Tasks.forResult(null)
    else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))

    private fun upload(read: () -> ByteArray): Task<StorageReference> = try {
        LocalStorage.write(path, read())
        Tasks.forResult(this)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}
