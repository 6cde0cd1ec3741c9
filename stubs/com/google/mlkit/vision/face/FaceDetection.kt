// Stand-in for ML Kit face detection. No face model runs here: a bitmap whose pixels vary (a photo
// with content) yields one face, covering the area that differs from the corner colour; a blank,
// single-colour bitmap yields none. The options are kept but change nothing.
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs

class Face internal constructor(val boundingBox: Rect)

class FaceDetectorOptions private constructor(
    val performanceMode: Int,
    val landmarkMode: Int,
    val minFaceSize: Float,
    val isTrackingEnabled: Boolean
) {
    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var landmarkMode = LANDMARK_MODE_NONE
        private var minFaceSize = 0.1f
        private var trackingEnabled = false

        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun enableTracking() = apply { trackingEnabled = true }
        fun build() = FaceDetectorOptions(performanceMode, landmarkMode, minFaceSize, trackingEnabled)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
    }
}

class FaceDetector internal constructor(val options: FaceDetectorOptions) {

    /** Returns a completed task; its listeners run on the main thread. */
    fun process(image: InputImage): Task<List<Face>> {
        val box = contentBounds(image)
        return Tasks.forResult(if (box == null) emptyList() else listOf(Face(box)))
    }

    /** Bounds of the sampled pixels that differ from the top-left colour, or null if none do. */
    private fun contentBounds(image: InputImage): Rect? {
        val bitmap = image.bitmap
        val step = maxOf(1, maxOf(bitmap.width, bitmap.height) / 64)
        val corner = bitmap.getPixel(0, 0)
        var box: Rect? = null
        for (y in 0 until bitmap.height step step) {
            for (x in 0 until bitmap.width step step) {
                val p = bitmap.getPixel(x, y)
                val differs = abs(Color.red(p) - Color.red(corner)) > TOLERANCE ||
                        abs(Color.green(p) - Color.green(corner)) > TOLERANCE ||
                        abs(Color.blue(p) - Color.blue(corner)) > TOLERANCE
                if (differs) box = (box ?: Rect(x, y, x, y)).apply { union(x, y) }
            }
        }
        return box
    }

    private companion object {
        // Colour noise a compressed blank image may carry without counting as content.
        const val TOLERANCE = 16
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}
