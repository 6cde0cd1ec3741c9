/*
 * Runs the photoshoot generation screen: the user picks a style category, sends the selected photo
 * off for generation, waits while a Firestore document is watched for a result image URL, and then
 * views, compares or saves that result. The screen moves between three states (generate, loading,
 * result), each set by one show method that toggles the same views, the countdown timer and the
 * list overlay. Results are cached in generatedResults under the id of localSelectedCategory, and
 * that map is read by the result view, compare, download and the fade loop. A generation request
 * sets createdPhotoshootId before the view model reports success, and only then does the Firestore
 * listener start on that document id.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ContentValues
import android.content.ContentValues.TAG
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.adapter.PhotoshootGenerateAdapter
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity that keeps all state for one generation session in its own fields; the generate,
 * loading and result layouts are overlaid in one layout and switched only through visibility.
 */
class PhotoshootGenerateScreen : BaseActivity() {

    private lateinit var viewModel: PhotoshootGenerateViewModel
    private lateinit var adapter: PhotoshootGenerateAdapter

    private lateinit var img: ImageView
    private lateinit var recycler: RecyclerView
    private lateinit var freeGenerationText: TextView
    private lateinit var generateButton: CardView

    private lateinit var loadingView: ConstraintLayout
    private lateinit var loaderImg: ImageView
    private lateinit var loaderText: TextView

    private lateinit var resultsView: ConstraintLayout
    private lateinit var compareButton: ImageView
    lateinit var downloadButton: ImageView
    private lateinit var retryButton: CardView
    private lateinit var closeButton: ImageView

    private lateinit var translucentView: View

    val CHANNEL_ID = "channel_id_test_01"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photoshoot_generate_screen_layout)

        // Seeds the working category from the shared holder so the cache key and preview image are
        // defined before the user taps any list item.
        localSelectedCategory = PhotoshootDataHolder.selectedCategory
        viewModel = ViewModelProvider(this)[PhotoshootGenerateViewModel::class.java]

        // setViews must run first because every later call reads the lateinit views, and setupRV
        // must run before any show method because those touch the adapter.
        setViews()
        viewModel.getCategories()
        setupRV()
        setImage()
        onClickListeners()
        updateFreeGenerationText()
        checkIfUserRated()
    }

    private fun setViews() {
        img = findViewById(R.id.photoshootGenerateSelectedImage)
        recycler = findViewById(R.id.photoshootGenerateRecyclerView)
        freeGenerationText = findViewById(R.id.freeGenerationText)
        generateButton = findViewById(R.id.generateButton)

        loadingView = findViewById(R.id.photoshootGenerateScreenLoadingView)
        loaderImg = findViewById(R.id.photoshootGenerateLoaderImg)
        loaderText = findViewById(R.id.photoshootGenerateLoaderText)

        resultsView = findViewById(R.id.photoshootGenerateScreenResultView)
        compareButton = findViewById(R.id.photoshootGenerateScreenResultCompareButton)
        downloadButton = findViewById(R.id.photoshootGenerateScreenResultDownloadIcon)
        retryButton = findViewById(R.id.photoshootGenerateScreenResultRetryButton)

        closeButton = findViewById(R.id.photoshootGenerateCloseButton)
        translucentView = findViewById(R.id.translucentView)
    }

    /**
     * Maps a category id to the URL of its generated image; an entry is removed when that category
     * is regenerated, so its presence means a finished result.
     */
    var allPhotoshoots: MutableList<Category> = mutableListOf()
    var generatedResults: MutableMap<String, String> = mutableMapOf()
    var selectedPhotoshoot: Category? = null
    /**
     * Id of the Firestore document for the latest request; it is a fresh random UUID on each
     * generation and is empty until the first one.
     */
    var createdPhotoshootId: String = ""
    var localSelectedCategory: Category? = null
    private fun setupRV() {
        try {
            // Tapping a category switches state from the cache alone: a category with a stored URL
            // shows its result, any other shows the generate view, without any network call.
            adapter = PhotoshootGenerateAdapter { category ->
                localSelectedCategory = category
                // Check if already generated
                if (generatedResults.containsKey(category.id)) {
                    showResultView()
                } else {
                    showGenerateView()
                }
            }
            recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recycler.adapter = adapter

            // Observe all photoshoots
            viewModel.allCategories.observe(this) { categories ->
                adapter.setCategories(categories)
                // Find index of selected category and scroll to that position
                val index: Int = categories.indexOfFirst { it.id == PhotoshootDataHolder.selectedCategory?.id }
                // indexOfFirst gives -1 when no category id matches the holder's selection,
                // including when the holder has none, so the list then stays at its start.
                if (index != -1) {
                    recycler.scrollToPosition(index)
                }
            }

            // SUCCESS begins watching the document whose id was set in startGenerating; FAILED
            // returns to the generate view; any other status leaves the loading state as it is.
            viewModel.photoshootRequestStatus.observe(this) { status ->
                if (status == RequestStatus.SUCCESS) {
                    // Start monitoring Firestore for result
                    monitorPhotoshootResult(createdPhotoshootId)
                } else if (status == RequestStatus.FAILED) {
                    showGenerateView()
                }
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("setupRV" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Shows the holder's category preview at start; with no category selected the image view keeps
     * whatever the layout gives it.
     */
    private fun setImage() {
        try {
            // Load initial image
            val selectedCategory = PhotoshootDataHolder.selectedCategory
            if (selectedCategory != null) {
                Glide.with(this).load(selectedCategory.imageUrl)
                    .placeholder(R.drawable.placeholder).priority(Priority.IMMEDIATE).into(img)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("setImage" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun startAnimation() {
        // Start spinning animation for loader image
        val animation = AnimationUtils.loadAnimation(this, R.anim.spin_animation)
        loaderImg.startAnimation(animation)
    }

    var isUserRated = false
    private var originalImageUri: Uri? = null
    var generationCount = 0
    var snapshot: ListenerRegistration? = null
    var countdownTimer: Timer? = null
    var counter: Int = 45

    /**
     * Returns to the idle state: previews the current category, stops the countdown, resets the
     * fade alpha and removes the overlay from the list.
     */
    private fun showGenerateView() {
        // Show "Generate" view state
        Glide.with(img.context) // Safely get the Context from the View
            .load(localSelectedCategory?.imageUrl ?: "") // Use an empty string if imageUrl is null
            .placeholder(R.drawable.placeholder) // Set your placeholder drawable
            .priority(Priority.IMMEDIATE) // Define loading priority
            .into(img)
        adapter.notifyDataSetChanged()
        countdownTimer?.cancel()
        generateButton.visibility = View.VISIBLE
        generateButton.isEnabled = true
        loadingView.visibility = View.GONE
        resultsView.visibility = View.GONE
        img.alpha = 1f

        enableRecyclerView()
    }

    /**
     * Loading state: the generate button is hidden and disabled so it cannot be tapped twice, and
     * the overlay covers the list while the request runs.
     */
    private fun showLoadingView() {
        // Show "Loading" view state
        generateButton.visibility = View.INVISIBLE
        generateButton.isEnabled = false
        loadingView.visibility = View.VISIBLE
        resultsView.visibility = View.GONE
        // Start animations or loading indicators here
        startAnimation()
        startFadingAnimation()
        disableRecyclerView()
    }

    /**
     * Shows the cached URL for the current category; the download button is re-enabled here
     * because a successful save disables it.
     */
    private fun showResultView() {
        // Enable the download button
        downloadButton.isEnabled = true
        Glide.with(this)
            .load(generatedResults[localSelectedCategory?.id ?: ""])
            .placeholder(R.drawable.placeholder)
            .priority(Priority.IMMEDIATE)
            .into(img)

        countdownTimer?.cancel()
        img.alpha = 1f
        generateButton.visibility = View.INVISIBLE
        generateButton.isEnabled = false
        loadingView.visibility = View.GONE
        resultsView.visibility = View.VISIBLE
        img.alpha = 1f

        enableRecyclerView()
    }

    fun disableRecyclerView() {
        // Show the translucent overlay over the RecyclerView
        translucentView.visibility = View.VISIBLE
    }

    fun enableRecyclerView() {
        // Hide the translucent overlay over the RecyclerView
        translucentView.visibility = View.GONE
    }

    /**
     * checkFreeGeneration answers at once for premium users, so their path runs inside this try;
     * otherwise the callback runs later from the Firestore completion listener, outside it.
     * Example with photoshootFreeUsage 3 and 2 stored photoshoots: 3 - 2 > 0 is free, generation
     * starts, generationCount becomes 3 and the label turns empty.
     */
    private fun generateTapped() {
        try {
            // Logic to handle generate button tap
            checkFreeGeneration { isFree ->
                if (isFree) {
                    // Checked against the count just fetched (or left unchanged for premium)
                    // before it is incremented for this request.
                    if (generationCount > Globals.photoshootMaxUsage) {
                        Toast.makeText(
                            this,
                            "We regret to inform you that our servers are currently experiencing high traffic and are running at full capacity",
                            Toast.LENGTH_LONG
                        ).show()
                        return@checkFreeGeneration
                    }
                    startGenerating()
                    // Incremented locally so the label reflects this request without fetching the
                    // collection again.
                    generationCount += 1
                    calculateFreeLimit(freeGenerationText)
                } else {
                    // If not free, show premium view
                    openPremiumView()
                }
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("generateTapped" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun openPremiumView() {
        val intent = Intent(this, PaymentScreen::class.java)
        startActivity(intent)
    }

    /**
     * Dropping the old URL first matters: the fade loop and the Firestore listener decide the
     * result is ready by that key existing.
     */
    private fun startGenerating() {
        // Clear the previous result and show loading
        generatedResults.remove(localSelectedCategory?.id ?: "")
        showLoadingView()

        startCountdown()

        createdPhotoshootId = UUID.randomUUID().toString()

        val selectedImageUri = PhotoshootDataHolder.selectedImageUri
        // Decodes the full selected photo from the content resolver on the calling thread before
        // it is handed to the view model.
        val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)

        // The request uses the holder's category and requires it to be non-null, while results are
        // stored under localSelectedCategory.
        val category: Category = PhotoshootDataHolder.selectedCategory!!
        viewModel.startPhotoshootRequest(createdPhotoshootId, bitmap, category)

        Glide.with(this).load(selectedImageUri).placeholder(R.drawable.placeholder)
            .priority(Priority.IMMEDIATE).into(img)
    }


    private fun onClickListeners() {
        generateButton.setOnClickListener {
            generateTapped()
        }

        retryButton.setOnClickListener {
            generateTapped()
        }

        downloadButton.setOnClickListener {
            val url = generatedResults[localSelectedCategory?.id ?: ""]

            downloadTapped(url ?: "")
        }

        // Not a click handler: compareTapped installs a touch listener that reacts to press and
        // release.
        compareTapped()

        closeButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Ticks every 1000 ms on a Timer thread, first at 0 ms, and posts each update to the UI thread
     * because views may only change there. The first tick shows 44; after 45 ticks the counter
     * reaches 0, the text becomes "Wrapping up..." and the timer cancels itself.
     */
    private fun startCountdown() {
        // Start a countdown and update the loader text
        counter = 45
        countdownTimer = Timer()
        countdownTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    counter--
                    if (counter > 0) {
                        loaderText.text = "$counter seconds remaining..."
                    } else {
                        loaderText.text = "Wrapping up..."
                        countdownTimer?.cancel()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Watches userPhotoshoots/{uid}/photoshoots/{photoshootId}; with no signed-in user it returns
     * at once, so the screen stays in the loading state.
     */
    private fun monitorPhotoshootResult(photoshootId: String) {
        try {
            val userId = FirebaseAuth.getInstance().currentUser?.uid ?: return
            val db = FirebaseFirestore.getInstance()
            val docRef =
                db.collection("userPhotoshoots/$userId/photoshoots")
                    .document(photoshootId)

            // Listen for real-time updates on the document, in place of an earlier one
            snapshot?.remove()
            // The listener stays registered after a result arrives, so every later update with a
            // non-blank URL stores it again and reshows the result view.
            snapshot =
                docRef.addSnapshotListener { snapshot: DocumentSnapshot?, e: FirebaseFirestoreException? ->
                    if (e != null) {
                        FirebaseCrashlytics.getInstance()
                            .log("monitorPhotoshootResultErr" + e.message.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.w(TAG, "Listen failed.", e)
                        // A listener error leaves the loading state and restores the generate
                        // view.
                        showGenerateView()
                        return@addSnapshotListener
                    }

                    if (snapshot != null && snapshot.exists()) {
                        // Check if "resultImageUrl" exists in the document
                        val resultImageUrl = snapshot.getString("resultImageUrl")

                        // If "resultImageUrl" is not null or empty, store it and show the result
                        if (!resultImageUrl.isNullOrBlank()) {
                            // The URL is stored under the category selected when the update
                            // arrives; the list overlay shown while loading is what keeps that the
                            // same category that was requested.
                            generatedResults[localSelectedCategory?.id ?: ""] = resultImageUrl
                            showResultView()
                        }
                    }
                }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("monitorPhotoshootResult" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * One cycle fades 0.5 to 1 over 1500 ms and back over 1500 ms, 3 seconds in all. It repeats
     * only while the activity is alive, the loading view is visible and no result is cached for
     * the current category; when any of these fails, the image is left fully opaque.
     */
    private fun startFadingAnimation() {
        img.alpha = 0.5f // Start half transparent
        val fadeIn = ObjectAnimator.ofFloat(img, "alpha", 0.5f, 1f)
        fadeIn.duration = 1500
        val fadeOut = ObjectAnimator.ofFloat(img, "alpha", 1f, 0.5f)
        fadeOut.duration = 1500

        val animatorSet = AnimatorSet()
        animatorSet.play(fadeIn).before(fadeOut)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Restart the animation while the open screen still waits for a result
                if (!isDestroyed && loadingView.visibility == View.VISIBLE && !generatedResults.keys.contains(localSelectedCategory?.id ?: "")) {
                    startFadingAnimation()
                } else {
                    // Make image fully visible
                    img.alpha = 1f
                }
            }
        })
        animatorSet.start()
    }

    /**
     * Reads the stored flag once at creation; askForRating writes the flag but does not update
     * isUserRated.
     */
    private fun checkIfUserRated() {
        // Check if the user has already rated the app
        isUserRated = getMySharedPrefences().getBoolean("isUserRatedApp", false)
    }

    /**
     * Requests in-app review info from Play and launches the flow when it succeeds. When the flow
     * completes, the flag is stored as true and Globals.isHelpUsGrowOpen is set, whatever the user
     * did in the dialog. When the request fails, the flag is stored as false, so the next save
     * asks again.
     */
    private fun askForRating() {
        if (!isUserRated) {
            // Request the in-app review flow
            val reviewManager = ReviewManagerFactory.create(this)
            val requestFlow = reviewManager.requestReviewFlow()

            requestFlow.addOnCompleteListener { task: Task<ReviewInfo?> ->
                if (task.isSuccessful) {
                    // Get the reviewInfo object
                    val reviewInfo = task.result
                    val flow: Task<Void?> =
                        reviewManager.launchReviewFlow(
                            this,
                            reviewInfo
                        )
                    flow.addOnCompleteListener {
                        Globals.isHelpUsGrowOpen = true
                        getMySharedPrefences().edit().putBoolean("isUserRatedApp", true).apply()
                    }
                } else {
                    getMySharedPrefences().edit().putBoolean("isUserRatedApp", false).apply()
                }
            }
        } else {
            Toast.makeText(this, "You already rated.", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Runs on an IO coroutine because Glide's submit().get() blocks until the bitmap is loaded. An
     * empty URL, used when no result is cached, makes the load fail and ends in the error toast.
     * UI work is moved back to the main dispatcher in both outcomes.
     */
    private fun downloadTapped(url: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Download the image from the URL
                val bitmap = Glide.with(this@PhotoshootGenerateScreen).asBitmap().load(url)
                    .submit().get()

                // Save the bitmap to MediaStore
                saveImageToGallery(bitmap)

                // Notify user on the main thread
                withContext(Dispatchers.Main) {
                    // Disabled after a save to stop repeated saves of the same image;
                    // showResultView enables it again.
                    downloadButton.isEnabled = false
                    Toast.makeText(
                        this@PhotoshootGenerateScreen,
                        "Image saved to gallery",
                        Toast.LENGTH_LONG
                    ).show()
                    if (!isUserRated) {
                        askForRating()
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log("downloadTapped" + e.message.toString())
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@PhotoshootGenerateScreen,
                        "Error saving image: ${e.localizedMessage}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Inserts a new row into the shared external images collection and streams the bitmap into it
     * as JPEG at quality 100. DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, for example
     * 1700000000 and 1700000000000 for the same moment. Returns null and writes nothing when the
     * insert gives no URI; `use` closes the stream even if compress throws.
     */
    private fun saveImageToGallery(bitmap: Bitmap): Uri? {
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        }

        val uri =
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            contentResolver.openOutputStream(it).use { outputStream ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    outputStream
                ) // Save as JPEG with 100% quality
                outputStream?.flush()
                outputStream?.close()
            }
        }
        return uri
    }

    /**
     * Only press and release are handled: the original photo is shown while the finger is down and
     * the cached result on release. Returning true consumes every touch event on the button.
     */
    private fun compareTapped() {
        originalImageUri = PhotoshootDataHolder.selectedImageUri
        // Show the original image while pressed, the generated one on release
        compareButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Glide.with(this@PhotoshootGenerateScreen).load(originalImageUri)
                        .placeholder(R.drawable.placeholder).priority(Priority.IMMEDIATE)
                        .into(img)
                }

                MotionEvent.ACTION_UP -> {
                    Glide.with(this@PhotoshootGenerateScreen)
                        .load(generatedResults[localSelectedCategory?.id ?: ""])
                        .placeholder(R.drawable.placeholder).priority(Priority.IMMEDIATE)
                        .into(img)
                }
            }
            true
        }
    }


    /**
     * Premium users are always allowed without a network call. Otherwise the user's photoshoot
     * documents are counted and that count becomes generationCount, so free means
     * photoshootFreeUsage is greater than it; for example 3 - 3 = 0 is not free. A failed query
     * resets the count to 0, so only the free-usage setting decides. With no signed-in user the
     * callback is never called and nothing follows.
     */
    private fun checkFreeGeneration(onComplete: (Boolean) -> Unit) {
        // Check if user can generate for free
        if (Constants.isPremium) {
            onComplete(true)
            return
        }
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            val uid = it.uid
            val firestore = FirebaseFirestore.getInstance()
            val collectionRef = firestore.collection("userPhotoshoots/$uid/photoshoots")
            collectionRef.get().addOnCompleteListener {
                if (it.isSuccessful) {
                    val count = it.result?.size() ?: 0
                    generationCount = count
                    onComplete(Globals.photoshootFreeUsage - count > 0)
                } else {
                    println("Error when fetching photoshoot: ${it.exception?.localizedMessage}")
                    it.exception?.let {
                        FirebaseCrashlytics.getInstance()
                            .log("uploadImageToFirestore" + it.message.toString())
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                    generationCount = 0
                    onComplete(Globals.photoshootFreeUsage - generationCount > 0)
                }
            }.addOnFailureListener {
                FirebaseCrashlytics.getInstance().log("checkFreeGeneration" + it.message.toString())
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
    }

    /**
     * The allowed flag is ignored here; only the side effect of refreshing generationCount is
     * needed before the label is computed.
     */
    private fun updateFreeGenerationText() {
        // Update the free generation text
        checkFreeGeneration { _ ->
            calculateFreeLimit(freeGenerationText)
        }
    }

    /**
     * Label shows free usage minus generationCount, for example 3 - 1 gives "2 Free generation
     * left"; zero or below, and any premium user, get an empty label.
     */
    private fun calculateFreeLimit(freeGenerationLabel: TextView) {
        if (Constants.isPremium) {
            freeGenerationLabel.text = ""
            return
        }
        val remaining = Globals.photoshootFreeUsage - generationCount
        freeGenerationLabel.text =
            if (remaining <= 0) "" else "${remaining} Free generation left"
    }

    /**
     * Stops the timer thread and the Firestore listener so neither updates views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            countdownTimer?.cancel()
            snapshot?.remove()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance()
                .log("onDestroyPhotoshootGenerateScreen" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
