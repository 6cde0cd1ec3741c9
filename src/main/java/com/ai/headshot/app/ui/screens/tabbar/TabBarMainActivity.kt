/*
 * Hosts the app's main tab screen, where a bottom navigation bar swaps one of three tab fragments
 * into a shared container. The fragments are created once in onCreate and reused on every tab
 * switch, and the starting tab comes from the optional START_TAB extra. Setting up also starts an
 * App Check token request whose result is only logged. Once a tab is chosen, the activity
 * overrides font scale and density for its resources.
 */
package com.ai.headshot.app.ui.screens.tabbar

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.tabbar.ai_filters.main_screen.AIFiltersFragment
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.GenerateFragment
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.PhotoshootFragment
import com.ai.headshot.app.ui.screens.tabbar.realistic_ai.RealisticAIFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.appcheck.FirebaseAppCheck

class TabBarMainActivity: BaseActivity() {

    val TAG="TabBarMainActivity"
    private lateinit var bottom_navigation: BottomNavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_bar_main_activity)
        checkAppCheck()
        bottom_navigation = findViewById(R.id.bottomNavigationView)
        val photoshootFragment=PhotoshootFragment()
        val realisticAIFragment=RealisticAIFragment()
        val generateFragment=GenerateFragment()
        val filterAIFragment= AIFiltersFragment()
        // A null tint list makes the bar show the menu icons in their own colours instead of
        // tinting them.
        bottom_navigation.itemIconTintList = null
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // Each tab selection sets the status bar to black and puts that tab's single fragment
        // instance into the container; returning true marks the tapped item as selected.
        bottom_navigation.setOnNavigationItemSelectedListener {
            when(it.itemId)
            {
                R.id.generateTab->{
                    window.statusBarColor = ContextCompat.getColor(this, R.color.black)
                    setCurrentFragment(generateFragment)
                }
                R.id.photoshootTab->{
                    window.statusBarColor = ContextCompat.getColor(this, R.color.black)
                    setCurrentFragment(photoshootFragment)
                }
                R.id.realisticAITab->{
                    window.statusBarColor = ContextCompat.getColor(this, R.color.black)
                    setCurrentFragment(realisticAIFragment)
                }
            }
            return@setOnNavigationItemSelectedListener true
        }
        // "realisticAITab" opens the realistic AI tab, "generateTab" opens the generate tab, and
        // any other value or a missing extra opens the photoshoot tab. Setting selectedItemId
        // behaves like a tap and goes through the listener above, so the listener must be
        // registered first for the first fragment to appear.
        val startTab = intent.getStringExtra("START_TAB")
        if (startTab != null) {
            if (startTab == "realisticAITab") {
                bottom_navigation.selectedItemId =  R.id.realisticAITab
            } else if (startTab == "generateTab"){
                bottom_navigation.selectedItemId =  R.id.generateTab
            }else {
                bottom_navigation.selectedItemId =  R.id.photoshootTab
            }
        } else {
            bottom_navigation.selectedItemId =  R.id.photoshootTab
        }
        disableZoom()
    }

    /**
     * Requests a cached token (forceRefresh false); success, failure and cancellation are each
     * logged under their own tag, and none of them changes what the screen does.
     */
    private fun checkAppCheck() {
        val firebaseAppCheck = FirebaseAppCheck.getInstance()

        val token = firebaseAppCheck!!.getAppCheckToken(false)

        token
            .addOnSuccessListener { appCheckToken ->
                Log.i("appcheckerr1", "App Check token retrieved");
            }.addOnFailureListener { e ->
                Log.i("appcheckerr2", "Unable to retrieve App Check token: $e");
            }
            .addOnCanceledListener {
                Log.i("appcheckerr3", "Unable to retrieve App Check token.");
            }
    }

    // Pins the font scale and density so system zoom settings don't change the layout
    fun disableZoom() {
        val configuration = resources.configuration
        configuration.fontScale = 1.0f
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // With fontScale forced to 1.0, scaledDensity equals density, so sp text is sized exactly
        // like dp.
        metrics.scaledDensity = configuration.fontScale * metrics.density
        // Density is taken from the horizontal physical dpi times 1.1, truncated: an xdpi of 400
        // gives a densityDpi of 440.
        configuration.densityDpi = (resources.displayMetrics.xdpi * 1.1).toInt()
        baseContext.resources.updateConfiguration(configuration, metrics)
    }

    /**
     * Back closes the activity outright; the tab transactions are never added to the back stack,
     * so there are no tab steps to return through.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Replace removes whatever fragment is currently in the container, and commit applies the
     * change asynchronously.
     */
    private fun setCurrentFragment(fragment: Fragment)
    {
        val fragmentTransaction=supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentContainer,fragment)
        fragmentTransaction.commit()
    }


}
