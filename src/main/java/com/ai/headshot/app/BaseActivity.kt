/*
 * Provides a base activity that asks once for notification permission and, when it is granted or
 * not needed, saves the device's messaging token in Firestore under the signed-in user's id.
 * requestNotification checks a shared-preferences flag, calls askNotificationPermission, and sets
 * the flag whatever the answer, so the request happens at most once per install. Permission is
 * checked only on Android 13 and above; older versions fetch the token straight away. If no user
 * is signed in when the token arrives, nothing is written.
 */
package com.ai.headshot.app

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging

open class BaseActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * result API requires; the callback runs when the system dialog closes.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                listenFCMToken()
            } else {
                Toast.makeText(this, "Notifications are disabled", Toast.LENGTH_LONG).show()
            }
        }

    fun getMySharedPrefences(): SharedPreferences {
        return getSharedPreferences("AIHeadshotGeneratorAppPrefs", MODE_PRIVATE)
    }

    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    listenFCMToken()
                }

                else -> {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            listenFCMToken()
        }
    }

    private fun listenFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(
                    "TOKEN NOT SUCCESSFUL",
                    "Fetching FCM registration token failed",
                    task.exception
                )
                return@addOnCompleteListener
            }
            val token = task.result
            Log.w("TOKEN REGISTERED", token)
            val firebaseAuth = FirebaseAuth.getInstance()
            val user = firebaseAuth.currentUser
            if (user != null) {
                val userId = user.uid
                if (userId != null) {
                    val firestore = FirebaseFirestore.getInstance()
                    val userRef = firestore.collection("fcmTokens").document(userId)
                    val updates = mapOf(
                        "fcmToken" to token,
                        "isAndroid" to true
                    )
                    // Merging keeps any other fields already on the user's document and creates
                    // the document if it is absent.
                    userRef.set(updates, SetOptions.merge())
                }
            }
        }
    }

    fun requestNotification() {
        if (!getMySharedPrefences().getBoolean("isNotificationAsked", false)) {
            askNotificationPermission()
            // The flag is saved right after the request is launched, not after the answer, so a
            // denied or dismissed dialog is never shown again.
            getMySharedPrefences().edit().putBoolean("isNotificationAsked", true).apply()
        }
    }


}
