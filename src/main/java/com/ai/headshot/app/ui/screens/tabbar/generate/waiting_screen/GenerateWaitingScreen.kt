/*
 * Shows a looping loader video while a realistic image generation is pending, then swaps to a
 * ready panel once Firestore reports a result image URL for it. onCreate binds views and reads the
 * intent extras in setViews, shows the loading panel, and, given an id, attaches a snapshot
 * listener to that user's generation document. The listener stores resultImgUrl and flips the
 * panels, and its registration is kept in snapshot until onDestroy removes it. The buttons open
 * the payment screen or the result screen, which receives the URL, id and prompts. Back press
 * restarts the tab activity on the generate tab.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tabbar.generate.result_screen.GenerateResultScreen
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class GenerateWaitingScreen : AppCompatActivity() {

    private lateinit var loader: ImageView
    private lateinit var counterText: TextView
    private lateinit var loadingView: ConstraintLayout
    private lateinit var readyView: ConstraintLayout
    private lateinit var nextButton: Button
    private lateinit var showResultButton: Button

    var realisticGenerationId: String = ""
    var snapshot: ListenerRegistration? = null
    var resultImgUrl: String = ""

    private lateinit var videoView: VideoView
    private lateinit var freeGenerationText: TextView

    var generationCount: Int = 0
    var promptsText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_waiting_screen_layout)
        setViews()
        showLoadingView()

        // setViews must run first because it fills realisticGenerationId from the intent; with an
        // empty id no listener is attached and the loading panel stays up.
        if (realisticGenerationId.isNotEmpty()) {
            monitorGenerateResult(realisticGenerationId)
        }

        onClickListener()
    }

    override fun onStart() {
        super.onStart()
        // Both onStart and onResume restart the video, so the loop resumes after onPause has
        // paused it.
        videoView.start()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops further snapshot callbacks once the activity is gone.
        snapshot?.remove()
    }

    private fun setViews() {
        loadingView = findViewById(R.id.generateWaitingScreenLoadingView)
        readyView = findViewById(R.id.generateWaitingScreenReadyView)
        loader = findViewById(R.id.generateWaitingScreenProgressBar)
        counterText = findViewById(R.id.generateWaitingScreenEmptyStateCounterText)
        nextButton = findViewById(R.id.generateWaitingScreenNextButton)
        showResultButton = findViewById(R.id.generateWaitingScreenReadyTakeALookButton)
        videoView = findViewById(R.id.generateWaitingYellowLoader)
        freeGenerationText = findViewById(R.id.generateWaitingScreenFreeGenerationText)

        realisticGenerationId = intent.getStringExtra("REALISTIC_GENERATION_ID").toString()
        promptsText = intent.getStringExtra("PROMPTS_TEXT").toString()

        generationCount = intent.getIntExtra("GENERATION_COUNT", 0);

        if(!Constants.isPremium){
            // This branch uses a fixed limit of 2, unlike calculateFreeLimit, which reads
            // Globals.photoshootFreeUsage; with a count of 0 the label reads "2 Free Generation
            // Left", and with 1 it reads "1 Free Generation Left".
            val freeGenerationLeft = 2 - generationCount
            val firstRowText = "$freeGenerationLeft Free Generation Left"
            freeGenerationText.text = firstRowText
            nextButton.visibility = View.VISIBLE
        } else {
            freeGenerationText.text = ""
            nextButton.visibility = View.INVISIBLE
        }

        startAnimation()
    }

    private fun onClickListener() {
        nextButton.setOnClickListener {
            navigateToPayScreen()
        }
        showResultButton.setOnClickListener {
            navigateToResultScreen()
        }
    }

    override fun onBackPressed() {
        navigateToMainActivity()
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this@GenerateWaitingScreen, TabBarMainActivity::class.java)
        intent.putExtra("START_TAB", "generateTab")
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so the tab activity
        // becomes the new root and back no longer returns here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun navigateToPayScreen() {
        val intent = Intent(this@GenerateWaitingScreen, PaymentScreen::class.java)
        startActivity(intent)
    }

    private fun navigateToResultScreen() {
        val intent = Intent(this@GenerateWaitingScreen, GenerateResultScreen::class.java)
        // resultImgUrl stays empty until the snapshot listener has stored a non-blank URL.
        intent.putExtra("GENERATE_RESULT_IMAGE_URL", resultImgUrl)
        intent.putExtra("REALISTIC_GENERATION_ID", realisticGenerationId)
        intent.putExtra("PROMPTS_TEXT", promptsText)
        startActivity(intent)
    }

    private fun startAnimation() {
        // The android.resource scheme addresses the raw video by its resource id within this
        // package.
        val videoUri = Uri.parse("android.resource://$packageName/${R.raw.massive_yellow_loader}")
        videoView.setVideoURI(videoUri)
        videoView.start()

        // Restarting on completion and setting isLooping once prepared both keep the video playing
        // in a loop.
        videoView.setOnCompletionListener {
            videoView.start()
        }

        videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true  // This will make the video loop
        }
    }

    private fun monitorGenerateResult(id: String) {
        try {
            val auth = FirebaseAuth.getInstance()
            val db = FirebaseFirestore.getInstance()
            // With no signed-in user the method returns before any listener is registered, so the
            // screen never leaves the loading state.
            val currentUser = auth.currentUser ?: return
            val userId = currentUser.uid
            val userPhotoShootResultPath = "userRealisticImages/${userId}/realisticImages"

            // The returned registration is kept in snapshot until onDestroy removes it. Firestore
            // calls the listener once with the current document and again on every change.
            snapshot = db.collection(userPhotoShootResultPath)
                .document(id)
                .addSnapshotListener { document, e ->
                    if (e != null) {
                        // On a listen error the callback logs and returns without changing the
                        // views, so the loading panel stays visible.
                        FirebaseCrashlytics.getInstance()
                            .log("monitorRealisticImagesResultErr" + e.message)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.w(ContentValues.TAG, "Listen failed.", e)
                        return@addSnapshotListener
                    }

                    if (document != null && document.exists()) {
                        val imageUrl = document.getString("resultImageUrl")
                        // A missing or blank URL means the result is not ready; the listener keeps
                        // waiting, and each later change carrying a URL stores it again and
                        // reshows the ready panel.
                        if (imageUrl != null && imageUrl.isNotBlank()) {
                            resultImgUrl = imageUrl
                            showResultView()
                        }
                    }
                }
        } catch (e: Exception) {
            // This catch covers exceptions thrown while building the query or registering the
            // listener, not errors delivered to the callback.
            FirebaseCrashlytics.getInstance().log("monitorRealisticImagesResult" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun showLoadingView() {
        loadingView.visibility = View.VISIBLE
        readyView.visibility = View.GONE
    }

    private fun showResultView() {
        loadingView.visibility = View.GONE
        readyView.visibility = View.VISIBLE
    }

    /**
     * A premium user gets an empty label; otherwise the Globals limit minus generationCount is
     * shown, e.g. a limit of 3 and a count of 1 give "2 Free generation left", while 0 or less
     * gives an empty label.
     */
    private fun calculateFreeLimit(freeGenerationLabel: TextView) {

        if (Constants.isPremium) {
            freeGenerationLabel.text = ""
            return
        }

        val photoshootFreeUsage = Globals.photoshootFreeUsage
        val leftGeneration = photoshootFreeUsage - generationCount
        freeGenerationLabel.text = if (leftGeneration <= 0) {
            ""
        } else {
            "$leftGeneration Free generation left"
        }
    }

    /**
     * A premium user gets true at once. With no signed-in user the method returns without ever
     * calling completion; otherwise it counts the user's generation documents and reports whether
     * any free ones remain.
     */
    private fun checkFreeGeneration(completion: (Boolean) -> Unit) {
        // Check if the user is premium
        if (Constants.isPremium) {
            completion(true)
            return
        }

        // Get current user ID from Firebase Authentication
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser ?: return

        val userId = currentUser.uid

        // Firestore reference to the photoshoot collection
        val db = FirebaseFirestore.getInstance()
        val userPhotoShootResultPath = "userRealisticImages/$userId/realisticImages"

        // Fetch all generation results for the user
        db.collection(userPhotoShootResultPath)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Count the number of fetched generations
                    generationCount = task.result?.size() ?: 0
                    // generationCount is overwritten with the fetched document count, which
                    // calculateFreeLimit later reads.
                    val photoshootFreeUsage = Globals.photoshootFreeUsage
                    // Check if the number of generations is less than the free usage limit
                    val leftGeneration = photoshootFreeUsage - generationCount
                    // For example, a limit of 2 with 2 documents leaves 0, so completion receives
                    // false.
                    completion(leftGeneration > 0)
                } else {
                    // Print error if fetching generations fails
                    println("Error when fetching photoshoot: ${task.exception?.localizedMessage}")
                    task.exception?.let {
                        FirebaseCrashlytics.getInstance().log("uploadImageToFirestore" + task.exception!!.message)
                        FirebaseCrashlytics.getInstance().recordException(task.exception!!)
                    }
                    // A failed fetch is counted as zero generations, so completion reports true
                    // whenever the free limit is positive.
                    generationCount = 0
                    val photoshootFreeUsage = Globals.photoshootFreeUsage
                    // Check if the number of generations is less than the free usage limit
                    val leftGeneration = photoshootFreeUsage - generationCount
                    completion(leftGeneration > 0)
                }
            }
            .addOnFailureListener {
                // The complete listener above also runs on failure and has already called
                // completion, so this listener only logs.
                FirebaseCrashlytics.getInstance().log("checkFreeGeneration" + it.message)
                FirebaseCrashlytics.getInstance().recordException(it)
            }
    }

    private fun updateFreeGenerationText() {
        // The boolean is ignored; the callback only redraws the label from the generationCount
        // that checkFreeGeneration has just refreshed.
        checkFreeGeneration { _ ->
            calculateFreeLimit(freeGenerationText)
        }
    }


}
