/*
 * Counts the faces in a bitmap with ML Kit and reports either the count or the error through the
 * given callbacks.
 */
package com.ai.headshot.app.helpers

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

object FaceDetectionUtils {

    fun detectFaces(
        bitmap: Bitmap,
        onSuccess: (Int) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // minFaceSize 0.15 ignores faces whose width is under 15% of the image width.
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setMinFaceSize(0.15f)
            .enableTracking()
            .build()

        // A new detector is created for each call and closed once processing completes, whether it
        // succeeds or fails.
        val detector = FaceDetection.getClient(options)
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)

        detector.process(image)
            .addOnCompleteListener { detector.close() }
            .addOnSuccessListener { faces ->
                onSuccess(faces.size)
            }
            .addOnFailureListener {
                onFailure(it)
            }
    }
}
