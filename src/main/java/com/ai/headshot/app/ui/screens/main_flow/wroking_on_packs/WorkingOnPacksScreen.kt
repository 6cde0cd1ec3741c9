/*
 * Shows a waiting screen while a pack is processed, then swaps to a ready view once its Firestore
 * document reports completion. onCreate binds the views first because every later step uses those
 * lateinit fields. It then starts a spinning loader, a seven-minute countdown label and a
 * real-time listener on the pack document. The model and pack IDs come from shared preferences,
 * both for the listener path and for the extras passed to the result screen. The timer and the
 * listener are the long-lived resources, and onDestroy releases both.
 */
package com.ai.headshot.app.ui.screens.main_flow.wroking_on_packs

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.main_flow.result_screen.RealisticAIResultScreen
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class WorkingOnPacksScreen : BaseActivity() {
    private lateinit var notifyMeButton: Button
    private lateinit var takeALookButton: Button
    private lateinit var counterText: TextView
    private lateinit var titleText: TextView
    private lateinit var loaderImg: ImageView
    private lateinit var loaderView: ConstraintLayout
    private lateinit var readyView: ConstraintLayout
    private var countdownTimer: CountDownTimer? = null
    /**
     * Countdown length in milliseconds: 420000 / 60000 = 7 minutes.
     */
    private var counter = 420000


    /**
     * Kept so that onDestroy can detach the snapshot listener.
     */
    private var listener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working_on_packs_screen)
        setViews()
        startAnimation()
        startCounter()
        checkNotifyMeButton()
        onClickListeners()
        listenForChanges()
    }

    private fun setViews() {
        loaderView = findViewById(R.id.workingOnPacksScreenLoadingView)
        loaderImg = findViewById(R.id.workingOnPacksScreenProgressBar)
        titleText = findViewById(R.id.workingOnPacksScreenEmptyStateTitleText)
        counterText = findViewById(R.id.workingOnPacksScreenEmptyStateCounterText)
        notifyMeButton = findViewById(R.id.workingOnPacksScreenNotifyMeButton)
        readyView = findViewById(R.id.workingOnPacksScreenReadyView)
        takeALookButton = findViewById(R.id.workingOnPacksScreenReadyTakeALookButton)
    }

    private fun onClickListeners() {
        // After the request, the stored flag is read again so the button colors match it.
        notifyMeButton.setOnClickListener {
            requestNotification()
            checkNotifyMeButton()
        }

        takeALookButton.setOnClickListener {
            // These extras can be null if the keys were never stored.
            val intent = Intent(this, RealisticAIResultScreen::class.java)
            intent.putExtra("MODEL_ID", getFromSharedPreferences("MODEL_ID"))
            intent.putExtra("PACK_ID", getFromSharedPreferences("PACK_ID"))
            startActivity(intent)
        }
    }

    /**
     * Watches packs/{packId} under the current user's model, and a status of 3 or higher switches
     * to the ready view.
     */
    private fun listenForChanges() {
        // A missing ID or no signed-in user returns early, so no listener is registered and the
        // loader stays visible.
        val modelId = getFromSharedPreferences("MODEL_ID") ?: return
        val packId = getFromSharedPreferences("PACK_ID") ?: return
        val currentUser = FirebaseAuth.getInstance().currentUser ?: return
        val uid = currentUser.uid ?: return

        listener = FirebaseFirestore.getInstance()
            .collection("userModelsXL/$uid/models/${modelId}/packs")
            .document(packId)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("Error", e.message!!)
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    // A status stored as a non-integer type casts to null and is ignored.
                    val status = snapshot.get("status") as? Long
                    if (status != null) {
                        if (status >= 3) {
                            // The switch only goes one way, so a later lower status does not bring
                            // the loader back.
                            readyView.visibility = View.VISIBLE
                            loaderView.visibility = View.GONE

                        }
                    }
                }
            }
    }

    private fun startCounter() {

        // Ticks once a minute across the whole 420000 ms duration.
        countdownTimer = object : CountDownTimer(counter.toLong(), 60000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 419000 ms remaining shows 6 minutes, not 7.
                val minute = millisUntilFinished / 60000
                counterText.text = "Estimated time: $minute minutes"
            }

            // Nothing happens at the end, so the label keeps its last value.
            override fun onFinish() {
            }
        }

        countdownTimer!!.start()
    }

    private fun removeListener() {
        listener?.remove()
    }

    private fun checkNotifyMeButton() {
        // Defaults to false when the key was never written, which gives the white active style.
        val isRequested = getBooleanFromSharedPreferences("isNotificationAsked")
        if (isRequested) {
            notifyMeButton.setBackgroundColor(Color.GRAY)
            notifyMeButton.setTextColor(Color.LTGRAY)
        } else {
            notifyMeButton.setBackgroundColor(Color.WHITE)
            notifyMeButton.setTextColor(Color.BLACK)
        }
    }

    //region > shared preferences
    private fun getBooleanFromSharedPreferences(key: String, defValue: Boolean = false): Boolean {
        val sharedPreferences = getMySharedPrefences()
        return sharedPreferences.getBoolean(key, defValue)
    }

    //endregion
    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

    private fun startAnimation() {
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.spin_animation)
        loaderImg.startAnimation(animation)
    }

    /**
     * Returns null when the key is absent, and listenForChanges relies on that to skip
     * registration.
     */
    fun getFromSharedPreferences(key: String): String? {
        val sharedPreferences = getMySharedPrefences()
        return sharedPreferences.getString(key, null)
    }

    /**
     * Cancelling the timer and removing the listener stops their callbacks from updating views of
     * a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer?.cancel()
        removeListener()
    }
}
