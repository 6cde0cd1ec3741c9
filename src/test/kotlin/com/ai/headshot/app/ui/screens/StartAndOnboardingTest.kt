/*
 * Starts the app from its launcher intent and follows SplashScreen. A first start reads the remote
 * config into Globals, signs in, sets the RevenueCat user to the Firebase uid and opens
 * onboarding. With onboardingFinished set, it opens the tab bar instead. A failed sign-in stays on
 * splash with a toast. The onboarding test walks every page and checks the help sheet's restore.
 */
package com.ai.headshot.app.ui.screens

import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.ai.headshot.app.R
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.idle
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.ui.screens.onboarding.OnboardingScreen
import com.ai.headshot.app.ui.screens.splash.SplashScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartAndOnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file and mode SplashScreen and OnboardingScreen read the
     * onboardingFinished flag from.
     */
    private val prefs = app.getSharedPreferences("AIHeadshotGeneratorAppPrefs", 0)

    private fun launch() {
        // Also checks that the manifest's launcher activity is SplashScreen.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreen::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(SplashScreen::class.java, intent).setup()
        idle()
    }

    @Test
    fun firstStartReadsConfigSignsInAndOpensOnboardingOrTabBar() {
        // These values differ from what the config supplies, so the assertions below prove that
        // launch overwrote them.
        Globals.maxStyleSelection = 99
        Globals.realisticImageMaxUsage = 1
        launch()
        assertEquals(2, Globals.maxStyleSelection)
        assertEquals(75, Globals.realisticImageMaxUsage)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, Purchases.sharedInstance.appUserID)
        assertEquals(OnboardingScreen::class.java.name, nextStarted()!!.component!!.className)

        // commit writes synchronously, so the next launch already sees the flag.
        prefs.edit().putBoolean("onboardingFinished", true).commit()
        launch()
        val next = nextStarted()!!
        assertEquals(TabBarMainActivity::class.java.name, next.component!!.className)
        assertEquals("realisticAITab", next.getStringExtra("START_TAB"))
        prefs.edit().clear().commit()
    }

    @Test
    fun failedSignInStaysOnSplashAndSaysSo() {
        // finally clears the sign-in error even if launch throws, so later tests sign in normally.
        FirebaseAuth.testSignInError = Exception("offline")
        try {
            launch()
        } finally {
            FirebaseAuth.testSignInError = null
        }
        // No screen is started after the failed sign-in.
        assertNull(nextStarted())
        assertEquals("Error fetching the data", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nextWalksPagesAndFinishesOnboardingAndHelpRestoreShowsFailure() {
        val screen = Robolectric.buildActivity(OnboardingScreen::class.java).setup().get()
        idle()
        val pager = screen.findViewById<ViewPager2>(R.id.onboardingScreenViewPager)
        val next = screen.findViewById<Button>(R.id.onboardingScreenNextButton)

        // The help sheet's restore row, with nothing paid, shows the restore-failure dialog.
        screen.findViewById<android.view.View>(R.id.onboardingHelpButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.bottomSheetDialogRestorePurcheses).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.restore_fail_desc), dialog.findViewById<TextView>(R.id.dialogDescriptionText).text)

        // Worked example with 3 pages: presses one and two reach pages 1 and 2 with the flag still
        // false. The third press, below the loop, sets the flag, starts the tab bar and finishes
        // onboarding.
        for (page in 1 until pager.adapter!!.itemCount) {
            next.performClick()
            idle()
            assertEquals(page, pager.currentItem)
            assertFalse(prefs.getBoolean("onboardingFinished", false))
        }
        next.performClick()
        idle()
        assertTrue(prefs.getBoolean("onboardingFinished", false))
        assertEquals(TabBarMainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(screen.isFinishing)
        prefs.edit().clear().commit()
    }
}
