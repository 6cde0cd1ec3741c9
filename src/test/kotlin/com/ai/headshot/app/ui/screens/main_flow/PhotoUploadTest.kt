/*
 * Runs the photo selection and upload flow. Picked photos fill SelectPhotoViewModel's fifteen
 * slots, and next uploads them through FirebaseStorage. Photos without a face are dropped with a
 * toast, and the uploaded URLs and resized 1024×1024 files land in UserModelSharedDataHolder
 * before SelectGenderScreen starts. Failed uploads and missing files must free the screen for a
 * retry. Slot rules and the letterbox resize are checked on their own.
 */
package com.ai.headshot.app.ui.screens.main_flow

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.helpers.ImageUtils
import com.ai.headshot.app.idle
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.photo
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.select_gender.SelectGenderScreen
import com.ai.headshot.app.ui.screens.main_flow.select_photos.SelectPhotoScreen
import com.ai.headshot.app.ui.screens.main_flow.select_photos.SelectPhotoViewModel
import com.ai.headshot.app.waitFor
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PhotoUploadTest {

    @Test
    fun tenFacesPickedUploadAndOpenGender() {
        signIn()
        val screen = Robolectric.buildActivity(SelectPhotoScreen::class.java).setup().get()
        idle()
        val next = screen.findViewById<Button>(R.id.selectPhotoScreenNextButton)
        assertFalse(next.isEnabled)

        // The empty slot's plus opens the system picker; it answers with the picked photos in clipData.
        val grid = screen.findViewById<RecyclerView>(R.id.selectPhotoScreenRecyclerView)
        grid.getChildAt(0).findViewById<View>(R.id.uploadPhotoNotUploadedViewPlusIcon).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val blank = photo("blank", content = false)
        // Worked example: faces 0 to 9, with the one-colour blank inserted at index 3, make 11
        // uris.
        val picked = List(10) { photo("face$it") }.toMutableList().apply { add(3, blank) }
        // newRawUri holds the first uri, and each remaining one is added as its own item.
        val clip = ClipData.newRawUri("photos", picked[0]).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        idle()
        assertTrue(next.isEnabled)

        next.performClick()
        // Uploads run off the main thread, so waitFor keeps idling until the gender screen is
        // started.
        assertTrue(waitFor { nextStarted()?.component?.className == SelectGenderScreen::class.java.name })
        assertEquals("No face detected in one or more images. Removed invalid images.", ShadowToast.getTextOfLatestToast())
        // Only the blank is dropped, and the order is kept. Empty slots are filtered out before
        // comparing.
        assertEquals(picked - blank, screen.viewModel.getSelectedPhotos().filter { it != Uri.EMPTY })
        assertEquals("10/10", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.uploadProgressText).text.toString())
        assertEquals(10, UserModelSharedDataHolder.imgUrlArray.size)
        // The download URL serves the photo's own pixels: its right half is brown (red 0x88).
        val uploaded = URL(UserModelSharedDataHolder.imgUrlArray[0]).openStream().use { BitmapFactory.decodeStream(it) }
        // The 64 px source is brown where x > 31. Scaled to 1024, x 768 falls in that right half.
        assertTrue(abs(Color.red(uploaded.getPixel(768, 512)) - 0x88) < 10)
        val resized = BitmapFactory.decodeFile(UserModelSharedDataHolder.selectedImages[0].path)
        assertEquals(1024 to 1024, resized.width to resized.height)
    }

    /** Opens the screen with [photos] picked, presses next and waits until its dialog is gone and next works again. */
    private fun pressNextUntilFree(photos: List<Uri>): Button {
        // Photos are added straight to the view model, skipping the picker.
        val screen = Robolectric.buildActivity(SelectPhotoScreen::class.java).setup().get()
        photos.forEach { screen.viewModel.addPhoto(it) }
        idle()
        val next = screen.findViewById<Button>(R.id.selectPhotoScreenNextButton)
        next.performClick()
        // Finishes once the progress dialog is gone and next is enabled again.
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing && next.isEnabled })
        return next
    }

    @Test
    fun failedUploadFreesTheScreenAndRetrySendsEachPhotoOnce() {
        // A fresh user, so no objects from earlier tests sit under the uid.
        signOut()
        val uid = signIn()
        // A folder where the first photo's object goes makes its upload fail.
        val storage = FirebaseStorage.getInstance().reference
        storage.child("$uid/image0.jpg/x").putBytes(ByteArray(1))
        val next = pressNextUntilFree(List(10) { photo("face$it") })
        // Both the child object and the plain object are removed, so the retry can store
        // image0.jpg.
        storage.child("$uid/image0.jpg/x").delete()
        storage.child("$uid/image0.jpg").delete()
        next.performClick()
        assertTrue(waitFor { nextStarted()?.component?.className == SelectGenderScreen::class.java.name })
        // Exactly 10 URLs after the retry means no photo was sent twice.
        assertEquals(10, UserModelSharedDataHolder.imgUrlArray.size)
    }

    @Test
    fun photoGoneSincePickedFreesTheScreen() {
        // The tenth uri's file is never written, so reading it fails.
        pressNextUntilFree(List(9) { photo("face$it") } + Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "gone.png")))
    }

    @Test
    fun slotsHoldFifteenRefuseDuplicatesAndShiftLeftOnDelete() {
        // initPhotos fills fifteen empty slots.
        val model = SelectPhotoViewModel().apply { initPhotos() }
        val uris = List(16) { Uri.parse("content://media/picked/$it") }
        model.addPhoto(uris[0])
        // The duplicate is refused, leaving the first slot filled and 14 empty.
        model.addPhoto(uris[0])
        assertEquals(listOf(uris[0]) + List(14) { Uri.EMPTY }, model.getSelectedPhotos())
        uris.drop(1).forEach { model.addPhoto(it) }
        // The 16th uri finds no free slot.
        assertFalse(model.canAddMorePhotos())
        assertEquals(uris.take(15), model.getSelectedPhotos())
        // Deleting slot 1 shifts later photos left, and Uri.EMPTY takes the last slot.
        model.deletePhoto(1)
        assertEquals(uris.take(15).minus(uris[1]) + Uri.EMPTY, model.getSelectedPhotos())
        // Re-adding fills the only empty slot, index 14.
        model.addPhoto(uris[1])
        assertEquals(uris[1], model.getSelectedPhotos()[14])
    }

    @Test
    fun resizeLetterboxesIntoSquare() {
        val wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        wide.eraseColor(0xFFFFFFFF.toInt())
        // Worked example: 200×100 scales to 1024×512. The top offset is (1024 − 512) / 2 = 256, so
        // the picture fills rows 256 to 767.
        val out = BitmapFactory.decodeFile(ImageUtils.resizeImageTo1024x1024(RuntimeEnvironment.getApplication(), wide, 7).path)
        assertEquals(1024 to 1024, out.width to out.height)
        // 200×100 scales to 1024×512, centred: black bars above and below, the picture across the full width.
        val white = 0xFFFFFFFF.toInt()
        // Rows 200 and 830 fall in the bars. Rows 300 and 700, at x 5 and 1018, fall inside the
        // picture.
        assertEquals(listOf(false, true, true, false), listOf(out.getPixel(512, 200), out.getPixel(5, 300), out.getPixel(1018, 700), out.getPixel(512, 830)).map { it == white })
    }
}
