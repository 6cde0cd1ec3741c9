/*
 * Drives the realistic AI tab inside TabBarMainActivity against Firestore documents under
 * userModelsXL/<uid>/models and checks which of its three views is shown: home, waiting or ready.
 * Each test signs in, writes or changes model and pack documents, and idles so that Firestore
 * listeners and timers run before the assertions. Status 1 on a model or pack stands for training
 * in progress and status 3 for trained. The tab also writes the model and pack ids it shows into
 * UserModelSharedDataHolder. The third test checks that a destroyed tab stops updating those ids.
 */
package com.ai.headshot.app.ui.screens.main_flow

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.signOut
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen.PackPickViewModel
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealisticAITabTest {
    /**
     * Runs after every test, so the next test starts with no user signed in; each test gets its
     * own uid from signIn and builds its document paths from it.
     */
    @After
    fun reset() = signOut()

    @Test
    fun showsHomeThenWaitingWithCountdownThenReady() {
        val uid = signIn()
        // START_TAB "realisticAITab" opens the tab bar on this tab; every test here builds the
        // same intent.
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java).putExtra("START_TAB", "realisticAITab")
        val tabs = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup().get()
        idle()
        // A local function, so each call reads the current visibility of home, waiting and ready,
        // in that order; [true, false, false] means only home is visible.
        fun shown() = listOf(R.id.realisticAIFragmentHomeView, R.id.realisticAIFragmentWaitingView, R.id.realisticAIFragmentReadyView)
            .map { tabs.findViewById<View>(it).visibility == View.VISIBLE }
        // With no model yet, only the home view shows.
        assertEquals(listOf(true, false, false), shown())

        // The models and packs the app writes when training starts (status 1).
        val model = FirebaseFirestore.getInstance().collection("userModelsXL/$uid/models").document("model-1")
        val pack = model.collection("packs").document("pack-1")
        pack.set(mapOf("modelId" to "model-1", "status" to 1, "packDate" to Timestamp.now()))
        model.set(mapOf("modelId" to "model-1", "gender" to "man", "status" to 1, "imageUrls" to listOf<String>()))
        idle()
        // Once a model and a pack with status 1 exist, the waiting view replaces home.
        assertEquals(listOf(false, true, false), shown())
        val counter = tabs.findViewById<TextView>(R.id.realisticAIFragmentEmptyStateCounterText)
        // Either 44 or 45 is accepted, because some time passes between packDate being set to now
        // and the countdown's first render.
        assertTrue(counter.text.matches(Regex("Estimated time: 4[45] minutes")))
        // 2,700,000 ms is 45 minutes, the whole estimate; after it runs out the counter shows
        // fixed text instead of a number.
        idleFor(2_700_000)
        assertEquals("Wrapping up...", counter.text.toString())

        // The backend marks pack and model trained.
        pack.update("status", 3)
        model.update("status", 3)
        idle()
        // With both documents at status 3, only the ready view shows.
        assertEquals(listOf(false, false, true), shown())
    }

    @Test
    fun packOrderedADayLaterIsWaitedOnThenShown() {
        val uid = signIn()
        val db = FirebaseFirestore.getInstance()
        db.collection("userModelsXL/$uid/models").document("model-1").set(mapOf("modelId" to "model-1", "gender" to "man", "status" to 3))
        val packs = db.collection("userModelsXL/$uid/models/model-1/packs")
        UserModelSharedDataHolder.saveModelId("model-1")
        // Yesterday's pack, finished by the backend.
        PackPickViewModel().startPackProcessForAI()
        // Gives the backend time to finish the pack that was just started, as the comment above
        // says.
        idleFor(3100)
        // single() asserts that exactly one pack exists at this point.
        val old = packs.get().result.documents.single()
        val date = old["packDate"] as Timestamp
        // Moving packDate back 86,400 seconds (one day) and keeping the nanoseconds makes the
        // finished pack look as if it was ordered yesterday.
        packs.document(old.id).update("packDate", Timestamp(date.seconds - 86_400, date.nanoseconds))
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java).putExtra("START_TAB", "realisticAITab")
        val tabs = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup().get()
        idle()
        val waiting = tabs.findViewById<View>(R.id.realisticAIFragmentWaitingView)
        val ready = tabs.findViewById<View>(R.id.realisticAIFragmentReadyView)
        // A finished pack from the day before opens the tab on the ready view.
        assertEquals(View.VISIBLE, ready.visibility)

        // Today's pack: the tab waits on it, then shows it.
        PackPickViewModel().startPackProcessForAI()
        idle()
        // The new pack for today brings the waiting view back, even though yesterday's pack is
        // ready.
        assertEquals(View.VISIBLE, waiting.visibility)
        assertEquals("We are working on your styles", tabs.findViewById<TextView>(R.id.realisticAIFragmentEmptyStateTitleText).text.toString())
        idleFor(3100)
        assertEquals(View.VISIBLE, ready.visibility)
        tabs.findViewById<View>(R.id.realisticAIFragmentReadyTakeALookButton).performClick()
        // Take a look starts an activity whose PACK_ID is the pack id now held in the shared
        // holder; the next assertion shows that this is the new pack, not yesterday's.
        assertEquals(UserModelSharedDataHolder.packId, nextStarted()!!.getStringExtra("PACK_ID"))
        assertTrue(UserModelSharedDataHolder.packId != old.id)
    }

    @Test
    fun closedTabListensNoMore() {
        val uid = signIn()
        val models = FirebaseFirestore.getInstance().collection("userModelsXL/$uid/models")
        models.document("model-1").set(mapOf("modelId" to "model-1", "gender" to "man", "status" to 3))
        val packs = models.document("model-1").collection("packs")
        packs.document("pack-1").set(mapOf("modelId" to "model-1", "status" to 3, "packDate" to Timestamp.now()))
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java).putExtra("START_TAB", "realisticAITab")
        // The controller is kept (no get()), so that the test can drive pause, stop and destroy
        // below.
        val tabs = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup()
        idle()
        // While it is open, the tab records the model and pack it shows in the shared holder.
        assertEquals("model-1" to "pack-1", UserModelSharedDataHolder.modelId to UserModelSharedDataHolder.packId)
        tabs.pause().stop().destroy()

        // Later changes reach no listener of the closed tab.
        models.document("model-0").set(mapOf("modelId" to "model-0", "gender" to "man", "status" to 3))
        // pack-2 is dated 60 seconds after now, so it is newer than pack-1; model-0 adds a second
        // model to the same user.
        packs.document("pack-2").set(mapOf("modelId" to "model-1", "status" to 3, "packDate" to Timestamp(Timestamp.now().seconds + 60, 0)))
        idle()
        // Unchanged ids show that no listener of the destroyed tab reacted to the new documents.
        assertEquals("model-1" to "pack-1", UserModelSharedDataHolder.modelId to UserModelSharedDataHolder.packId)
    }
}
