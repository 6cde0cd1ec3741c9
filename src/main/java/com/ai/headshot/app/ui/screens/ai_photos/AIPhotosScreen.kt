/*
 * Shows the AI photos entry screen and sends its taps on to other screens. onCreate sets the
 * layout, binds every lateinit view in setViews and only then attaches listeners, because the
 * handlers and the two state methods read those fields. The try-now card and the next button both
 * open ChooseCorrectPhotosScreen, the settings icon opens the tab bar activity, and the history
 * icon opens HistoryScreen. showLoadingState and normalState switch between a spinning progress
 * overlay and the regular content.
 */
package com.ai.headshot.app.ui.screens.ai_photos

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.history.history_models.HistoryScreen
import com.ai.headshot.app.ui.screens.settings.SettingsScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tips.ChooseCorrectPhotosScreen

class AIPhotosScreen : AppCompatActivity() {
    private lateinit var settingsButton: ImageView
    private lateinit var historyButton: ImageView
    private lateinit var tryNowButton: CardView
    private lateinit var nextButton: Button

    private lateinit var loadingStateView: ConstraintLayout
    private lateinit var progressBar: ImageView
    private lateinit var bgImage: ImageView
    private lateinit var titleText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_photos_screen_layout)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // This must run before onClickListeners, since reading a lateinit field that is not yet
        // set throws UninitializedPropertyAccessException.
        setViews()
        onClickListeners()
    }

    private fun setViews() {
        settingsButton = findViewById(R.id.aiPhotosScreenSettingsButton)
        historyButton = findViewById(R.id.aiPhotosScreenHistoryButton)
        tryNowButton = findViewById(R.id.aiPhotosScreenTryNowButton)
        nextButton = findViewById(R.id.aiPhotosScreenNextButton)

        loadingStateView = findViewById(R.id.loadingStateView)
        progressBar = findViewById(R.id.progressBar)
        bgImage = findViewById(R.id.AIScreenBgImage)
        titleText = findViewById(R.id.aiPhotosScreenTitleText)
    }

    /**
     * Swaps the regular content for the loading overlay, while the next button keeps its
     * visibility in both states.
     */
    private fun showLoadingState() {
        loadingStateView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        bgImage.visibility = View.GONE
        titleText.visibility = View.GONE
        tryNowButton.visibility = View.GONE
        // The animation is loaded again on each call, so a repeated call restarts the spin with a
        // new instance.
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.spin_animation)
        progressBar.startAnimation(animation)
    }

    /**
     * Reverses each visibility change from showLoadingState, but the spin animation started there is
     * not cleared.
     */
    private fun normalState(){
        loadingStateView.visibility = View.GONE
        progressBar.visibility = View.GONE
        bgImage.visibility = View.VISIBLE
        titleText.visibility = View.VISIBLE
        tryNowButton.visibility = View.VISIBLE
    }

    private fun onClickListeners() {
        // Each listener starts a new activity without finishing this one, so pressing back returns
        // to this screen.
        settingsButton.setOnClickListener {
            startActivity(Intent(this, TabBarMainActivity::class.java))
        }
        historyButton.setOnClickListener {
            historyTapped()
        }
        // The card and the next button share one destination, so either tap opens
        // ChooseCorrectPhotosScreen.
        tryNowButton.setOnClickListener {
            goToUploadPhotosTapped()
        }
        nextButton.setOnClickListener {
            goToUploadPhotosTapped()
        }
    }

    private fun settingsTapped() {
        startActivity(Intent(this, SettingsScreen::class.java))
    }

    private fun historyTapped() {
        startActivity(Intent(this, HistoryScreen::class.java))
    }

    private fun goToUploadPhotosTapped() {
        startActivity(Intent(this, ChooseCorrectPhotosScreen::class.java))
    }

}
