/*
 * Drives the Generate tab, its detail screen and its result screen under Robolectric, and checks
 * how the free quota in Globals.realisticImageFreeUsage decides between opening
 * GenerateWaitingScreen and PaymentScreen. images() and image() read the user's realisticImages
 * documents straight from FirebaseFirestore, so each test can compare what a screen wrote or
 * soft-deleted with what it shows. click pairs each tap with idle(), so callers assert only after
 * that call. The quota and paid state are global, so reset() puts them back after every test.
 */
package com.ai.headshot.app.ui.screens.tabbar

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.becomeUnpaid
import com.ai.headshot.app.becomePremium
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.idle
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.screens.tabbar.generate.detail_screen.GenerateDetailScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.result_screen.GenerateResultScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen.GenerateWaitingScreen
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GenerateTest {
    @After
    fun reset() {
        becomeUnpaid()
        // Tests raise this to the record count plus one; restoring 2 keeps the next test from
        // inheriting that number.
        Globals.realisticImageFreeUsage = 2
    }

    /**
     * .result is read straight off get(), which works because this FirebaseFirestore's get returns
     * an already-completed task.
     */
    private fun images(uid: String) = FirebaseFirestore.getInstance().collection("userRealisticImages/$uid/realisticImages").get().result.documents

    /**
     * single throws when no document has the id, or when more than one does, so a missing or
     * duplicated record fails the test here.
     */
    private fun image(uid: String, id: String) = images(uid).single { it.id == id }

    private fun generateTab(): View {
        // The START_TAB extra opens the activity on the Generate tab; returning fragmentContainer
        // keeps later lookups inside it.
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java).putExtra("START_TAB", "generateTab")
        val activity = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup().get()
        idle()
        return activity.findViewById(R.id.fragmentContainer)
    }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun generateTab_examplesPromptQuotaAndLibrary() {
        val uid = signIn()
        // This leaves exactly one free generation: with 0 existing records the quota becomes 1, so
        // the first Generate tap below is allowed and the second goes to payment.
        Globals.realisticImageFreeUsage = images(uid).size + 1
        val tab = generateTab()
        val recycler = tab.findViewById<RecyclerView>(R.id.generateFragmentRecyclerView)
        // Before the library tab is chosen, the list holds three items.
        assertEquals(3, recycler.adapter!!.itemCount)
        val prompt = tab.findViewById<EditText>(R.id.generateFragmentPromptEditText)
        // The set must equal all three prompts, so each must appear at least once in 40 taps and
        // no other text may appear.
        val seen = (1..40).map { tab.click(R.id.generateFragmentInspirationText); prompt.text.toString() }.toSet()
        assertEquals(setOf("a lighthouse on a cliff at dawn", "a field of sunflowers under a blue sky", "a city street at night in the rain"), seen)

        tab.click(R.id.generateFragmentGenerateButton)
        val waiting = nextStarted()!!
        assertEquals(GenerateWaitingScreen::class.java.name, waiting.component!!.className)
        // The waiting screen's intent carries the id of the new record, which is looked up to
        // check the saved prompt and that it is not flagged deleted.
        val id = waiting.getStringExtra("REALISTIC_GENERATION_ID")!!
        val record = image(uid, id)
        assertEquals(prompt.text.toString(), record.getString("prompt"))
        assertEquals(false, record.getBoolean("isDeleted"))

        tab.click(R.id.generateFragmentGenerateButton)
        // The second tap is over the quota: payment opens, no dialog stays showing, and no record
        // is written, so the record count still equals the quota.
        assertEquals(PaymentScreen::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Globals.realisticImageFreeUsage, images(uid).size)

        // The library shows only records whose isDeleted is false.
        val shown = images(uid).filter { it.getBoolean("isDeleted") == false }.size
        tab.click(R.id.generateFragmentLibraryTab)
        assertEquals(shown, recycler.adapter!!.itemCount)
        // A RecyclerView creates child views only once it is measured and laid out; without this,
        // getChildAt(0) would be null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.getChildAt(0).findViewById<View>(R.id.generateCellOptionsButton).performClick()
        idle()
        // This bottom-sheet option deletes the first library image: one fewer row, one fewer live
        // record, and the same total, since the record is only flagged.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottomSheetDialogRestorePurcheses).performClick()
        idle()
        assertEquals(shown - 1, recycler.adapter!!.itemCount)
        assertEquals(shown - 1, images(uid).filter { it.getBoolean("isDeleted") == false }.size)
        assertEquals(Globals.realisticImageFreeUsage, images(uid).size)

        // A generation that fails after a delete tells of the generation alone
        signOut()
        // Premium passes the quota check, so with no signed-in user the tap reaches generation and
        // fails with the generic message.
        becomePremium()
        tab.click(R.id.generateFragmentGenerateButton)
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedDeleteIsToldOnce() {
        val uid = signIn()
        // A library image whose record id names no document, so the delete's update fails
        FirebaseFirestore.getInstance().collection("userRealisticImages/$uid/realisticImages").document("shown")
            .set(mapOf("id" to "missing", "isDeleted" to false, "prompt" to "a red door", "resultImageUrl" to ""))
        val tab = generateTab()
        tab.click(R.id.generateFragmentLibraryTab)
        val recycler = tab.findViewById<RecyclerView>(R.id.generateFragmentRecyclerView)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.getChildAt(0).findViewById<View>(R.id.generateCellOptionsButton).performClick()
        idle()
        // Toasts are cleared just before the delete so the count below covers only that tap.
        ShadowToast.reset()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottomSheetDialogRestorePurcheses).performClick()
        idle()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Failed to delete image", ShadowToast.getTextOfLatestToast())
        // This test signs out itself, since reset() here does not.
        signOut()
    }

    @Test
    fun detailScreen_eachNextOpensOneWaitingScreen() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), GenerateDetailScreen::class.java)
            .putExtra("SELECTED_GENERATE_CATEGORY", GenerateModel(prompt = "a red door"))
        val detail = Robolectric.buildActivity(GenerateDetailScreen::class.java, intent).setup().get().findViewById<View>(android.R.id.content)
        repeat(2) {
            detail.click(R.id.generateDetailNextButton)
            // Each round collects every start until nextStarted() gives null: exactly one waiting
            // screen per Next tap, with nothing left over from the round before.
            assertEquals(listOf(GenerateWaitingScreen::class.java.name), generateSequence { nextStarted() }.map { it.component!!.className }.toList())
        }
    }

    /**
     * Collects started class names until nextStarted() gives null.
     */
    private fun started() = generateSequence { nextStarted() }.map { it.component!!.className }.toSet()

    @Test
    fun freeQuota_resultScreenCountsAndPremiumPasses() {
        val uid = signIn()
        // As in the tab test, this leaves one free generation.
        Globals.realisticImageFreeUsage = images(uid).size + 1
        val waiting = setOf(GenerateWaitingScreen::class.java.name)
        val intent = Intent(RuntimeEnvironment.getApplication(), GenerateResultScreen::class.java)
            .putExtra("GENERATE_RESULT_IMAGE_URL", "").putExtra("REALISTIC_GENERATION_ID", "r").putExtra("PROMPTS_TEXT", "a red door")
        val result = Robolectric.buildActivity(GenerateResultScreen::class.java, intent).setup().get().findViewById<View>(android.R.id.content)
        result.click(R.id.generateResultRecreateButton)
        assertEquals(waiting, started())
        result.click(R.id.generateResultRecreateButton)
        // The first recreate is free and the second goes to payment.
        assertEquals(setOf(PaymentScreen::class.java.name), started())

        becomePremium()
        // Once premium, both the result screen and a new Generate tab open the waiting screen even
        // though the quota is used up.
        result.click(R.id.generateResultRecreateButton)
        assertEquals(waiting, started())
        generateTab().click(R.id.generateFragmentGenerateButton)
        assertEquals(waiting, started())
    }
}
