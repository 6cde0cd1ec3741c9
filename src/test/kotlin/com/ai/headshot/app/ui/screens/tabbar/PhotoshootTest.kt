/*
 * Exercises the Photoshoot tab and PhotoshootGenerateScreen under Robolectric. The tests cover
 * listing styles from Firestore, asking for the media permission before the picker, handing the
 * picked photo to the generate screen through PhotoshootDataHolder, and checking both what the
 * screen shows and which image was sent. With the choreographer paused, frames and animations move
 * only when idleFor advances time, so waits go through until(). shown() parses Glide's completed
 * Request from the view tag, so image checks compare paths and URLs as text. The generate() helper
 * fills the holder and sets premium before it builds the screen and taps generate.
 */
package com.ai.headshot.app.ui.screens.tabbar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.becomeUnpaid
import com.ai.headshot.app.becomePremium
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.photo
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.PhotoshootGenerateScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.PhotoshootGenerateViewModel
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import com.bumptech.glide.request.Request
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.net.URL
import kotlin.math.abs

/**
 * until() stops as soon as done() holds; otherwise it sleeps 50 ms of real time after each
 * idleFor(20), and gives up after 200 rounds, about 10 s of wall time. shown() returns the text
 * "null" when no request has completed, because substringAfter returns the whole string when
 * "model=" is absent.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoshootTest {
    /** The model of the image Glide has finished loading into this view. */
    private fun ImageView.shown() =
        (getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request)?.takeIf { it.isComplete }.toString().substringAfter("model=").substringBefore(",")

    /** Like waitFor, with time advanced for frames: the choreographer is paused. */
    private fun until(done: () -> Boolean) = (1..200).any { idleFor(20); done() || false.also { Thread.sleep(50) } }

    /**
     * A touch event at (1, 1) with zero times and no meta state, dispatched straight to the view
     * so DOWN and UP can be sent separately.
     */
    private fun View.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    @After
    fun reset() {
        becomeUnpaid()
        // Unlike GenerateTest, sign-out runs after every test here.
        signOut()
    }

    @Test
    fun tabListsStylesAndGeneratesFromPickedPhoto() {
        val uid = signIn()
        val tabs = Robolectric.buildActivity(TabBarMainActivity::class.java).setup().get()
        idleFor(100)
        // The tab's fragment is removed and the same instance added back: its launchers still answer.
        for (tab in listOf(R.id.generateTab, R.id.photoshootTab)) {
            tabs.findViewById<View>(tab).performClick()
            idleFor(100)
        }
        val list = tabs.findViewById<RecyclerView>(R.id.photoShootFragmentRecyclerView)
        // childCount counts only attached rows, so both expected styles must be on screen.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Studio", "Travel"), rows.map { it.findViewById<TextView>(R.id.pickModelImageCellTitleText).text.toString() })
        // The Travel row shows only its first two image cards.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.imageCard1, R.id.imageCard2, R.id.imageCard3).map { rows[1].findViewById<View>(it).visibility })

        val card = rows[0].findViewById<View>(R.id.imageCard2)
        card.performClick()
        // Before the grant, the tap only requests READ_MEDIA_IMAGES, and no ACTION_PICK may start
        // yet.
        val asked = shadowOf(tabs).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        assertFalse(Intent.ACTION_PICK == shadowOf(tabs).nextStartedActivityForResult?.intent?.action)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Granting in the shadow app and replaying the result with 0, which is PERMISSION_GRANTED,
        // lets the second tap open the picker.
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        card.performClick()
        val pick = shadowOf(tabs).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The picker result goes back to the tab activity, which must then start
        // PhotoshootGenerateScreen.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo("face")))
        val open = nextStarted()!!
        assertEquals(PhotoshootGenerateScreen::class.java.name, open.component!!.className)
        // Tapping the Studio row's second card leaves category shoot-02 in the shared holder.
        assertEquals("shoot-02", PhotoshootDataHolder.selectedCategory!!.id)

        // Frames only when time is advanced: the screen's loading animation repeats until the result lands.
        ShadowChoreographer.setPaused(true)
        // The intent the tab started is reused, so the screen gets the same extras.
        val screen = Robolectric.buildActivity(PhotoshootGenerateScreen::class.java, open).setup().get()
        idleFor(100)
        val img = screen.findViewById<ImageView>(R.id.photoshootGenerateSelectedImage)
        val loading = screen.findViewById<View>(R.id.photoshootGenerateScreenLoadingView)
        val result = screen.findViewById<View>(R.id.photoshootGenerateScreenResultView)
        val free = screen.findViewById<TextView>(R.id.freeGenerationText)
        assertEquals("2 Free generation left", free.text.toString())
        screen.findViewById<View>(R.id.generateButton).performClick()
        idleFor(100)
        assertEquals(View.VISIBLE, loading.visibility)
        // The count drops from 2 to 1 as soon as loading shows, before any result arrives.
        assertEquals("1 Free generation left", free.text.toString())
        idleFor(3000)
        // The result is in place once the image shows a file under this user's photoshoots path.
        assertTrue(until { result.visibility == View.VISIBLE && "$uid/photoshoots/" in img.shown() })
        val first = img.shown()

        val compare = screen.findViewById<View>(R.id.photoshootGenerateScreenResultCompareButton)
        compare.touch(MotionEvent.ACTION_DOWN)
        // Holding compare shows the picked face.png, and releasing it brings back exactly the
        // first result.
        assertTrue(until { "face.png" in img.shown() })
        compare.touch(MotionEvent.ACTION_UP)
        assertTrue(until { img.shown() == first })

        val retry = screen.findViewById<View>(R.id.photoshootGenerateScreenResultRetryButton)
        retry.performClick()
        idleFor(100)
        assertEquals(View.GONE, result.visibility)
        assertEquals(View.VISIBLE, loading.visibility)
        idleFor(3000)
        // Retry hides the result and loads again, and the new result must differ from the first.
        assertTrue(until { result.visibility == View.VISIBLE && img.shown().let { "$uid/photoshoots/" in it && it != first } })
        // With no free generations left, the counter text is empty.
        assertEquals("", free.text.toString())
        // Both free generations used: the next one asks for a subscription.
        retry.performClick()
        idleFor(100)
        assertEquals(PaymentScreen::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun eachPhotoIsSentWithItsOwnPixels() {
        ShadowChoreographer.setPaused(true)
        val uid = signIn()
        becomePremium() // the other test here spends the free generations
        val shoots = FirebaseFirestore.getInstance().collection("userPhotoshoots/$uid/photoshoots")
        PhotoshootDataHolder.selectedCategory = Category(id = "shoot-01")
        val reds = listOf(photo("face"), photo("blank", content = false)).map { picked ->
            PhotoshootDataHolder.selectedImageUri = picked
            // The screen is built with no intent, so it reads the photo from the holder, which
            // must be set before each build.
            PhotoshootDataHolder.selectedPicturePath = picked.path!!
            val screen = Robolectric.buildActivity(PhotoshootGenerateScreen::class.java).setup().get()
            screen.findViewById<View>(R.id.generateButton).performClick()
            var url: String? = null
            assertTrue(until {
                // Polls for the document this screen created until it carries a resultImageUrl.
                url = shoots.get().result.documents.find { it.id == screen.createdPhotoshootId }?.getString("resultImageUrl")
                url != null
            })
            val result = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            // Decodes the returned image and keeps the red channel of pixel (48, 32).
            Color.red(result.getPixel(48, 32))
        }
        // The right half of the face photo is brown (red 0x88), of the blank one dark grey (0x22); JPEG moves them a little.
        assertTrue("$reds", abs(reds[0] - 0x88) < 10 && abs(reds[1] - 0x22) < 10)
    }

    @Test
    fun failedPhotoshootCallRemovesItsDocument() {
        val uid = signIn()
        becomePremium() // the other test here spends the free generations
        val shoots = FirebaseFirestore.getInstance().collection("userPhotoshoots/$uid/photoshoots")
        // Creates the document the request names, with status 1, so its removal can be seen.
        shoots.document("refused").set(mapOf("status" to 1))
        val viewModel = PhotoshootGenerateViewModel()
        viewModel.sendPhotoshootRequest("refused", mapOf("userId" to uid, "photoshootId" to "refused"))
        idle()
        // The request must end FAILED.
        assertEquals(RequestStatus.FAILED, viewModel.photoshootRequestStatus.value)
        // The refused request's document is gone, so it costs no free generation.
        var kept = true
        // kept starts true, so the assert fails if the listener never runs; a listener added
        // without an executor runs on the main thread, hence the idle() call.
        shoots.get().addOnSuccessListener { kept = it.documents.any { d -> d.id == "refused" } }
        idle()
        assertFalse(kept)
    }

    /** Opens the screen for shoot-01 with [picked], its copy at [path], and taps generate as a premium user. */
    private fun generate(picked: Uri, path: String = picked.path!!): ActivityController<PhotoshootGenerateScreen> {
        ShadowChoreographer.setPaused(true)
        becomePremium()
        PhotoshootDataHolder.selectedCategory = Category(id = "shoot-01")
        PhotoshootDataHolder.selectedImageUri = picked
        PhotoshootDataHolder.selectedPicturePath = path
        // setup() creates, starts and resumes the screen before the tap; the controller is
        // returned so a test can pause, stop and destroy it later.
        return Robolectric.buildActivity(PhotoshootGenerateScreen::class.java).setup().also {
            it.get().findViewById<View>(R.id.generateButton).performClick()
        }
    }

    @Test
    fun uprightPortraitIsSentUpright() {
        val uid = signIn()
        // A portrait photo whose EXIF orientation says it is upright.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "portrait.jpg")
        // A blank 32 by 64 bitmap saved as JPEG, taller than wide.
        file.outputStream().use { Bitmap.createBitmap(32, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Orientation is written explicitly as NORMAL, so a reader finds the tag rather than no
        // tag.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_NORMAL}"); saveAttributes() }
        val screen = generate(Uri.fromFile(file)).get()
        val shoots = FirebaseFirestore.getInstance().collection("userPhotoshoots/$uid/photoshoots")
        var url: String? = null
        assertTrue(until {
            url = shoots.get().result.documents.find { it.id == screen.createdPhotoshootId }?.getString("resultImageUrl")
            url != null
        })
        val sent = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        // The image must come back 32 by 64; a turn of 90 degrees would give 64 by 32.
        assertEquals(32 to 64, sent.width to sent.height)
    }

    @Test
    fun failedGenerationOffersGenerateAgain() {
        signIn()
        // The picked photo's copy is gone, so its orientation can't be read.
        val screen = generate(photo("face"), path = "/missing.jpg").get()
        repeat(50) { idleFor(100) } // frames while the fade runs out
        // After the failure the screen must be back at its start: button visible, loading hidden,
        // image fully opaque.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.generateButton).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.photoshootGenerateScreenLoadingView).visibility)
        assertEquals(1f, screen.findViewById<View>(R.id.photoshootGenerateSelectedImage).alpha)
    }

    @Test
    fun closingWhileLoadingEndsTheAnimation() {
        signIn()
        val controller = generate(photo("face"))
        idleFor(100)
        val img = controller.get().findViewById<View>(R.id.photoshootGenerateSelectedImage)
        // The activity is torn down while the loading animation runs.
        controller.pause().stop().destroy()
        idleFor(3100)
        // Six samples taken 500 ms apart must all read alpha 1, so nothing keeps animating the
        // destroyed screen's image.
        assertEquals(List(6) { 1f }, List(6) { idleFor(500); img.alpha })
    }
}
