/*
 * Opens TabBarMainActivity with START_TAB set to realisticAITab and checks that this tab's
 * fragment is shown first. Each tab click must then swap in its own fragment type and leave it
 * resumed.
 */
package com.ai.headshot.app.ui.screens

import android.content.Intent
import android.view.View
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.GenerateFragment
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.PhotoshootFragment
import com.ai.headshot.app.ui.screens.tabbar.realistic_ai.RealisticAIFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabBarTest {
    @Test
    fun startTabPicksFirstFragmentAndEachTabShowsItsFragment() {
        // Signs in first, as the app does before reaching the tab bar.
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), TabBarMainActivity::class.java)
            .putExtra("START_TAB", "realisticAITab")
        val screen = Robolectric.buildActivity(TabBarMainActivity::class.java, intent).setup().get()
        idle()
        // Whatever fragment currently sits in the container.
        fun shown() = screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(shown() is RealisticAIFragment)
        // The realistic AI tab comes last, so the loop ends by returning to the first tab shown.
        for ((tab, type) in listOf(R.id.generateTab to GenerateFragment::class.java,
                R.id.photoshootTab to PhotoshootFragment::class.java, R.id.realisticAITab to RealisticAIFragment::class.java)) {
            screen.findViewById<View>(tab).performClick()
            idle()
            assertTrue(type.isInstance(shown()))
            // Resumed, and not only attached, shows the fragment is the live one.
            assertTrue(shown()!!.isResumed)
        }
    }
}
