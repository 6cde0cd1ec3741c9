/*
 * Covers the style-picking flow: gender choice, the PickModelScreen and PackPickModelScreen style
 * grids, the selection limit, and the model and pack documents written when training starts. The
 * tests share global state through UserModelSharedDataHolder, Globals, the app prefs and
 * Firestore. reset restores it after each test. The helpers card, tick and tap reach a single
 * style inside a RecyclerView row, where each row item holds three cards. Picks are read back as
 * category ids in the order they were added. The last tests call the view models and
 * CategoriesRepository directly, to check failure status without a user or model and to check that
 * deleted prompt examples are dropped.
 */
package com.ai.headshot.app.ui.screens.main_flow

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.becomeUnpaid
import com.ai.headshot.app.becomePremium
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen.PackPickModelScreen
import com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen.PackPickViewModel
import com.ai.headshot.app.ui.screens.main_flow.select_gender.SelectGenderScreen
import com.ai.headshot.app.ui.screens.main_flow.select_pick_model.PickModelScreen
import com.ai.headshot.app.ui.screens.main_flow.select_pick_model.PickModelViewModel
import com.ai.headshot.app.ui.screens.main_flow.working_on_photos.WorkingOnPhotosScreen
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class StylesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks FirebaseFirestore for its instance at that moment instead of
     * keeping one.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val prefs get() = app.getSharedPreferences("AIHeadshotGeneratorAppPrefs", Context.MODE_PRIVATE)
    /**
     * Read when the test instance is built, before a test changes it, so that reset can put the
     * original limit back; JUnit builds a new instance for every test.
     */
    private val limit = Globals.maxStyleSelection

    @After
    fun reset() {
        becomeUnpaid()
        Globals.maxStyleSelection = limit
        UserModelSharedDataHolder.selectedPickModels.clear()
        UserModelSharedDataHolder.modelId = null
        db.collection("realisticAiCategoriesXL").document("woman-00").delete()
        signOut()
    }

    /**
     * Index 0 to 2 picks one of the three cards in a row item; the row must already be bound, or
     * the !! throws.
     */
    private fun card(rows: RecyclerView, row: Int, index: Int): View =
        rows.findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById(listOf(R.id.imageCard1, R.id.imageCard2, R.id.imageCard3)[index])

    /**
     * Returns the visibility of the tick mark on the same card that card() finds.
     */
    private fun tick(rows: RecyclerView, row: Int, index: Int) =
        rows.findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById<View>(listOf(R.id.tickimageView1, R.id.tickimageView2, R.id.tickimageView3)[index]).visibility

    private fun tap(rows: RecyclerView, row: Int, index: Int) {
        card(rows, row, index).performClick()
        // Lets the selection change reach the holder and the tick views before the test reads
        // them.
        idleFor(100)
    }

    private fun picked() = UserModelSharedDataHolder.selectedPickModels.map { it.id }

    private fun documents(path: String) = db.collection(path).get().result.documents

    @Test
    fun genderThenStylesTrainForPremiumAndOpenPaymentForFree() {
        val uid = signIn()
        // The single uploaded photo; it ends up as the model's imageUrls.
        UserModelSharedDataHolder.imgUrlArray = mutableListOf("http://127.0.0.1/upload/1.png")
        val gender = Robolectric.buildActivity(SelectGenderScreen::class.java).setup().get()
        val next = gender.findViewById<View>(R.id.selectGenderScreenNextButton)
        // Next stays disabled until a gender is chosen.
        assertFalse(next.isEnabled)
        gender.findViewById<View>(R.id.selectGenderScreenFemaleButton).performClick()
        idle()
        assertTrue(next.isEnabled)
        assertTrue(gender.findViewById<RadioButton>(R.id.selectGenderScreenFemaleRadioButton).isChecked)
        next.performClick()
        // Next saves the choice as "woman" in the app prefs and as Gender.FEMALE in the holder.
        assertEquals("woman", prefs.getString("selectedGender", null))
        assertEquals(Gender.FEMALE, UserModelSharedDataHolder.selectedGender)

        // Opens the pick screen from the intent that the gender screen started.
        val pickScreen = Robolectric.buildActivity(PickModelScreen::class.java, nextStarted()).setup()
        val pick = pickScreen.get()
        idleFor(100)
        val rows = pick.findViewById<RecyclerView>(R.id.pickModelScreenRecyclerView)
        val titles = (0 until rows.adapter!!.itemCount).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.pickModelImageCellTitleText).text.toString()
        }
        // The female styles fall into two rows, titled Business and Outdoor.
        assertEquals(listOf("Business", "Outdoor"), titles)
        tap(rows, 0, 1)
        tap(rows, 1, 0)
        // Picks are kept in tap order: row 0 card 1, then row 1 card 0.
        assertEquals(listOf("woman-02", "woman-03"), picked())

        pick.findViewById<View>(R.id.pickModelScreenNextButton).performClick()
        idle()
        // For an unpaid user, Next opens payment and no model document is written.
        assertEquals(PaymentScreen::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(documents("userModelsXL/$uid/models").isEmpty())

        becomePremium()
        pick.findViewById<View>(R.id.pickModelScreenNextButton).performClick()
        idle()
        // Once premium, the same Next writes exactly one model and one pack for it.
        val model = documents("userModelsXL/$uid/models").single()
        assertEquals("woman", model["gender"])
        assertEquals(listOf("http://127.0.0.1/upload/1.png"), model["imageUrls"])
        val pack = documents("userModelsXL/$uid/models/${model.id}/packs").single()
        assertEquals(listOf("woman-02", "woman-03"), pack["promptIds"])
        // 8 images for the two picked styles; status 1 marks training as started.
        assertEquals(8L, pack["totalImageCount"])
        assertEquals(1L, pack["status"])
        assertEquals(WorkingOnPhotosScreen::class.java.name, nextStarted()!!.component!!.className)
        // Rotated, the screen does not open it again.
        pickScreen.recreate()
        idle()
        // After recreation the screen does not start WorkingOnPhotosScreen a second time.
        assertEquals(null, nextStarted())
    }

    @Test
    fun newPackForPremiumUserSendsOnlyItsOwnPicks() {
        val uid = signIn()
        val modelId = UUID.randomUUID().toString()
        // An existing trained model, so the pack screen adds a pack to it instead of creating a
        // model.
        db.collection("userModelsXL/$uid/models").document(modelId).set(mapOf("modelId" to modelId, "status" to 3))
        UserModelSharedDataHolder.saveModelId(modelId)
        prefs.edit().putString("selectedGender", "man").commit()
        becomePremium()
        // The first pack's styles, picked earlier in the same run.
        val first = Robolectric.buildActivity(PickModelScreen::class.java).setup().get()
        idleFor(100)
        // Picks man-01 and man-02 on the first screen; these stay in the holder.
        for (i in 0..1) tap(first.findViewById(R.id.pickModelScreenRecyclerView), 0, i)
        val packScreen = Robolectric.buildActivity(PackPickModelScreen::class.java).setup()
        val screen = packScreen.get()
        idleFor(100)
        // Row 0 card 2 and row 1 card 1 are man-03 and man-05.
        tap(screen.findViewById(R.id.packPickModelScreenRecyclerView), 0, 2)
        tap(screen.findViewById(R.id.packPickModelScreenRecyclerView), 1, 1)
        screen.findViewById<View>(R.id.packPickModelScreenNextButton).performClick()
        idle()
        val pack = documents("userModelsXL/$uid/models/$modelId/packs").single()
        assertEquals(UserModelSharedDataHolder.packId, pack.id)
        // The pack carries only the two styles picked on the pack screen, not the earlier man-01
        // and man-02.
        assertEquals(listOf("man-03", "man-05"), pack["promptIds"])
        assertEquals(8L, pack["totalImageCount"])
        assertEquals(WorkingOnPhotosScreen::class.java.name, nextStarted()!!.component!!.className)
        packScreen.recreate()
        idle()
        assertEquals(null, nextStarted())
    }

    @Test
    fun leavingBeforeStylesArrive() {
        // Both screens are stopped without idling, so their styles never arrive while they are
        // active; the test passes as long as nothing throws.
        Robolectric.buildActivity(PickModelScreen::class.java).create().start().resume().pause().stop()
        Robolectric.buildActivity(PackPickModelScreen::class.java).create().start().resume().pause().stop()
    }

    @Test
    fun newFilterStartsPicksOverAndShortRowsShowNoOldStyles() {
        // A female category holding one style, listed first.
        db.collection("realisticAiCategoriesXL").document("woman-00")
            .set(mapOf("gender" to "female", "category" to "casual", "imageUrl" to "", "imagesPerPrompt" to 4))
        prefs.edit().putString("selectedGender", "man").commit()
        val screen = Robolectric.buildActivity(PickModelScreen::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.pickModelScreenRecyclerView)
        fun third(row: Int) = rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<ImageView>(R.id.imageView3).drawable
        // Each poll idles 20 ms, until the third image of both rows has a drawable, meaning the
        // male styles filled full rows.
        assertTrue(waitFor { idleFor(20); third(0) != null && third(1) != null })
        tap(rows, 0, 0)
        // Switches the filter through the screen's own view model.
        ViewModelProvider(screen)[PickModelViewModel::class.java].filterCategoriesByGender(Gender.FEMALE)
        idleFor(100)
        // Female row 0 holds only woman-00, so its third slot falls back to the placeholder
        // instead of keeping the male style's image.
        assertEquals(R.drawable.placeholder, shadowOf(third(0)).createdFromResId)
        assertEquals(View.INVISIBLE, tick(rows, 0, 0))
        // The male pick made before the filter is dropped: its tick is hidden and the pick list is
        // empty.
        assertEquals(emptyList<String>(), picked())
        tap(rows, 0, 2)
        // Tapping the empty third slot of the short row picks nothing.
        assertEquals(emptyList<String>(), picked())
    }

    @Test
    fun styleSelectionStopsAtTheLimit() {
        // With a limit of 3, the fourth tap goes over it.
        Globals.maxStyleSelection = 3
        prefs.edit().putString("selectedGender", "man").commit()
        val screen = Robolectric.buildActivity(PickModelScreen::class.java).setup().get()
        idleFor(100)
        val rows = screen.findViewById<RecyclerView>(R.id.pickModelScreenRecyclerView)
        for (i in 0..2) tap(rows, 0, i)
        // No dialog has been shown yet, so Robolectric returns null.
        assertEquals(null, ShadowDialog.getLatestDialog())
        tap(rows, 1, 0)
        // The fourth pick brings up the limit dialog and is refused: the list keeps three and its
        // tick stays hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("man-01", "man-02", "man-03"), picked())
        assertEquals(View.INVISIBLE, tick(rows, 1, 0))
        assertEquals(View.VISIBLE, tick(rows, 0, 0))
        // Unticking man-01 frees a place.
        tap(rows, 0, 0)
        assertEquals(View.INVISIBLE, tick(rows, 0, 0))
        tap(rows, 1, 0)
        // man-01 leaves the list and man-04 is added at its end.
        assertEquals(listOf("man-02", "man-03", "man-04"), picked())
        assertEquals(View.VISIBLE, tick(rows, 1, 0))
    }

    @Test
    fun trainRequestsFailWithoutUserOrModel() {
        val failed = PickModelViewModel.FAILED
        UserModelSharedDataHolder.saveSelectedGender(Gender.MALE)
        UserModelSharedDataHolder.saveModelId(UUID.randomUUID().toString())
        // No one is signed in yet, so both the train request and the pack request end in FAILED.
        val train = PickModelViewModel().apply { startTrainProcessForAI() }
        val noUser = PackPickViewModel().apply { startPackProcessForAI() }
        idle()
        assertEquals(failed, train.trainingStatus.value)
        assertEquals(failed, noUser.trainingStatus.value)

        // Signed in, with a model the backend does not know, then with none.
        val uid = signIn()
        // Signed in, but the random model id has no document; the request fails and writes no pack
        // under that id.
        val unknownModel = PackPickViewModel().apply { startPackProcessForAI() }
        idle()
        assertEquals(failed, unknownModel.trainingStatus.value)
        assertTrue(documents("userModelsXL/$uid/models/${UserModelSharedDataHolder.modelId}/packs").isEmpty())
        // With no model id at all, the pack request also ends in FAILED.
        UserModelSharedDataHolder.modelId = null
        val noModel = PackPickViewModel().apply { startPackProcessForAI() }
        idle()
        assertEquals(failed, noModel.trainingStatus.value)
    }

    @Test
    fun deletedExamplesAreLeftOut() {
        // The repository is asked before the deleted example is written; both run before idle().
        val examples = CategoriesRepository().getGenerateCategories()
        db.collection("realisticImagePromptExamples").document("example-05")
            .set(mapOf("prompt" to "a deleted one", "imageUrl" to "", "isDeleted" to true))
        idle()
        // Only three ids come back, and example-05, marked isDeleted, is not among them.
        assertEquals(listOf("example-01", "example-02", "example-03"), examples.value!!.map { it.id })
    }
}
