package com.ai.headshot.app.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

/**
 * A singleton object for utility functions related to image processing.
 */
object ImageUtils {

    /**
     * Resizes an image to a max of 1024x1024 while maintaining its aspect ratio.
     * It places the resized image on a black 1024x1024 background.
     *
     * @param context The application's context.
     * @param bitmap The bitmap to be resized.
     * @param uniqueId An ID used for creating a unique filename in the cache directory.
     * @return The URI of the resized image file in the app's cache directory.
     * @throws IOException If there is an error writing the resized image file.
     */
    @Throws(IOException::class)
    fun resizeImageTo1024x1024(context: Context, bitmap: Bitmap, uniqueId: Int): Uri {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        // 1. Calculate the scaling factor to fit the image within 1024x1024.
        val scale = 1024.0f / max(originalWidth, originalHeight)

        // 2. Calculate the new dimensions of the scaled image.
        val newWidth = (originalWidth * scale).toInt()
        // Truncating with toInt can leave the short side one pixel under the exact value.
        val newHeight = (originalHeight * scale).toInt()

        // 3. Create a new scaled bitmap from the original.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)

        // 4. Create a final bitmap that is 1024x1024.
        val finalBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)

        // Fill the canvas with a black background.
        canvas.drawColor(Color.BLACK)

        // 5. Calculate the center position to draw the scaled bitmap.
        val x = ((1024 - newWidth) / 2).toFloat()
        // For 1024x768 this gives x = 0 and y = 128, leaving black bands above and below.
        val y = ((1024 - newHeight) / 2).toFloat()

        // 6. Draw the scaled bitmap onto the center of the final bitmap.
        canvas.drawBitmap(scaledBitmap, x, y, null)

        // 7. Save the new 1024x1024 bitmap to the app's cache directory.
        val file = File(context.cacheDir, "resized_image_$uniqueId.jpg")
        FileOutputStream(file).use { out ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }

        // Return the URI of the saved file.
        return Uri.fromFile(file)
    }

    /**
     * Corrects the orientation of a bitmap based on its EXIF metadata.
     * EXIF data often contains information about how the image should be rotated.
     *
     * @param context The application's context.
     * @param uri The URI of the image file.
     * @param bitmap The decoded bitmap to be rotated.
     * @return A new, correctly oriented bitmap.
     * @throws IOException If there is an error reading the EXIF data.
     */
    @Throws(IOException::class)
    fun correctOrientation(context: Context, uri: Uri, bitmap: Bitmap): Bitmap {
        val inputStream = context.contentResolver.openInputStream(uri)
        val exif = inputStream!!.use { ExifInterface(it) }
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )

        val matrix = Matrix()
        // Any other value leaves the matrix as identity, so the copy keeps the bitmap as decoded.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }

        // Create a new bitmap with the correct orientation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

}
