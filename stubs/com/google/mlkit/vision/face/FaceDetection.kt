// Stand-in for ML Kit face detection. No face model runs here: a bitmap whose pixels vary (a photo
// with content) yields one face; a blank, single-colour bitmap yields none. The options change
// nothing.
package com.google.mlkit.vision.face

import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import kotlin.math.abs

class Face internal constructor()

class FaceDetectorOptions private constructor() {
    class Builder {
        fun setPerformanceMode(mode: Int) = this
        fun setLandmarkMode(mode: Int) = this
        fun setMinFaceSize(size: Float) = this
        fun enableTracking() = this
        fun build() = FaceDetectorOptions()
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val LANDMARK_MODE_ALL = 2
    }
}

class FaceDetector internal constructor() : Closeable {

    /** Returns a completed task; its listeners run on the main thread. */
    fun process(image: InputImage): Task<List<Face>> {
        return Tasks.forResult(if (hasContent(image)) listOf(Face()) else emptyList())
    }

    /** Nothing is held here to release. */
    override fun close() {}

    /** Whether any sampled pixel differs from the top-left colour. */
    private fun hasContent(image: InputImage): Boolean {
        val bitmap = image.bitmap
        val step = maxOf(1, maxOf(bitmap.width, bitmap.height) / 64)
        val corner = bitmap.getPixel(0, 0)
        for (y in 0 until bitmap.height step step) {
            for (x in 0 until bitmap.width step step) {
                val p = bitmap.getPixel(x, y)
                val differs = abs(Color.red(p) - Color.red(corner)) > TOLERANCE ||
                        abs(Color.green(p) - Color.green(corner)) > TOLERANCE ||
                        abs(Color.blue(p) - Color.blue(corner)) > TOLERANCE
                if (differs) return true
            }
        }
        return false
    }

    private companion object {
        // Colour noise a compressed blank image may carry without counting as content.
        const val TOLERANCE = 16
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector()
}
