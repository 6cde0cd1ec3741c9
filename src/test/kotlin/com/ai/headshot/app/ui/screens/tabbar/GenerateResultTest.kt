/*
 * Tests the generate flow from the generate tab through GenerateWaitingScreen to
 * GenerateResultScreen. The first test enters a prompt and waits until the image is ready. It
 * opens the result from the started intent, then copies the prompt and deletes the record, which
 * marks it isDeleted in userRealisticImages/<uid>/realisticImages. The second test presses
 * Recreate on a result screen several times. It checks that exactly one screen starts per press,
 * that payment takes over for an unpaid user, and that a destroyed waiting screen stops following
 * its record. It also checks that a signed-out premium user gets an error toast. Every test ends
 * unpaid again.
 */
package com.ai.headshot.app.ui.screens.tabbar

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.ai.headshot.app.R
import com.ai.headshot.app.becomePremium
import com.ai.headshot.app.becomeUnpaid
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.result_screen.GenerateResultScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen.GenerateWaitingScreen
import com.ai.headshot.app.waitFor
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GenerateResultTest {
    /**
     * One test makes the user premium; resetting after each test keeps that from reaching the
     * next.
     */
    @After
    fun reset() = becomeUnpaid()

    @Test
    fun waitingScreenThenResult_copyAndDelete() {
        val uid = signIn()
        val app = RuntimeEnvironment.getApplication()
        // START_TAB "generateTab" opens the tab bar on the generate tab.
        val tab = Robolectric.buildActivity(TabBarMainActivity::class.java, Intent(app, TabBarMainActivity::class.java).putExtra("START_TAB", "generateTab")).setup().get()
        idle()
        tab.findViewById<EditText>(R.id.generateFragmentPromptEditText).setText("a lighthouse on a cliff at dawn")
        tab.findViewById<View>(R.id.generateFragmentGenerateButton).performClick()
        idle()

        // Builds the waiting screen from the intent that the generate button started.
        val waiting = Robolectric.buildActivity(GenerateWaitingScreen::class.java, nextStarted()).setup().get()
        idle()
        val ready = waiting.findViewById<View>(R.id.generateWaitingScreenReadyView)
        assertEquals(View.GONE, ready.visibility)
        // After 3000 ms the image is ready: the ready view shows and the loading view is gone.
        idleFor(3000)
        assertEquals(View.VISIBLE, ready.visibility)
        assertEquals(View.GONE, waiting.findViewById<View>(R.id.generateWaitingScreenLoadingView).visibility)
        waiting.findViewById<View>(R.id.generateWaitingScreenReadyTakeALookButton).performClick()

        // The Take a look intent carries the generation id and the result image URL.
        val intent = nextStarted()!!
        val id = intent.getStringExtra("REALISTIC_GENERATION_ID")!!
        val url = FirebaseFirestore.getInstance().collection("userRealisticImages/$uid/realisticImages").get().result.documents.single { it.id == id }.getString("resultImageUrl")
        // The URL passed on is the resultImageUrl stored in the generation's record.
        assertEquals(url, intent.getStringExtra("GENERATE_RESULT_IMAGE_URL"))
        val result = Robolectric.buildActivity(GenerateResultScreen::class.java, intent).setup().get()
        val img = result.findViewById<ImageView>(R.id.generateResultScreenMainImage)
        // Loaded, Glide crops the image to the view's size (the placeholder keeps its own); Canvas leaves pixels blank here
        assertTrue(waitFor { (img.drawable as? BitmapDrawable)?.bitmap?.run { width == img.width && height == img.height } == true })

        result.findViewById<View>(R.id.generateResultCopyButton).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the prompt text on the clipboard as its first item.
        assertEquals("a lighthouse on a cliff at dawn", clipboard.primaryClip!!.getItemAt(0).text.toString())

        result.findViewById<View>(R.id.generateResultScreenDeleteButton).performClick()
        idle()
        val back = nextStarted()!!
        assertEquals(TabBarMainActivity::class.java.name, back.component!!.className)
        assertEquals("generateTab", back.getStringExtra("START_TAB"))
        // Delete returns to the generate tab and keeps the record, only setting isDeleted to true.
        assertEquals(true, FirebaseFirestore.getInstance().collection("userRealisticImages/$uid/realisticImages").get().result.documents.single { it.id == id }.getBoolean("isDeleted"))
    }

    @Test
    fun recreate_oneWaitingScreenEach_loaderHidden_waitingStopsListening() {
        // Signing out and in again gives this test a fresh user.
        signOut()
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // An empty image URL and a made-up generation id are enough here, since only the Recreate
        // button is used.
        val intent = Intent(app, GenerateResultScreen::class.java)
            .putExtra("GENERATE_RESULT_IMAGE_URL", "").putExtra("REALISTIC_GENERATION_ID", "r").putExtra("PROMPTS_TEXT", "a red door")
        val button = Robolectric.buildActivity(GenerateResultScreen::class.java, intent).setup().get().findViewById<View>(R.id.generateResultRecreateButton)
        // Clicks, idles, then drains every intent started since the last call, until nextStarted
        // returns null. single() on the result therefore proves that exactly one screen was
        // started per click.
        fun recreate(): List<Intent> {
            button.performClick()
            idle()
            return generateSequence { nextStarted() }.toList()
        }
        val first = recreate().single()
        assertEquals(GenerateWaitingScreen::class.java.name, first.component!!.className)
        assertEquals(GenerateWaitingScreen::class.java.name, recreate().single().component!!.className)
        // The third Recreate on an unpaid account opens payment instead of a waiting screen, and
        // the loading dialog ends hidden.
        assertEquals(PaymentScreen::class.java.name, recreate().single().component!!.className)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Left before its image lands, the waiting screen no longer follows the record
        val waiting = Robolectric.buildActivity(GenerateWaitingScreen::class.java, first).setup()
        idle()
        val ready = waiting.get().findViewById<View>(R.id.generateWaitingScreenReadyView)
        waiting.pause().stop().destroy()
        idleFor(3100)
        // 3100 ms is past the 3000 ms the first test waits, yet the ready view stays hidden after
        // destroy.
        assertEquals(View.GONE, ready.visibility)

        signOut()
        becomePremium()
        // Premium but signed out: Recreate starts nothing, shows an error toast and hides the
        // loading dialog.
        assertEquals(emptyList<Intent>(), recreate())
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
