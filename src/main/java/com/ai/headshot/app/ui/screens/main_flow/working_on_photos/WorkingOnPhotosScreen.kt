/*
 * Shows a waiting screen while a photo pack is generated: it spins a loader image, counts down an
 * estimated time, and watches the pack's Firestore document for a status change. The countdown
 * lasts 45 minutes, or 15 minutes when Constants.hasAlreadyCreatedPackBefore is set. The model and
 * pack ids from UserModelSharedDataHolder are used both to find the document and to open the
 * result screen. When the status reaches 3 or more, the user is sent to the tab bar with the task
 * cleared. The timer and the Firestore listener are stored in fields so onDestroy can stop them.
 */
package com.ai.headshot.app.ui.screens.main_flow.working_on_photos

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.result_screen.RealisticAIResultScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class WorkingOnPhotosScreen : BaseActivity() {
    private lateinit var loaderView: ConstraintLayout
    private lateinit var loaderImg: ImageView
    private lateinit var titleText: TextView
    private lateinit var counterText: TextView
    private lateinit var notifyMeButton: Button
    private lateinit var closeButton: ConstraintLayout
    private lateinit var readyView: ConstraintLayout
    private lateinit var takeALookButton: Button

    /**
     * Milliseconds: 2700000 ms is 45 minutes, and counterShort's 900000 ms is 15 minutes.
     */
    private var counter = 2700000
    private var counterShort = 900000
    /**
     * Kept in a field so onDestroy can cancel the ticks.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Kept in a field so onDestroy can stop Firestore snapshot callbacks.
     */
    private var listener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working_on_photos_screen)

        // Must run first, because every later step reads the lateinit views and would throw if
        // they were not yet assigned.
        setViews()
        startAnimation()
        if (Constants.hasAlreadyCreatedPackBefore) {
            startCounterShort()
        } else {
            startCounter()
        }
        // Colours the notify button from the stored flag before the user has clicked anything.
        checkNotifyMeButton()
        listenForChanges()
        onClickListeners()
    }

    private fun setViews() {
        loaderView = findViewById(R.id.workingOnPhotosScreenLoadingView)
        loaderImg = findViewById(R.id.workingOnPhotosScreenProgressBar)
        titleText = findViewById(R.id.workingOnPhotosScreenEmptyStateTitleText)
        counterText = findViewById(R.id.workingOnPhotosScreenEmptyStateCounterText)
        notifyMeButton = findViewById(R.id.workingOnPhotosScreenNotifyMeButton)
        closeButton = findViewById(R.id.workingOnPhotosScreenCloseButton)
        readyView = findViewById(R.id.workingOnPhotosScreenReadyView)
        takeALookButton = findViewById(R.id.workingOnPhotosScreenReadyTakeALookButton)
    }

    private fun onClickListeners() {
        notifyMeButton.setOnClickListener {
            // After the request, the button is repainted from the preference, so it turns gray
            // only if isNotificationAsked now reads true.
            requestNotification()
            checkNotifyMeButton()
        }

        takeALookButton.setOnClickListener {
            val intent = Intent(
                this,
                RealisticAIResultScreen::class.java
            )

            // The ids are read when the button is clicked, so they reflect the holder's values at
            // that moment.
            val modelId = UserModelSharedDataHolder.modelId
            val packId = UserModelSharedDataHolder.packId

            intent.putExtra("MODEL_ID", modelId)
            intent.putExtra("PACK_ID", packId)

            startActivity(intent)
        }

        closeButton.setOnClickListener {
            val intent = Intent(this, TabBarMainActivity::class.java)
            intent.putExtra("START_TAB", "realisticAITab")
            // CLEAR_TASK together with NEW_TASK empties the back stack, so back cannot return the
            // user to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Back runs the default handling and then opens the realisticAITab with a cleared task, the
     * same as the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, TabBarMainActivity::class.java)
        intent.putExtra("START_TAB", "realisticAITab")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

    private fun startAnimation() {
        val rotateAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.spin_animation)
        loaderImg.startAnimation(rotateAnimation)
    }

    /**
     * Returns null when the key has never been stored.
     */
    fun getFromSharedPreferences(key: String): String? {
        val sharedPref = getMySharedPrefences()
        return sharedPref.getString(key, null)
    }

    private fun saveToSharedPreferences(key: String?, value: Boolean) {
        val sharedPref = getMySharedPrefences()
        val editor = sharedPref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Returns defaultValue when the key was never written.
     */
    private fun getBooleanFromSharedPreferences(key: String?, defaultValue: Boolean): Boolean {
        val sharedPref = getMySharedPrefences()
        return sharedPref.getBoolean(key, defaultValue)
    }

    /**
     * Gray on light gray marks notifications as already asked; white on black means they have not
     * been asked yet.
     */
    private fun checkNotifyMeButton() {
        val isNotificationAsked =
            getBooleanFromSharedPreferences("isNotificationAsked", false)
        if (isNotificationAsked) {
            notifyMeButton.setBackgroundColor(Color.GRAY)
            notifyMeButton.setTextColor(Color.LTGRAY)
        } else {
            notifyMeButton.setBackgroundColor(Color.WHITE)
            notifyMeButton.setTextColor(Color.BLACK)
        }
    }

    /**
     * Returns without registering anything if the model id, pack id or signed-in user is missing,
     * so the status-based navigation never happens in that case.
     */
    private fun listenForChanges() {
        val modelId = UserModelSharedDataHolder.modelId
        if (modelId == null) {
            return
        }

        val packId: String = UserModelSharedDataHolder.packId ?: return

        val userId = FirebaseAuth.getInstance().currentUser?.uid
            ?: return // Obtain current user's ID

        val db = FirebaseFirestore.getInstance()
        // The pack document is nested under the user and the model: for example, user u1, model m1
        // and pack p1 give userModelsXL/u1/models/m1/packs/p1.
        val packRef = db.collection("userModelsXL/$userId/models/$modelId/packs")
            .document(packId)
        // Firestore delivers the current document when the listener is registered and again on
        // each change, so a pack that is already done redirects at once.
        listener = packRef.addSnapshotListener { snapshot, e ->
            if (e != null) {
                Log.e("Error", e.message!!)
                return@addSnapshotListener
            }

            if (snapshot != null) {
                // A missing status field, or one that is not a Long, gives null and the snapshot
                // is ignored.
                val status = snapshot["status"] as? Long
                if (status != null) {
                    Log.i("WorkingOnPhotosScreenMessage", status.toString())
                    // Status 3 or higher counts as done and opens the tab bar; lower values are
                    // only logged.
                    if (status >= 3) {
                        val intent = Intent(this, TabBarMainActivity::class.java)
                        intent.putExtra("START_TAB", "realisticAITab")
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun startCounter() {
        // Ticks every 60000 ms, and the minutes are floored by integer division: for example,
        // 2,640,000 ms left shows 44 minutes.
        countdownTimer = object : CountDownTimer(counter.toLong(), 60000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutes = millisUntilFinished / 60000
                counterText.text = "Estimated time: $minutes minutes"
            }

            // Left empty, so the last minutes text stays on screen after the countdown ends.
            override fun onFinish() {
            }
        }
        countdownTimer!!.start()
    }

    private fun startCounterShort() {
        // Same countdown as startCounter but over 15 minutes; here onFinish replaces the minutes
        // with the wrapping-up text.
        countdownTimer = object : CountDownTimer(counterShort.toLong(), 60000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutes = millisUntilFinished / 60000
                counterText.text = "Estimated time: $minutes minutes"
            }

            override fun onFinish() {
                // Update the TextView with the desired text when the countdown timer ends
                counterText.text = "Wrapping up..."
            }
        }
        countdownTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer and the listener so that neither can touch views or start activities
        // after this activity is destroyed.
        countdownTimer?.cancel()
        listener?.remove()
    }
}
