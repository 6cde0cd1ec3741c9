/*
 * Tests RealisticAIResultScreen, which shows a pack's images as a stack of cards with a
 * remaining-count counter. Each test writes a model and a pack, then opens the screen with
 * MODEL_ID and PACK_ID extras. The first test uses delete, download and left and right swipes on
 * the stack. It checks that each action takes one card off, that download and right swipe save an
 * image through the content resolver, and that the last card marks the pack in the app prefs and
 * finishes the screen. The other two tests check the failure messages when loading the results or
 * downloading an image fails.
 */
package com.ai.headshot.app.ui.screens.main_flow

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.screens.main_flow.result_screen.RealisticAIResultScreen
import com.ai.headshot.app.waitFor
import com.google.firebase.firestore.FirebaseFirestore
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

@RunWith(RobolectricTestRunner::class)
class ResultCardsTest {
    /**
     * Dispatches a drag from the centre of the stack. The finger goes down, moves four times by a
     * quarter of dx each at 10 ms steps, and lifts at x + dx after 50 ms. For a 1000 px stack and
     * dx = 600 the moves are +150, +300, +450 and +600. A positive dx swipes right and a negative
     * one swipes left. idleFor(100) then lets the card animation and the counter update finish.
     */
    private fun swipe(stack: View, dx: Float) {
        val x = stack.width / 2f
        val y = stack.height / 2f
        val t = SystemClock.uptimeMillis()
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..4) stack.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0))
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0))
        idleFor(100)
    }

    @Test
    fun packImagesFillTheStackAndTheLastCardFinishesThePack() {
        val app = RuntimeEnvironment.getApplication()
        val uid = signIn()
        val db = FirebaseFirestore.getInstance()
        // Takes the imageUrl of the first two style categories, so the model has two real photos
        // to load.
        val photos = db.collection("realisticAiCategoriesXL").get().result.documents.take(2).map { it.getString("imageUrl")!! }
        db.collection("userModelsXL/$uid/models").document("m1").set(mapOf("modelId" to "m1", "status" to 3, "imageUrls" to photos))
        db.collection("userModelsXL/$uid/models/m1/packs").document("p1")
            .set(mapOf("modelId" to "m1", "status" to 3, "totalImageCount" to 4))
        val intent = Intent(app, RealisticAIResultScreen::class.java).putExtra("MODEL_ID", "m1").putExtra("PACK_ID", "p1")
        val screen = Robolectric.buildActivity(RealisticAIResultScreen::class.java, intent).setup().get()
        idleFor(100)
        val counter = screen.findViewById<TextView>(R.id.realisticAIResultsScreenCounterTextView)
        val stack = screen.findViewById<View>(R.id.card_stack_view)
        // The screen builds four images from the model's two photos, matching totalImageCount 4:
        // photos, then photos again.
        assertEquals(photos + photos, screen.allImages)
        assertEquals("4", counter.text.toString())

        // Delete, download and a right swipe each take one card off: the counter goes 4, 3, 2, 1.
        screen.findViewById<View>(R.id.deleteButton).performClick()
        idleFor(100)
        assertEquals("3", counter.text.toString())
        screen.findViewById<View>(R.id.downloadButton).performClick()
        idleFor(100)
        assertEquals("2", counter.text.toString())
        swipe(stack, stack.width * 0.6f)
        assertEquals("1", counter.text.toString())
        // Two inserts: the download button and the right swipe each saved an image, while the
        // delete did not.
        assertTrue(waitFor { shadowOf(app.contentResolver).insertStatements.size == 2 })

        val prefs = app.getSharedPreferences("AIHeadshotGeneratorAppPrefs", Context.MODE_PRIVATE)
        // Both must still be false while one card remains: the pack is not yet marked under "p1"
        // and the screen is not finishing.
        assertFalse(prefs.getBoolean("p1", false) || screen.isFinishing)
        swipe(stack, -stack.width * 0.6f)
        idle()
        assertEquals("0", counter.text.toString())
        // Removing the last card, here with a left swipe, stores true under the pack id in the app
        // prefs and finishes the screen.
        assertTrue(prefs.getBoolean("p1", false))
        assertTrue(screen.isFinishing)
    }

    /**
     * Seeds a trained model and a pack, both with the id given as pack. The pack gets the given
     * status and totalImageCount 2, and the model holds the one imageUrl. The helper then opens
     * the result screen and idles so that loading runs.
     */
    private fun open(pack: String, status: Int, imageUrl: String): RealisticAIResultScreen {
        val uid = signIn()
        val db = FirebaseFirestore.getInstance()
        db.collection("userModelsXL/$uid/models").document(pack).set(mapOf("modelId" to pack, "status" to 3, "imageUrls" to listOf(imageUrl)))
        db.collection("userModelsXL/$uid/models/$pack/packs").document(pack)
            .set(mapOf("modelId" to pack, "status" to status, "totalImageCount" to 2))
        val intent = Intent(RuntimeEnvironment.getApplication(), RealisticAIResultScreen::class.java).putExtra("MODEL_ID", pack).putExtra("PACK_ID", pack)
        return Robolectric.buildActivity(RealisticAIResultScreen::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun failedResultCallHidesTheLoaderAndSaysSo() {
        // The pack is still processing (status 1), so getResult fails.
        open("processing", 1, "http://127.0.0.1/upload/1.png")
        // After the failed call, the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Could not load the results", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedDownloadSaysSo() {
        // Nothing listens on port 1, so the image can't be fetched.
        val screen = open("unreachable", 3, "http://127.0.0.1:1/1.png")
        screen.findViewById<View>(R.id.downloadButton).performClick()
        // The toast appears only after the fetch has failed, so the test waits for it rather than
        // checking right away.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Image could not be saved" })
    }
}
