/*
 * Shows the splash logo and loads remote config values into Globals, then runs the sign-in and
 * navigation sequence only if that load succeeds. A separate IAP product fetch starts at the same
 * time, and its result is only logged. The sequence runs in a coroutine: anonymous Firebase
 * sign-in, purchase-service login with the uid, then purchase validation that sets
 * Constants.isPremium. After that it opens either the tab bar or onboarding, depending on a
 * shared-preference flag. Callback APIs are wrapped with suspendCancellableCoroutine so these
 * steps run strictly in order, and any failure leaves the user on the splash with a toast.
 */
package com.ai.headshot.app.ui.screens.splash

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.ResultValue
import com.ai.headshot.app.ui.screens.onboarding.OnboardingScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class SplashScreen : BaseActivity() {
    /**
     * Assigned in setViews, which must run before animateLogo reads it.
     */
    private lateinit var logoImageView: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_layout)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // Must come before checkRemoteConfig, whose success path animates this view.
        setViews()
        // Nothing waits on this fetch, so its outcome never gates navigation.
        getIAP()
        // Nothing retries here, so a config failure keeps the user on the splash for good.
        checkRemoteConfig {
            when (it) {
                is ResultValue.Success -> {
                    animateLogo()
                    // Runs alongside the two-second animation; navigation can finish before the
                    // animation ends.
                    decideNavigation()
                }

                is ResultValue.Failure -> {
                    Toast.makeText(this, "Error fetching the data", Toast.LENGTH_LONG).show()
                }
            }
        }


    }

    private fun getIAP() {
        IapProductService.getIAPProducts { result ->
            when (result) {
                is ResultValue.Success -> {
                    Log.i("SplashScreen", "Successfully fetched IAP products.")
                }

                is ResultValue.Failure -> {
                    Log.e(
                        "SplashScreen", "Failed to fetch IAP products: ${result.exception.message}"
                    )
                }
            }
        }
    }

    private fun setViews() {
        logoImageView = findViewById(R.id.splashScreenAppLogoImg)
        val packageName = applicationContext.packageName
        Log.i("packageName : ", packageName)
    }

    private fun animateLogo() {
        logoImageView.apply {
            scaleX = 0f
            scaleY = 0f
            // Scales from 0 to 0.8 over 2000 ms; an overshoot tension of 2 carries the logo past
            // 0.8 before it settles back.
            animate().scaleX(0.8f).scaleY(0.8f).setDuration(2000L)
                .setInterpolator(OvershootInterpolator(2f)).start()
        }
    }


    private fun decideNavigation() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, and that also
        // cancels any pending wait in loginUser or checkIapValidation.
        lifecycleScope.launch {
            // Login must finish before validation, which needs the uid; on any failure a toast
            // appears and the user stays on the splash.
            try {
                // First: Login User
                val userId = loginUser()
                // Second: Check IAP Validation
                checkIapValidation(userId)
                // Third: Start navigation
                val intent =
                    if (getMySharedPrefences().getBoolean("onboardingFinished", false)) {
                        // When the flag is absent it defaults to false, so a first run goes to
                        // onboarding instead.
                        Intent(this@SplashScreen, TabBarMainActivity::class.java).putExtra(
                            "START_TAB", "realisticAITab"
                        )
                    } else {
                        Intent(this@SplashScreen, OnboardingScreen::class.java)
                    }
                startActivity(intent)
                // Removing the splash means Back from the next screen does not return here.
                finish()
            } catch (e: Exception) {
                // Handle errors of login or IAP
                Log.e("SplashScreen", "Failed to login or validate IAP: ${e.message}")
                // A wait cancelled because the splash is gone is no failure to show.
                if (e !is CancellationException) {
                    Toast.makeText(this@SplashScreen, "Error fetching the data", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The listener is not bound to this activity, so it still runs if the activity stops first.
     */
    private suspend fun loginUser(): String = suspendCancellableCoroutine { cont ->
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The uid comes from the auth instance's current user rather than from the task
                // result.
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    // The purchase service is tied to the uid before checkIapValidation runs;
                    // nothing here waits on this call.
                    IapProductService.revenueCatLogin(user.uid)
                    cont.resume(user.uid)
                } else {
                    // Resuming with an exception makes it surface in decideNavigation's catch
                    // block.
                    cont.resumeWithException(Exception("User is null"))
                }
            } else {
                // Falls back to a generic exception when the failed task carries none, so the
                // catch block always gets one.
                cont.resumeWithException(task.exception ?: Exception("Login failed"))
            }
        }
    }

    private suspend fun checkIapValidation(userId: String) {
        // Only the Success branch writes Constants.isPremium, so a failed validation leaves the
        // earlier value in place.
        suspendCancellableCoroutine<Unit> { cont ->
            IapProductService.checkIapValidation { result ->
                when (result) {
                    is ResultValue.Success -> {
                        Constants.isPremium = result.value
                        cont.resume(Unit)
                    }

                    is ResultValue.Failure -> {
                        cont.resumeWithException(result.exception)
                    }
                }
            }
        }
    }


    /**
     * Reports through the callback from the fetch's completion listener, not from this call
     * itself.
     */
    private fun checkRemoteConfig(function: (ResultValue<Boolean>) -> Unit) {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Long.toInt keeps only the low 32 bits, so a value outside the Int range would
                // change.
                Globals.maxStyleSelection = remoteConfig.getLong("max_style_selection").toInt()
                Globals.maxPacksPerUser = remoteConfig.getLong("max_packs_per_user").toInt()
                Globals.maxModelsPerUser = remoteConfig.getLong("max_models_per_user").toInt()

                Globals.photoshootFreeUsage =
                    remoteConfig.getLong("photoshoot_free_usage").toInt()
                Globals.photoshootMaxUsage = remoteConfig.getLong("photoshoot_max_usage").toInt()

                Globals.realisticImageFreeUsage =
                    remoteConfig.getLong("realisticimage_free_usage").toInt()
                Globals.realisticImageMaxUsage =
                    remoteConfig.getLong("realisticimage_max_usage").toInt()

                Globals.isHelpUsGrowOpen = remoteConfig.getBoolean("help_us_grow")
                Globals.isDebugPremiumOpen = remoteConfig.getBoolean("debug_premium")
                Globals.rateFromStore = remoteConfig.getBoolean("rate_from_store")
                // Only stored as a string here; no version comparison happens in this class.
                Globals.minimumAppVersion = remoteConfig.getString("minimum_app_version")
                Globals.onboardingLastStepVisible =
                    remoteConfig.getBoolean("onboarding_last_step_visible")
                // Signals success only after every Globals field above has been assigned.
                function(ResultValue.Success(true))
            } else {
                // If the failed task carries no exception, the callback is never invoked and the
                // splash stays as it is.
                task.exception?.let {
                    val errorMessage = "Error when fetching config: ${it.message}"
                    println(errorMessage)
                    function(ResultValue.Failure(it))
                }
            }
        }
    }

}
