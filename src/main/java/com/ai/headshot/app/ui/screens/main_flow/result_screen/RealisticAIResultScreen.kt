/*
 * Shows result images as a swipeable card stack and lets the user save each one to the gallery or
 * discard it. onCreate wires the views, starts a Firestore listener and the "getResult"
 * callable-function fetch, then builds the adapter over allImages and the CardStackLayoutManager.
 * The fetch callback fills allImages and refreshes the adapter and counter. A right swipe or the
 * download button saves the top card's URL to MediaStore and removes it; a left swipe or the
 * delete button only removes it. Once the adapter is empty, the screen finishes and the pack id
 * from the intent is stored as finished in shared preferences.
 */
package com.ai.headshot.app.ui.screens.main_flow.result_screen

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.result_screen.adapter.ImageCardAdapter
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.functions.FirebaseFunctions
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class RealisticAIResultScreen : BaseActivity() {

    private lateinit var mainView: ConstraintLayout
    private lateinit var counterText: TextView
    private lateinit var cardStackView: CardStackView
    private lateinit var layoutManager: CardStackLayoutManager
    /**
     * Image URLs handed to the adapter; getData fills it, and the counter and bounds checks read
     * its size.
     */
    var allImages = mutableListOf<String>()
    private lateinit var allImagesAdapter: ImageCardAdapter
    /**
     * Held so onDestroy can remove the Firestore listener.
     */
    private var snapshot: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.realistic_airesult_screen_layout)

        // counterText is lateinit, so it must be bound before the fetch callback writes to it.
        setViews()
        listenForChanges()
        getData()
        // getData's completion listener runs on the main thread after onCreate returns, so the
        // adapter exists before that callback calls notifyDataSetChanged.
        allImagesAdapter = ImageCardAdapter(allImages)

        cardStackView = findViewById(R.id.card_stack_view)

        layoutManager = CardStackLayoutManager(this, object : CardStackListener {
            override fun onCardDragging(direction: Direction?, ratio: Float) {}
            override fun onCardSwiped(direction: Direction?) {
                // The code treats topPosition as already past the swiped card, so subtracting one
                // targets it: swiping the first card gives 1 - 1 = 0.
                val index = layoutManager.topPosition - 1
                when (direction) {
                    Direction.Left -> removeImageAndUpdateCounterForDelete(index)
                    Direction.Right -> removeImageAndUpdateCounterForDownload(index)
                    else -> {}
                }
                // The remove methods above run this same empty check, so on the last swipe it runs
                // twice. If PACK_ID is missing, the return exits only this listener, after
                // finish() was already called.
                if (allImagesAdapter.itemCount == 0 ) {
                    showFinishedView()
                    val packId = this@RealisticAIResultScreen.intent.getStringExtra("PACK_ID") ?: return
                    UserModelSharedDataHolder.packId = packId
                    savePackFinishedStatus(packId, true)
                }
            }

            override fun onCardRewound() {}
            override fun onCardCanceled() {}
            override fun onCardAppeared(view: View?, position: Int) {}
            override fun onCardDisappeared(view: View?, position: Int) {}
        })

        cardStackView.layoutManager = layoutManager
        cardStackView.adapter = allImagesAdapter

        findViewById<CardView>(R.id.deleteButton).setOnClickListener {
            // No swipe has advanced topPosition here, so it is used without subtracting one.
            val index = layoutManager.topPosition // Current index of the top card
            removeImageAndUpdateCounterForDelete(index)
        }

        findViewById<CardView>(R.id.downloadButton).setOnClickListener {
            val index = layoutManager.topPosition // Current index of the top card
            removeImageAndUpdateCounterForDownload(index)
        }
    }

    private fun setViews() {
        mainView = findViewById(R.id.realisticAIResultScreenMainView)
        counterText = findViewById(R.id.realisticAIResultsScreenCounterTextView)
    }

    /**
     * The index only guards and picks the URL to save; the card removed is always the adapter's
     * top item. The empty check below runs even when the index was out of range.
     */
    private fun removeImageAndUpdateCounterForDownload(index: Int) {
        if (index >= 0 && index < allImages.size) {
            downloadAndSaveImageToGallery(allImages[index])
            allImagesAdapter.removeTopItem()
            updateCounterText()
        }

        if (allImagesAdapter.itemCount == 0 ) {
            showFinishedView()
            // The pack id comes from the intent extra, not shared preferences; without it the
            // screen still finishes but nothing is saved.
            val packId = this@RealisticAIResultScreen.intent.getStringExtra("PACK_ID") ?: return
            UserModelSharedDataHolder.packId = packId
            savePackFinishedStatus(packId, true)
        }
    }

    private fun removeImageAndUpdateCounterForDelete(index: Int) {
        if (index >= 0 && index < allImages.size) {
            allImagesAdapter.removeTopItem()
            updateCounterText()
        }

        if (allImagesAdapter.itemCount == 0 ) {
            showFinishedView()
            val packId = this@RealisticAIResultScreen.intent.getStringExtra("PACK_ID") ?: return
            UserModelSharedDataHolder.packId = packId
            savePackFinishedStatus(packId, true)
        }
    }

    /**
     * Subscribes to the pack document at userModelsXL/{uid}/models/{modelId}/packs/{packId}. It
     * returns without subscribing if either preference key is missing or no user is signed in.
     */
    fun listenForChanges() {
        val modelId = getFromSharedPreferences("MODEL_ID") ?: return
        val packId = getFromSharedPreferences("PACK_ID") ?: return
        val userId = FirebaseAuth.getInstance().currentUser?.uid ?: return
        snapshot =  FirebaseFirestore.getInstance()
            .collection("userModelsXL/${userId}/models/${modelId}/packs")
            .document(packId)
            .addSnapshotListener { documentSnapshot, firestoreException ->
                firestoreException?.let { exception ->
                    println("Error when fetching data: ${exception.localizedMessage}")
                    // Errors are printed and the snapshot is not read.
                    return@addSnapshotListener
                }
                documentSnapshot?.getLong("status")
            }
    }


    /**
     * Shows the loader, clears the list and calls the "getResult" callable with userId, modelId
     * and packId, where the ids may be null. If no user is signed in, no call is made and the
     * loader stays visible. The expected response shape is {body: {results: [url, ...]}}.
     */
    fun getData() {
        showLoader()
        val modelId = this.intent.getStringExtra("MODEL_ID")
        val packId =  this.intent.getStringExtra("PACK_ID")
        Log.i("modelid : ", modelId ?: "")
        Log.i("packid : ", packId ?: "")
        allImages.clear()
        FirebaseAuth.getInstance().currentUser?.uid?.let {
            val data = hashMapOf("userId" to it, "modelId" to modelId, "packId" to packId)
            FirebaseFunctions.getInstance().getHttpsCallable("getResult")
                .call(data)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        val exception = task.exception
                        println("Error when starting get result queue: ${exception?.localizedMessage}")
                        hideLoaderView()
                        Toast.makeText(this, "Could not load the results", Toast.LENGTH_LONG).show()
                    } else {
                        val responseData = task.result?.data
                        // After a successful call the loader is hidden only when the body holds a
                        // "results" list. Any other answer leaves it showing.
                        if (responseData is Map<*, *>) {
                            val body = responseData["body"]
                            if (body is Map<*, *>) {
                                val results = body["results"]
                                if (results is MutableList<*>) {
                                    // Elements are taken as strings without a per-item check.
                                    allImages.addAll(results as MutableList<String>)
                                    if (allImages.isNotEmpty()){
                                        // Stores the first URL under TOP_IMAGE_URL in shared
                                        // preferences.
                                        saveFirstImageUrlToSharedPreferences(allImages[0])
                                    }
                                    allImagesAdapter.notifyDataSetChanged()
                                    // Shows how many images were loaded, for example "12" for
                                    // twelve results.
                                    counterText.text = allImages.size.toString()
                                    hideLoaderView()
                                }
                            }
                        }
                    }
                }
        }
    }


    /**
     * Shows the current size of allImages as the remaining count.
     */
    private fun updateCounterText() {
        counterText.text = allImages.size.toString()
    }


    /**
     * Uses topPosition directly, without subtracting one. It prompts for a rating once allImages
     * is empty.
     */
    private fun downloadAndRemoveCurrentImage() {
        val currentPosition = layoutManager.topPosition
        if (currentPosition < allImages.size) {
            downloadAndSaveImageToGallery(allImages[currentPosition])
            allImagesAdapter.removeTopItem()
            updateCounterText()
        }

        if ((allImages.size == 0)) {
            askForRating()
        }
    }

    /**
     * Asks the media scanner to index the path. Passing null MIME types leaves the type to be
     * inferred from the file.
     */
    private fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(File(path).toString()),
            null
        ) { _, uri ->
            Log.d("MediaScanner", "Scanned file at: $path and URI is: $uri")
        }
    }

    private fun downloadAndSaveImageToGallery(imageUrl: String) {
        // Network I/O has to stay off the main thread on Android. Any failure, such as a bad URL
        // or a connection error, is told with a toast.
        Thread {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // decodeStream returns null when the bytes are not a decodable image, and then
                // insertImage saves nothing and returns null.
                val bitmap = input.use { BitmapFactory.decodeStream(it) }
                // The stream was already closed by use, so only the connection is released here.
                connection.disconnect()
                // Saves with a fixed title and description. A null result is turned into an
                // exception, so the catch block shows the failure toast.
                MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", "description")
                    ?: throw IOException("Image not saved")
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Queues a system download into the public Downloads folder, named after the URL's last path
     * segment, with a notification on completion.
     */
    private fun downloadImage(imageUrl: String) {
        val request = DownloadManager.Request(Uri.parse(imageUrl)).apply {
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val fileName = Uri.parse(imageUrl).lastPathSegment ?: ""
            val destinationFile = File(Environment.DIRECTORY_DOWNLOADS, fileName)
            val destinationPath = destinationFile.absolutePath
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            Log.d("DownloadImage", "Starting download for URL: $imageUrl")
            // Inside apply, this is the Request being built, so the configured request is what
            // gets enqueued.
            val downloadId = downloadManager.enqueue(this)

            // A one-shot receiver that links the completion broadcast back to this download id.
            val onCompleteReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The extra defaults to -1 when absent, and a null intent yields a null id;
                    // neither matches the enqueued id.
                    val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    Log.d("DownloadComplete", "Download completed for ID: $id")
                    if (id == downloadId) {
                        scanFile(this@RealisticAIResultScreen, destinationPath)
                        Log.d(
                            "MediaScanner",
                            "Initiated scanning for file at: $destinationPath"
                        )

                    }
                    // Unregisters after the first completion broadcast it receives, whether or not
                    // the id matched.
                    context?.unregisterReceiver(this)
                }
            }

            registerReceiver(
                onCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Returns null when the key is absent, which is how listenForChanges decides to skip
     * subscribing.
     */
    fun getFromSharedPreferences(key: String): String? {
        return  getMySharedPrefences().getString(key, null)
    }

    /**
     * Launches the Play in-app review flow only if isUserRatedApp is not already true; otherwise
     * it shows a toast.
     */
    private fun askForRating() {
        val isUserRatedApp = getMySharedPrefences().getBoolean("isUserRatedApp", false)
        if (!isUserRatedApp) {
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // We can get the ReviewInfo object
                    val reviewInfo = request.result
                    // Completion of this flow, whatever the user did in it, sets the Globals flag
                    // and stores isUserRatedApp as true.
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                        Globals.isHelpUsGrowOpen = true
                        getMySharedPrefences().edit()
                            .putBoolean("isUserRatedApp", true).apply()
                    }
                } else {
                    // When the review request fails, the flag is written as false, so a later call
                    // tries again.
                    getMySharedPrefences().edit().putBoolean("isUserRatedApp", false)
                        .apply()
                }
            }
        } else {
            Toast.makeText(this, "You already rated.", Toast.LENGTH_SHORT).show()

        }
    }

    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoaderView() {
        AIHeadshotLoader.shared.hideLoader()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops Firestore updates so the listener does not outlive the activity.
        snapshot?.remove()
    }

    private fun showMainView() {
        // Makes the root layout visible.
        mainView.visibility = View.VISIBLE
    }

    private fun showFinishedView() {
        // The finished state is just closing this activity.
        finish()
    }

    /**
     * The pack id itself is the preference key, holding its finished flag.
     */
    private fun savePackFinishedStatus(packId: String, isFinished: Boolean) {
        val editor = getMySharedPrefences().edit()
        editor.putBoolean(packId, isFinished)
        editor.apply()
    }

    private fun saveFirstImageUrlToSharedPreferences(imageUrl: String) {
        val editor = getMySharedPrefences().edit()
        editor.putString("TOP_IMAGE_URL", imageUrl) // Save URL with a key
        editor.apply()
    }
}
