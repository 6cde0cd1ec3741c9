package com.ai.headshot.app.ui.screens.main_flow

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealisticAITabTest {

    @Test
    fun showsHomeThenWaitingWithCountdownThenReady() {
        val uid = signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java).putExtra("START_TAB", "realisticAITab")
        val tabs = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup().get()
        idle()
        fun shown() = listOf(R.id.realisticAIFragmentHomeView, R.id.realisticAIFragmentWaitingView, R.id.realisticAIFragmentReadyView)
            .map { tabs.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false), shown())

        // The models and packs the app writes when training starts (status 1).
        val model = FirebaseFirestore.getInstance().collection("userModelsXL/$uid/models").document("model-1")
        val pack = model.collection("packs").document("pack-1")
        pack.set(mapOf("modelId" to "model-1", "status" to 1, "packDate" to "Mon Jan 01 10:00:00 UTC 2024"))
        model.set(mapOf("modelId" to "model-1", "gender" to "man", "status" to 1, "imageUrls" to listOf<String>()))
        idle()
        assertEquals(listOf(false, true, false), shown())
        val counter = tabs.findViewById<TextView>(R.id.realisticAIFragmentEmptyStateCounterText)
        assertTrue(counter.text.matches(Regex("Estimated time: 4[45] minutes")))
        idleFor(2_700_000)
        assertEquals("Wrapping up...", counter.text.toString())

        // The backend marks pack and model trained.
        pack.update("status", 3)
        model.update("status", 3)
        idle()
        assertEquals(listOf(false, false, true), shown())
    }
}
