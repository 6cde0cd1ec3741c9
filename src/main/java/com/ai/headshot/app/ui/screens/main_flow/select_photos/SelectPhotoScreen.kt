/*
 * Lets the user pick gallery images into a three-column grid backed by SelectPhotoViewModel, then
 * on Next filters them by face detection, uploads the ones that pass to Firebase Storage and opens
 * SelectGenderScreen. The view model's photos LiveData drives the grid, the photo count text and
 * whether Next is enabled, and Uri.EMPTY slots never count as photos. The Next pass runs on a
 * worker thread and blocks on each ML Kit detection in turn. Uploads start only when at least ten
 * images hold exactly one face. Each finished upload adds its download URL to
 * UserModelSharedDataHolder, and navigation happens once the completed count equals the number of
 * images sent.
 */
package com.ai.headshot.app.ui.screens.main_flow.select_photos

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.helpers.ImageUtils
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.select_gender.SelectGenderScreen
import com.ai.headshot.app.ui.screens.select_photos_flow.select_photos.adapter.SelectPhotosAdapter
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.storage.FirebaseStorage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

class SelectPhotoScreen : AppCompatActivity() {
    private lateinit var recycler : RecyclerView
    private lateinit var photoCountText : TextView
    private lateinit var topTitleText : TextView
    private lateinit var backButton : ImageView
    /**
     * Read only by processAndAddImage; processAndNavigateToNextScreen builds its own local
     * detector instead.
     */
    private lateinit var faceDetector : FaceDetector
    /**
     * acceptedCount counts images accepted in the last pass (exactly one face). rejectedCount
     * counts images that were rejected.
     */
    var acceptedCount = 0
    /**
     * Both counters are reset at the start of each Next pass. acceptedCount is updated on the
     * worker thread and rejectedCount on the UI thread.
     */
    var rejectedCount = 0
    private lateinit var photoCountTitle : TextView
    private lateinit var nextButton : AppCompatButton
    /**
     * Rebound by every showUploadLoader call to the text view of the newest dialog, so
     * updateUploadLoader must run only after showUploadLoader.
     */
    private lateinit var progressText : TextView
    /**
     * Replaced on each showUploadLoader call; hideUploadLoader dismisses only the latest instance.
     */
    private lateinit var uploadDialog : Dialog
    lateinit var viewModel: SelectPhotoViewModel


    companion object{
        /**
         * onActivityResult compares against this code to tell the picker's result apart from other
         * results.
         */
        const val REQUEST_CODE_PICK_IMAGE = 1
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_photo_screen_layout)

        // setupViewModel must come first because setViews hands the view model to the adapter. The
        // observer reads recycler and nextButton only when LiveData delivers, which is not before
        // the activity is started, after setViews has bound them.
        setupViewModel()
        setViews()
        Log.d("SELECTPHOTOSCREENENTERED",acceptedCount.toString())
    }

    override fun onResume() {
        super.onResume()
        // acceptedCount is nonzero only after a Next pass has run. Coming back from the next
        // screen after a pass that accepted ten or more images turns Next back on.
        if (acceptedCount>=10){
          nextButton.isEnabled = true
        }

    }



    private fun setViews() {
        topTitleText = findViewById(R.id.selectPhotoScreenTopTitleText)
        photoCountTitle = findViewById(R.id.photoCountTitleText)
        photoCountText = findViewById(R.id.selectPhotoScreenPhotoCountText)
        nextButton = findViewById(R.id.selectPhotoScreenNextButton)
        backButton = findViewById(R.id.selectPhotoScreenBackButton)
        recycler = findViewById(R.id.selectPhotoScreenRecyclerView)

        nextButton.setOnClickListener {
            processAndNavigateToNextScreen()
        }

        backButton.setOnClickListener {
            finish()
        }

        // The adapter receives the view model and a callback that opens the system picker. Its
        // list arrives later through submitList in the photos observer.
        val adapter = SelectPhotosAdapter(
                viewModel = viewModel,
                openImagePicker = { openGalleryForImage() }
        )

        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = adapter


    }



    /**
     * Runs the whole Next pass. It shows the non-cancelable progress dialog, disables Next so a
     * second pass cannot overlap, resets the counters and the shared URL list, then does detection
     * and upload on a worker thread. The too-few-faces, exception and upload-failure paths hide
     * the dialog and re-enable Next on the UI thread.
     */
    private fun processAndNavigateToNextScreen() {
        showUploadLoader()
        nextButton.isEnabled = false
        acceptedCount = 0
        rejectedCount=0
        // The URLs are collected again, so an earlier attempt's are not sent twice.
        UserModelSharedDataHolder.imgUrlArray.clear()
        AsyncTask.execute {
            try {

                // Slots holding Uri.EMPTY are skipped below. The slot index is passed on to
                // resizeImageTo1024x1024.
                val validImages = viewModel.getSelectedPhotos()
                // Fast mode with all landmarks. Faces narrower than 15% of the image width are not
                // reported.
                val faceDetectorOptions = FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                    .setMinFaceSize(0.15f)
                    .enableTracking()
                    .build()

                // A fresh client is made for each pass and closed once the loop finishes.
                val faceDetector = FaceDetection.getClient(faceDetectorOptions)
                val validList = ArrayList<Uri>()

                // Synchronous face detection and filtering
                validImages.forEachIndexed { index, uri ->
                    if (uri != Uri.EMPTY) {
                        // Decodes the full bitmap synchronously, one more reason this loop stays
                        // off the main thread.
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)

                        val correctedBitmap = ImageUtils.correctOrientation(this, uri, bitmap)
                        // Rotation 0 is passed, so detection sees the pixels exactly as
                        // correctOrientation returns them.
                        val inputImage = InputImage.fromBitmap(correctedBitmap, 0)
                        // Tasks.await blocks this worker thread until detection finishes. It
                        // rethrows a detection failure, which ends in the outer catch.
                        val faces = Tasks.await(faceDetector.process(inputImage)) // Wait for result
                        // Only exactly one face is accepted; zero, or two or more, are rejected.
                        // Example: from 12 images, one group photo and one landscape are removed,
                        // which leaves 10 in validList, just enough to upload.
                        if (faces.size == 1) {
                            // validList holds the Uri that the resize returns, not the picked Uri.
                            validList.add(ImageUtils.resizeImageTo1024x1024(this,correctedBitmap,index)) //resize 1024x1024
                            acceptedCount++
                        } else {
                            // Removal is posted to the UI thread and finds the Uri again by value,
                            // so positions that earlier removals shifted do not matter.
                            runOnUiThread {
                                rejectedCount++
                                viewModel.deletePhoto(viewModel.getSelectedPhotos().indexOf(uri)) // Remove invalid image
                                Toast.makeText(
                                    this,
                                    "No face detected in one or more images. Removed invalid images.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
                faceDetector.close()


                // Null when no user is signed in.
                val userid = FirebaseAuth.getInstance().currentUser?.uid
                // Proceed to upload if enough valid images are available
                if (validList.size >= 10){
                    val storage = FirebaseStorage.getInstance()
                    val storageRef = storage.getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/")
                    val folderRef = storageRef.child(userid.orEmpty())
                    val totalImages = validList.size
                    // Changed only in the completion listeners. Firebase runs these on the main
                    // thread, so the increments do not race.
                    var uploadedCount = 0

                    validList.forEachIndexed { index, uri ->
                        val imageName = "image${index}.jpg"
                        val imageRef = folderRef.child(imageName)

                        // The continuation rethrows an upload failure, so downloadUrl is skipped
                        // and the completion listener sees an unsuccessful task.
                        imageRef.putFile(uri)
                            .continueWithTask { task ->
                                if (!task.isSuccessful) {
                                    task.exception?.let {
                                        FirebaseCrashlytics.getInstance().recordException(it)
                                        FirebaseCrashlytics.getInstance().log("Exception occurred in validImages.forEachIndexed : ${it.message}")
                                        throw it
                                    }
                                }
                                imageRef.downloadUrl
                            }
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val downloadUri = task.result
                                    UserModelSharedDataHolder.imgUrlArray.add(downloadUri.toString())
                                    Log.d("userphotourls", "Image uploaded successfully: $downloadUri")
                                    uploadedCount++
                                    updateUploadLoader(uploadedCount, totalImages)
                                    // After all images are uploaded, navigate to the next screen
                                    if (uploadedCount == totalImages) {
                                        runOnUiThread {
                                            UserModelSharedDataHolder.saveSelectedImages(validList)
                                            hideUploadLoader()
                                            val intent =
                                                Intent(this@SelectPhotoScreen, SelectGenderScreen::class.java)
                                            val option =
                                                ActivityOptions.makeCustomAnimation(
                                                    this@SelectPhotoScreen,
                                                    R.anim.right_in_anim,
                                                    R.anim.left_out_anim
                                                )
                                            // REORDER_TO_FRONT brings an existing
                                            // SelectGenderScreen instance forward instead of
                                            // stacking a new one.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                            startActivity(intent, option.toBundle())
                                        }
                                    }
                                } else {
                                    Log.e("userphotourls", "Failed to get download URL.")
                                    task.exception?.let { exception ->
                                        FirebaseCrashlytics.getInstance().recordException(exception)
                                        FirebaseCrashlytics.getInstance()
                                            .log("Exception occurred in processAndNavigateToNextScreen : ${exception.message}")
                                    }
                                    // The count can no longer reach the total, so the user may try again.
                                    runOnUiThread {
                                        hideUploadLoader()
                                        nextButton.isEnabled = true
                                    }
                                }
                            }
                            .addOnFailureListener { exception ->
                                Log.e("Storage", "Upload failed", exception)
                                // The completion listener has already reported the same failure.
                                // This listener does not touch the dialog or the button.
                                FirebaseCrashlytics.getInstance().recordException(exception)
                                FirebaseCrashlytics.getInstance().log("Exception occurred in processAndNavigateToNextScreen : ${exception.message}")
                            }
                    }
                }
                else{
                    runOnUiThread{
                        hideUploadLoader()
                        nextButton.isEnabled = true
                    }

                }


            } catch (e: Exception) {
                // Catches failed bitmap loads, detection failures from Tasks.await and other
                // errors raised before the uploads begin. Failures inside the upload callbacks
                // never reach here.
                FirebaseCrashlytics.getInstance().recordException(e)
                FirebaseCrashlytics.getInstance().log("Exception occurred in processAndNavigateToNextScreen: ${e.message}")
                runOnUiThread {
                    hideUploadLoader()
                    nextButton.isEnabled = true
                }
            }
        }
    }

    private fun setupViewModel() {
        // Scoped to this activity, so the selection survives configuration changes.
        viewModel = ViewModelProvider(this).get(SelectPhotoViewModel::class.java)

        viewModel.initPhotos()
        viewModel.photos.observe(this) { photos ->
            val adapter = recycler.adapter as SelectPhotosAdapter
            adapter.submitList(photos)
            
           

            // Example: 7 real images show "(7 photos)" and a disabled button asking for 3 more. At
            // 10 or more the button reads continue and is enabled.
            val validCount = photos.count { it != Uri.EMPTY }
            photoCountText.text = "($validCount photos)"
            if(validCount < 10)
            {
                nextButton.text = getString(R.string.upload_x_photos,10-validCount)
                nextButton.isEnabled = false
                
            }
            else
            {
                nextButton.text = getString(R.string.continue_text)
                nextButton.isEnabled = true
            }
        }


    }
    
    
    private fun openGalleryForImage() {
        // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE allows several images at once. The result
        // returns through onActivityResult with REQUEST_CODE_PICK_IMAGE.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }
    
    /**
     * Several selections arrive in clipData and a single one in data. Images are added until
     * canAddMorePhotos returns false; the rest of the batch is then dropped with one toast. Errors
     * are only recorded, so the current selection stays as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try{
                val clipData = data.clipData
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val imageUri = clipData.getItemAt(i).uri
                        if (viewModel.canAddMorePhotos()) {
                            viewModel.addPhoto(imageUri)
                        } else {
                            Toast.makeText(this, "You can't select more than 12 photos", Toast.LENGTH_SHORT).show()
                            break
                        }
                    }
                } else if (data.data != null) {
                    if (viewModel.canAddMorePhotos()) {
                        viewModel.addPhoto(data.data!!)
                    } else {
                        Toast.makeText(this, "You can't select more than 12 photos", Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e: Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
                FirebaseCrashlytics.getInstance().log("Exception occurred in onActivityResult: ${e.message}")
            }
            
        }
    }
    
    /**
     * Adds one image only if detection finds at least one face and the Uri is not already
     * selected. The check and the add both run on the UI thread. A detection failure is only
     * logged.
     */
    @SuppressLint("StaticFieldLeak")
    private fun processAndAddImage(uri: Uri) {
        AsyncTask.execute {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            val inputImage = InputImage.fromBitmap(bitmap, 0)

            faceDetector.process(inputImage)
                .addOnSuccessListener { faces ->
                    if (faces.isNotEmpty()) {
                        runOnUiThread {
                            // Add the photo URI to the ViewModel
                            if (viewModel.canAddMorePhotos() && !viewModel.getSelectedPhotos().contains(uri)) {
                                viewModel.addPhoto(uri)
                            }
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@SelectPhotoScreen, "No face detected in the selected image, please select an image with a face.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                .addOnFailureListener { e ->
                    Log.e("FaceDetection", "Face detection failed", e)
                }
        }
    }


    /**
     * Shared loader helpers, separate from the upload dialog used during the Next pass.
     */
    private fun showLoader(){
        AIHeadshotLoader.shared.showLoader(this)
    }
    private fun hideLoader(){
        AIHeadshotLoader.shared.hideLoader()
    }


    /**
     * A new dialog is built on each call. setCancelable(false) keeps Back from dismissing it while
     * the pass runs.
     */
    private fun showUploadLoader(){
        uploadDialog = Dialog(this).apply {
            setContentView(R.layout.progress_loader_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressText = findViewById<TextView>(R.id.uploadProgressText)
            setCancelable(false)
        }
        uploadDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateUploadLoader(uploadIndex : Int, totalImages : Int){
        // Example: four of eleven uploads done shows "4/11".
        progressText.text = "$uploadIndex/$totalImages"
    }

    private fun hideUploadLoader(){
        uploadDialog.dismiss()
    }

    /**
     * The exit animation runs opposite to the right-in, left-out transition used when moving
     * forward to SelectGenderScreen. Failures are recorded and do not stop the activity from
     * finishing.
     */
    override fun finish() {
        super.finish()
        try {
            overridePendingTransition(
                R.anim.left_in_anim,
                R.anim.right_out_anim
            )
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in finish : ${e.message}")

        }

    }
}
