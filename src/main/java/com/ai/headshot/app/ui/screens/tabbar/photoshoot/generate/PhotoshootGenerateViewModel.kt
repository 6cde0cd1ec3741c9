/*
 * Loads photoshoot categories into LiveData and runs the request that starts a photoshoot.
 * getCategories keeps the flat list, a grouped copy and PhotoshootDataHolder.allCategories in
 * step. startPhotoshootRequest rotates the picked bitmap using the EXIF data of the file at
 * PhotoshootDataHolder.selectedPicturePath and uploads it as JPEG to Firebase Storage. It then
 * writes a Firestore document with status 1 and the download URL, and only then calls the
 * "sendPhotoshoot" callable function with the body from requestBodyGenerator.
 * photoshootRequestStatus starts as STARTED and ends as SUCCESS or FAILED; some failures also
 * delete the Firestore document.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.CategoryGroup
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream
import java.util.UUID

class PhotoshootGenerateViewModel: ViewModel() {

    /**
     * A new repository instance is made for each ViewModel instance.
     */
    private val categoriesRepository = CategoriesRepository()
    /**
     * Written only by the observer in getCategories, so it stays empty until the repository emits.
     */
    private val _allCategories = MutableLiveData<List<Category>>()
    /**
     * Derived from _allCategories by updateGroupedCategories and never set on its own.
     */
    private val _allCategoriesGrouped = MutableLiveData<List<CategoryGroup>>()

    var exifOrientation: String = ""
    val allCategories: LiveData<List<Category>>
        get() = _allCategories
    val allCategoriesGrouped: LiveData<List<CategoryGroup>>
        get() = _allCategoriesGrouped

    // When a new group is first created, we initialize an empty list for that group key.
    // Then we add the category to the appropriate list.
    // If the group already exists, we add the category to the existing list of that group.
    fun updateGroupedCategories() {
        // groupBy keeps keys in the order they first appear, and keeps items in order within each
        // key. For categories A, B, A this gives A:[first, third] and B:[second]. A null list
        // yields an empty grouping.
        val grouped = _allCategories.value?.groupBy { it.category }
            ?.map { CategoryGroup(it.key, it.value) }
            ?: emptyList()

        // setValue, so this must run on the main thread, as the observer in getCategories does.
        _allCategoriesGrouped.value = grouped
    }

    /**
     * Holds a closure that detaches the observer currently attached to the repository LiveData;
     * stays null until getCategories first succeeds.
     */
    private var stopObserving: (() -> Unit)? = null

    fun getCategories() {
        try {
            // observeForever keeps delivering every later emission, and each one replaces the
            // list, the holder copy and the grouping. A later call replaces this observer, and
            // onCleared removes it.
            val categories = categoriesRepository.getPhotoshootCategories()
            // The grouping is updated last because updateGroupedCategories reads _allCategories,
            // which must already hold the new list.
            val observer = Observer<List<Category>> {
                _allCategories.value = it
                PhotoshootDataHolder.allCategories = it
                updateGroupedCategories()
            }
            // Detaching the previous observer first stops repeated calls from stacking observers
            // that would each rewrite the same state.
            stopObserving?.invoke()
            categories.observeForever(observer)
            stopObserving = { categories.removeObserver(observer) }
        } catch (e: Exception){
            // Only logged; the LiveData values and the holder keep whatever they held before.
            FirebaseCrashlytics.getInstance().log("getCategories" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /**
     * observeForever has no lifecycle owner, so nothing else removes the observer. Without this
     * the repository LiveData would keep referencing this ViewModel after it is cleared.
     */
    override fun onCleared() {
        stopObserving?.invoke()
    }

    /**
     * Set to FAILED on every failure branch that changes it, and to SUCCESS only when the callable
     * function succeeds.
     */
    var photoshootRequestStatus: MutableLiveData<RequestStatus> = MutableLiveData(
        RequestStatus.STARTED)

    /**
     * Builds the callable payload: ids, the size of the image actually sent, the image as Base64
     * JPEG, and a nested prompt map taken from the category.
     */
    fun requestBodyGenerator(userId: String, photoshootId: String, image: Bitmap, selectedPhotoshoot: Category): Map<String, Any> {

        val prompt = mapOf(
            "id" to selectedPhotoshoot.id,
            "prompt" to selectedPhotoshoot.prompt,
            "negativePrompt" to selectedPhotoshoot.negativePrompt,
            "seed" to selectedPhotoshoot.seed,
        )

        // Compress bitmap to JPEG with 0.7 quality and measure size
        var imageToFinetune: ByteArray = ByteArrayOutputStream().apply {
            image.compress(Bitmap.CompressFormat.JPEG, 70, this)
        }.toByteArray()
        // Integer division, so 1500 bytes reports as 1 KB.
        val compressedSize = imageToFinetune.size / 1024 // in KB
        println("File Size with 0.7 Compression : $compressedSize KB")

        var width = image.width
        var height = image.height
            // The image is resized only when one side is over 2000 pixels, and then to a third of
            // each side. For example 4032x3024 becomes 1344x1008, and those scaled sizes go into
            // the body; 2000x2000 is left as it is.
            if (height > 2000 || width > 2000) {
                val resizedBitmap = Bitmap.createScaledBitmap(
                    image,
                    (image.width / 3.0).toInt(),
                    (image.height / 3.0).toInt(),
                    true
                )
                // This replaces the quality-70 bytes with a quality-100 encoding of the scaled
                // bitmap.
                imageToFinetune = resizedBitmap.compressToJpeg(100) // Compress resized image to JPEG
                width = resizedBitmap.width
                height = resizedBitmap.height
                Log.d(
                    "IMAGE_COMPRESSION",
                    "File Size with RESIZED and 0.7 Compression: ${imageToFinetune.size} bytes"
                )
            }

        // Base64.DEFAULT wraps its output with line breaks.
        val imageBase64 = Base64.encodeToString(imageToFinetune, Base64.DEFAULT)
        // keepHair and keepBodySkin are always sent as false.
        return mapOf(
            "userId" to userId,
            "photoshootId" to photoshootId,
            "imageWidth" to width, // The width of the image
            "imageHeight" to height, // The height of the image
            "imageBase64" to imageBase64,
            "keepHair" to false,
            "keepBodySkin" to false,
            "prompt" to prompt
        )
    }

    fun startPhotoshootRequest(photoshootId: String, image: Bitmap, selectedPhotoshoot: Category){
       try {
           // With no signed-in user the request fails at once, before any upload.
           val userId = FirebaseAuth.getInstance().currentUser?.uid
           if (userId == null){
               photoshootRequestStatus.value = RequestStatus.FAILED
               return
           } else {
               // Orientation comes from the file at selectedPicturePath, not from the bitmap, so
               // that path must name the file this bitmap was decoded from.
               var rotatedImage = image.rotateBitmapBasedOnExif()
               // Upload the image first, then create the photoshoot document
               uploadImageToFirestore( rotatedImage){ success,imageId,imagePath,e ->

                   if (e == null && success){
                       var userPhotoshootRef: Task<Void>? = null
                       // If the upload gives no download URL, the reference stays null and the
                       // check below marks the request FAILED.
                       if (imagePath != null) {
                           val db = FirebaseFirestore.getInstance()
                           // merge keeps any other fields already on this document while setting
                           // these ones.
                           userPhotoshootRef =
                               db.collection("userPhotoshoots/$userId/photoshoots")
                                   .document(photoshootId)
                                   .set(
                                       mapOf(
                                           "photoshootId" to photoshootId,
                                           "userId" to userId,
                                           "status" to 1,
                                           "photoshootDate" to Timestamp.now().toDate().toString(),
                                           "imageUrl" to imagePath.toString()
                                       ), SetOptions.merge()
                                   )

                           // The body is built only after the document write succeeds. The rotated
                           // bitmap is therefore encoded twice, once for the upload and once for
                           // the request.
                           userPhotoshootRef.addOnSuccessListener {
                               Log.d("FIRESTORE", "Document successfully written!")
                               val requestBody = requestBodyGenerator(userId, photoshootId, rotatedImage, selectedPhotoshoot)
                               sendPhotoshootRequest(photoshootId, requestBody)
                           }

                               .addOnFailureListener { error ->
                               Log.e("FIRESTORE", "Error adding document: ", error)
                               FirebaseCrashlytics.getInstance()
                                   .log("userPhotoshootRef" + error.message)
                               // Removes the document only; the image uploaded to Storage stays in
                               // place.
                               deletePhotoshoot(photoshootId)
                               photoshootRequestStatus.value = RequestStatus.FAILED
                           }
                       }
                       if (userPhotoshootRef == null) {
                           photoshootRequestStatus.value = RequestStatus.FAILED
                       }

                   } else {
                       FirebaseCrashlytics.getInstance().log("startPhotoshootRequestError" + e?.message)
                       photoshootRequestStatus.value = RequestStatus.FAILED
                   }
               }
           }
       }  catch (e: Exception){
           // Catches only exceptions thrown while the flow starts, such as an unreadable EXIF
           // file. Exceptions inside the Task listeners run later, outside this try.
           FirebaseCrashlytics.getInstance().log("startPhotoshootRequest" + e.message)
           FirebaseCrashlytics.getInstance().recordException(e)
           photoshootRequestStatus.value = RequestStatus.FAILED
       }
    }

    /**
     * continueWith with no executor runs on the main thread, which is why setting .value directly
     * is valid there.
     */
    fun sendPhotoshootRequest(photoshootId: String, body: Map<String, Any>){
        try {
            Firebase.functions
                .getHttpsCallable("sendPhotoshoot")
                .call(body)
                .continueWith { task ->
                    if (task.isSuccessful){
                        photoshootRequestStatus.value = RequestStatus.SUCCESS

                    } else {
                        // Handle the case where the function call was unsuccessful
                        Log.e("FUNCTIONS_ERROR", "Error when starting train queue: ${task.exception?.localizedMessage}")
                        FirebaseCrashlytics.getInstance()
                            .log("sendPhotoshootRequest" + task.exception?.message)
                        // Deleting the document means a failed call leaves no status-1 entry for
                        // this photoshoot.
                        deletePhotoshoot(photoshootId)
                        photoshootRequestStatus.value = RequestStatus.FAILED
                    }
                }
        } catch (e: Exception){
            // Logs exceptions thrown while the call is set up; photoshootRequestStatus is not
            // changed here.
            FirebaseCrashlytics.getInstance().log("sendPhotoshootRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun deletePhotoshoot(photoshootId: String){
        try {
            // With no signed-in user nothing is deleted. The delete Task is not awaited, so its
            // failures are not reported.
            val userId = FirebaseAuth.getInstance().currentUser?.uid ?: return
            FirebaseFirestore.getInstance().collection("userPhotoshoots/$userId/photoshoots")
                .document(photoshootId)
                .delete()
        } catch (e: Exception){
            FirebaseCrashlytics.getInstance().log("deletePhotoshoot" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Declared inside the ViewModel, so this extension can only be used within this class.
     */
    fun Bitmap.compressToJpeg(quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        // Compress the bitmap to JPEG format with the given quality
        this.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }

    fun Bitmap.rotateBitmapBasedOnExif(): Bitmap {
        // ExifInterface throws when the file cannot be read. In startPhotoshootRequest that
        // exception reaches the outer catch and sets FAILED.
        val exif = ExifInterface(PhotoshootDataHolder.selectedPicturePath)
        // A missing tag counts as NORMAL, so images without EXIF data are not rotated.
        val orientationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        Log.d("EXIF_DATA", "Orientation : $orientationInt")

        val matrix = Matrix()
        // TRANSPOSE, TRANSVERSE and UNDEFINED all fall to else and keep the identity matrix, so
        // those images are returned without rotation or flipping.
        when (orientationInt) {
            ExifInterface.ORIENTATION_NORMAL -> {
                Log.d("EXIF_DATA", "No rotation needed")
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                Log.d("EXIF_DATA", "Rotating 90")
                matrix.postRotate(90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                Log.d("EXIF_DATA", "Rotating 180")
                matrix.postRotate(180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                Log.d("EXIF_DATA", "Rotating 270")
                matrix.postRotate(270f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                Log.d("EXIF_DATA", "Flipping Horizontal")
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                Log.d("EXIF_DATA", "Flipping Vertical")
                matrix.postScale(1f, -1f)
            }
            else -> Log.d("EXIF_DATA", "Handling as Undefined")
        }
        // For a 90 or 270 degree rotation the result swaps sides: 4000x3000 becomes 3000x4000.
        // requestBodyGenerator then sees the rotated size.
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }


    /**
     * Rotates the whole bitmap about the origin; createBitmap moves the result so it starts at
     * zero.
     */
    private fun rotateImage(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * preScale by -1 on an axis mirrors the bitmap along that axis; passing both flags mirrors it
     * both ways.
     */
    private fun flipImage(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix().apply {
            preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Stores the JPEG in Firebase Storage at <uid>/<random uuid>.jpg. The callback receives
     * success, the generated image id, the download Uri and any exception.
     */
    fun uploadImageToFirestore(
        image: Bitmap,
        onComplete: (Boolean, String?, Uri?, Exception?) -> Unit
    ) {
        try {

            val userId = FirebaseAuth.getInstance().currentUser?.uid
            // Reports failure with no exception. startPhotoshootRequest treats that the same as
            // any other upload error.
            if (userId == null) {
                //User not found
                onComplete(false, null, null, null)
                return
            }

            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 70, baos)
            val data = baos.toByteArray()

            // A random UUID name gives each upload a new object instead of overwriting an earlier
            // one.
            val imageId = UUID.randomUUID().toString()
            val storage = FirebaseStorage.getInstance()
            val storageReference = storage.reference
            val imageRef = storageReference.child(userId).child("$imageId.jpg")

            // Upload the image as byte array
            val uploadTask = imageRef.putBytes(data)
            // Success needs two steps: the upload and then the download URL lookup. A failure in
            // either step reaches onComplete with success set to false.
            uploadTask.addOnSuccessListener {
                imageRef.downloadUrl.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val imageUrl = task.result
                        onComplete(true, imageId, imageUrl, null)
                    } else {
                        FirebaseCrashlytics.getInstance().log("Upload task" + task.exception?.message)
                        onComplete(false, null, null, task.exception)
                    }
                }
            }

                .addOnFailureListener { e ->
                    FirebaseCrashlytics.getInstance().log("Upload task failure" + e.message)
                    onComplete(
                        false,
                        null,
                        null,
                        e
                    )
                }
        } catch (e: Exception){
        FirebaseCrashlytics.getInstance().log("uploadImageToFirestore" + e.message)
        FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * The path is relative to the user's folder, for example "<imageId>.jpg" to match the upload
     * layout. The outcome is only printed.
     */
    fun deleteObjectFromStorage(userId: String, path: String) {
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        val fileRef = storageRef.child(userId).child(path)

        val deleteTask = fileRef.delete()
        deleteTask.addOnSuccessListener {
            // File deleted successfully
            println("File deleted successfully")

        }.addOnFailureListener { error ->
            // An error occurred!

            println("An error occurred: ${error.localizedMessage}")
        }
    }

}
