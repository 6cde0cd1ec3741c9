/*
 * Checks that AIPhotosScreen's buttons each start their target screen, and that
 * WorkingOnPacksScreen's estimate counts down by a minute of looper time.
 */
package com.ai.headshot.app.ui.screens

import android.view.View
import android.widget.TextView
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.ui.screens.ai_photos.AIPhotosScreen
import com.ai.headshot.app.ui.screens.history.history_models.HistoryScreen
import com.ai.headshot.app.ui.screens.main_flow.wroking_on_packs.WorkingOnPacksScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tips.ChooseCorrectPhotosScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SideScreensTest {
    @Test
    fun aiPhotosButtonsOpenTheirScreens() {
        val screen = Robolectric.buildActivity(AIPhotosScreen::class.java).setup().get()
        val opens = mapOf(
            R.id.aiPhotosScreenSettingsButton to TabBarMainActivity::class.java,
            R.id.aiPhotosScreenHistoryButton to HistoryScreen::class.java,
            R.id.aiPhotosScreenTryNowButton to ChooseCorrectPhotosScreen::class.java,
            R.id.aiPhotosScreenNextButton to ChooseCorrectPhotosScreen::class.java
        )
        // Each click is followed by one read of the started-activity queue, so every button is
        // matched to its own intent in turn.
        for ((button, target) in opens) {
            screen.findViewById<View>(button).performClick()
            idle()
            assertEquals(target.name, nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun workingOnPacksCountsDown() {
        // Paused frame callbacks don't run while idleFor moves the clock forward.
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(WorkingOnPacksScreen::class.java).setup().get()
        idle()
        val counter = screen.findViewById<TextView>(R.id.workingOnPacksScreenEmptyStateCounterText)
        // Worked example: the estimate starts at 7 minutes, and after 60,000 ms of looper time it
        // reads 6.
        assertEquals("Estimated time: 7 minutes", counter.text.toString())
        idleFor(60_000)
        assertEquals("Estimated time: 6 minutes", counter.text.toString())
    }
}
