/*
 * Shows one generated image with its prompt text and lets the user copy the prompt, delete the
 * image, save it to the gallery, request a new generation with the same prompt, or dismiss a
 * rating card. onCreate binds views and reads the image URL, generation id and prompt from the
 * launching intent before setValues loads them, so that order must hold. A recreate tap first
 * counts the user's stored images in Firestore (skipped for premium users), then starts the
 * request through GenerateResultViewModel and moves to the waiting screen on success. Deletion
 * goes through the same view model with the current generation id, and both flows bracket their
 * work with the shared loader.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.result_screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen.GenerateWaitingScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore

import java.util.UUID

class GenerateResultScreen : BaseActivity() {

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult; a grant result with this code
         * retries the gallery save.
         */
        const val MY_WRITE_PERMISSION_REQUEST = 1
    }

    private lateinit var closeButton: ConstraintLayout
    private lateinit var img: ImageView
    private lateinit var recreateButton: ImageView
    private lateinit var copyButton: ImageView
    private lateinit var promptsText: TextView
    private lateinit var deleteButton: ConstraintLayout
    private lateinit var savePhotoButton: Button
    /**
     * Read from the intent in setViews; used by both the on-screen Glide load and the bitmap load
     * in saveImgToGallery.
     */
    var imgUrl = ""
    /**
     * Identifies the image for deletion and is passed to the waiting screen; generateTapped
     * replaces it only after a successful request.
     */
    var realisticGenerationId = ""
    var prompts = ""
    /**
     * Set from the Firestore document count in checkFreeGeneration, then raised by one per request
     * started; premium users skip the fetch, so for them it only counts taps made in this
     * activity.
     */
    var generationCount = 0

    private lateinit var rateUsView: CardView
    private lateinit var likeButton: ImageView
    private lateinit var unlikeButton: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_result_screen_layout)
        setViews()
        setValues()
        onClickListeners()
    }

    private fun setViews() {

        closeButton = findViewById(R.id.generateResultScreenBackButton)
        deleteButton = findViewById(R.id.generateResultScreenDeleteButton)
        img = findViewById(R.id.generateResultScreenMainImage)
        recreateButton = findViewById(R.id.generateResultRecreateButton)
        copyButton = findViewById(R.id.generateResultCopyButton)
        promptsText = findViewById(R.id.generateResultPromptsText)
        savePhotoButton = findViewById(R.id.generateResultNextButton)
        rateUsView = findViewById(R.id.generateResultScreenRateUsView)
        likeButton = findViewById(R.id.generateResultScreenLikeButton)
        unlikeButton = findViewById(R.id.generateResultScreenUnlikeButton)
        // Runs after rateUsView is bound, since checkForRating sets that view's visibility.
        checkForRating()
        // getStringExtra returns null for a missing key, and toString() on that null gives the
        // text "null" rather than throwing.
        imgUrl = intent.getStringExtra("GENERATE_RESULT_IMAGE_URL").toString()
        realisticGenerationId = intent.getStringExtra("REALISTIC_GENERATION_ID").toString()
        prompts = intent.getStringExtra("PROMPTS_TEXT").toString()
    }

    private fun setValues() {
        Glide.with(this)
            .load(imgUrl)
            .placeholder(R.drawable.placeholder)
            .priority(Priority.IMMEDIATE)
            .into(img)
        promptsText.text = prompts

    }

    private fun onClickListeners() {
        closeButton.setOnClickListener { navigateToMainActivity() }
        deleteButton.setOnClickListener { deleteImage() }
        copyButton.setOnClickListener { copyPromptsTapped() }
        recreateButton.setOnClickListener { generateTapped() }
        savePhotoButton.setOnClickListener { saveImgToGallery() }
        // The like path opens the Play review flow; both buttons hide the card only for this
        // screen, while the stored flag decides whether it shows next time.
        likeButton.setOnClickListener {
            askForRating()
            rateUsView.visibility = View.GONE
        }
        unlikeButton.setOnClickListener {
            rateUsView.visibility = View.GONE
        }

    }

    /**
     * Back goes through the same route as the close button, replacing the task with the main tab
     * screen instead of popping this activity.
     */
    override fun onBackPressed() {
        navigateToMainActivity()
    }


    private fun generateAgain() {
        showLoader()
        realisticGenerationId = UUID.randomUUID().toString()
        val viewModel = ViewModelProvider(this).get(GenerateResultViewModel::class.java)
        viewModel.startGenerateRequest(realisticGenerationId, prompts)
        viewModel.generateRequestStatus.observe(this) { status ->
            when (status) {
                RequestStatus.SUCCESS -> navigateToWaitingScreen()
                RequestStatus.FAILED -> showFailureMessage()
                else -> {}
            }
        }
    }

    /**
     * The loader shown here is hidden by whichever branch ends the flow: the capacity toast, the
     * payment screen, navigateToWaitingScreen or showFailureMessage.
     */
    private fun generateTapped() {
        showLoader()
        try {
            checkFreeGeneration { canRequest ->
                if (canRequest) {
                    // Worked case: a non-premium user with 2 stored images and a free usage of 3
                    // passes the free check, since 3 - 2 = 1 > 0, and is then compared here with
                    // the max usage.
                    if (generationCount > Globals.realisticImageMaxUsage) {
                        hideLoader()
                        Toast.makeText(
                            this,
                            "We regret to inform you that our servers are currently experiencing high traffic and are running at full capacity",
                            Toast.LENGTH_LONG
                        ).show()
                        // Returns from the lambda only, so no request starts and generationCount
                        // is not raised.
                        return@checkFreeGeneration
                    }

                    val generatePrompts = prompts
                    // A fresh id for each request. It replaces realisticGenerationId, which the
                    // waiting screen receives, once the request succeeds; after a failed request a
                    // delete still targets the image shown.
                    val newGenerationId = UUID.randomUUID().toString()

                    // ViewModelProvider returns the same instance for this activity, so the
                    // previous tap's observer is removed before this tap's is added.
                    val viewModel = ViewModelProvider(this).get(GenerateResultViewModel::class.java)
                    viewModel.generateRequestStatus.removeObservers(this)
                    viewModel.startGenerateRequest(newGenerationId, generatePrompts)
                    viewModel.generateRequestStatus.observe(this) { status ->
                        when (status) {
                            RequestStatus.SUCCESS -> {
                                realisticGenerationId = newGenerationId
                                navigateToWaitingScreen()
                            }
                            RequestStatus.FAILED -> showFailureMessage()
                            else -> {}
                        }
                    }
                    // Runs as soon as the request is started, not when it succeeds, so a failed
                    // request still counts toward the max usage check on the next tap.
                    generationCount += 1

                } else {
                    hideLoader()
                    // Reached when the free quota is used up, including when the Firestore read
                    // failed and free usage is not above zero.
                    val intent = Intent(this, PaymentScreen::class.java)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            // The try covers only the synchronous setup; exceptions thrown later inside the
            // Firestore or LiveData callbacks are not caught here.
            FirebaseCrashlytics.getInstance().log("generateTapped" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * Calls completion once with whether a new request is allowed; premium users get true at once
     * without a network read.
     */
    private fun checkFreeGeneration(completion: (Boolean) -> Unit) {
        if (Constants.isPremium) {
            completion(true)
            return
        }

        // With no signed-in user the function returns without calling completion.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val uid = user.uid ?: return
        val db = FirebaseFirestore.getInstance()

        // Every document in this per-user subcollection is counted as one past generation.
        db.collection("userRealisticImages/$uid/realisticImages")
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val documents = task.result
                    // A null result is treated as zero documents.
                    generationCount = documents?.size() ?: 0
                    documents?.size()
                    val realisticImageFreeUsage = Globals.realisticImageFreeUsage
                    Log.d("ASDQWE", generationCount.toString())
                    // Allowed only while free usage is strictly above the count: with a free usage
                    // of 3, counts 0 to 2 pass and 3 or more go to the payment screen.
                    completion(realisticImageFreeUsage - generationCount > 0)
                } else {
                    val error = task.exception
                    println("Error when fetching realisticImage: ${error?.localizedMessage}")
                    error?.let {
                        FirebaseCrashlytics.getInstance().log("uploadImageToFirestore" + it.message)
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                    // On a failed read the count resets to zero, so the decision depends only on
                    // whether the free usage is above zero.
                    generationCount = 0
                    val realisticImageFreeUsage = Globals.realisticImageFreeUsage
                    completion(realisticImageFreeUsage - generationCount > 0)
                }
            }.addOnFailureListener {
                FirebaseCrashlytics.getInstance().log("checkFreeGeneration" + it.message)
                FirebaseCrashlytics.getInstance().recordException(it)
            }
    }

    /**
     * Ends a failed generation request by clearing the loader, so the user can tap recreate again.
     */
    private fun showFailureMessage() {
        hideLoader()
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
    }

    /**
     * Copies the text shown in promptsText, which setValues filled from the intent's prompt.
     */
    private fun copyPromptsTapped() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", promptsText.text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Passes the id of the request that just succeeded, because generateTapped assigns
     * realisticGenerationId before calling this.
     */
    private fun navigateToWaitingScreen() {
        hideLoader()
        val intent = Intent(this, GenerateWaitingScreen::class.java)
        intent.putExtra("REALISTIC_GENERATION_ID", realisticGenerationId)
        intent.putExtra("PROMPTS_TEXT", prompts)
        startActivity(intent)
    }

    private fun navigateToMainActivity() {
        hideLoader()
        val intent = Intent(this, TabBarMainActivity::class.java)
        intent.putExtra("START_TAB", "generateTab")
        // CLEAR_TASK with NEW_TASK drops this screen and everything below it, so back from the
        // main screen cannot return here.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


    /**
     * Needs a signed-in user; otherwise it hides the loader and shows a toast without calling the
     * view model.
     */
    private fun deleteImage() {
        showLoader()
        val user = FirebaseAuth.getInstance().currentUser
        val uid = user?.uid

        if (uid != null) {
            val viewModel = ViewModelProvider(this).get(GenerateResultViewModel::class.java)
            viewModel.deleteGeneratedImage(uid, realisticGenerationId)
            // Any status other than SUCCESS or FAILED also hides the loader, so the screen is
            // never left blocked.
            viewModel.deleteRequestStatus.observe(this) { status ->
                when (status) {
                    RequestStatus.SUCCESS -> {
                        hideLoader()
                        navigateToMainActivity()
                    }
                    RequestStatus.FAILED -> {
                        hideLoader()
                        Toast.makeText(
                            this,
                            "Failed to delete image",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        hideLoader()
                    }
                }
            }
        } else {
            hideLoader()
            Toast.makeText(
                this,
                "User not logged in",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only the write-permission request code is handled; other codes fall through to the
     * superclass call alone.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_WRITE_PERMISSION_REQUEST -> {

                // An empty grantResults array counts as denied, so the index is never read on a
                // cancelled request.
                val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (permissionGranted) {
                    saveImgToGallery()
                } else {
                    Toast.makeText(
                        this, "Permission denied to write to storage",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Loads the full bitmap from imgUrl again rather than reading the ImageView, then writes it on
     * Glide's ready callback.
     */
    private fun saveImgToGallery() {
        Glide.with(this)
            .asBitmap()
            .load(imgUrl)
            .into(object : CustomTarget<Bitmap>() {
                // A failed load never reaches this callback, so neither toast appears in that
                // case.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val savedUri = saveImage(resource)
                    if (savedUri != null) {
                        Toast.makeText(
                            this@GenerateResultScreen,
                            "Image Saved to Gallery",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@GenerateResultScreen, "Error saving image", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Nothing holds the bitmap after saving, so there is nothing to release when Glide
                // clears the load.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Returns the new MediaStore row's Uri, or null when the insert fails.
     */
    private fun saveImage(bitmap: Bitmap): Uri? {
        var imageUri: Uri? = null

        val resolver = contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "image_name.jpeg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // DATE_ADDED is stored in seconds, hence the division of epoch milliseconds by 1000.
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }

        // The insert creates the gallery entry first; the JPEG bytes are written into it
        // afterwards through an output stream.
        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        imageUri?.let {
            // use closes the stream even if compress throws; quality 100 is the highest JPEG
            // setting.
            resolver.openOutputStream(it).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
        }
        return imageUri
    }

    /**
     * The flag is set to true only after the review flow finishes, so checkForRating hides the
     * card on later visits.
     */
    private fun askForRating() {
        getMySharedPrefences().getBoolean("isUserRatedApp", false)
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                // launchReviewFlow completes whether or not the user actually left a review, so
                // completion alone sets the rated flag.
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    Globals.isHelpUsGrowOpen = true
                    getMySharedPrefences().edit().putBoolean("isUserRatedApp", true).apply()
                }
            } else {
                Toast.makeText(this, "Thank you for your review", Toast.LENGTH_SHORT).show()
                getMySharedPrefences().edit().putBoolean("isUserRatedApp", false).apply()
            }
        }
    }

    /**
     * Defaults to showing the card when the flag has never been written.
     */
    fun checkForRating() {
        val isUserRated = getMySharedPrefences().getBoolean("isUserRatedApp", false)
        Log.d("isUserRated12345", "$isUserRated")
        if (isUserRated) {
            rateUsView.visibility = View.GONE
        } else {
            rateUsView.visibility = View.VISIBLE
        }
    }


    /**
     * Goes through the shared AIHeadshotLoader instance, so any hideLoader call clears it
     * whichever flow showed it.
     */
    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

}
