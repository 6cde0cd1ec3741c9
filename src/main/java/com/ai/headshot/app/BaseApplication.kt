/*
 * Configures app-wide services once when the process starts: forces light mode, sets up purchases,
 * then initialises Firebase, installs the Play Integrity App Check provider and turns on messaging
 * auto-init. The companion instance field is set in the constructor so other code can reach the
 * application object statically.
 */
package com.ai.headshot.app

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.ai.headshot.app.constants.Constants.REVENUECAT_API_KEY
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

class BaseApplication : Application() {

    companion object {
        var instance: BaseApplication? = null
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        initRevenueCat()
        initFirebase()
    }

    private fun initFirebase() {
        // App Check and messaging are set up after this call because both depend on the default
        // Firebase app.
        FirebaseApp.initializeApp(this)
        val firebaseAppCheckInstance = FirebaseAppCheck.getInstance()
        firebaseAppCheckInstance.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        Log.d("appcheck mode", "release")
        initPushNotifications()
    }

    fun initRevenueCat() {
        // Debug logging is set before configure so messages from setup itself are logged.
        Purchases.logLevel = LogLevel.DEBUG
        Purchases.configure(
            PurchasesConfiguration.Builder(this, REVENUECAT_API_KEY).build()
        )
    }

    fun initPushNotifications() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }


}
