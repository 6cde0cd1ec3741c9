/*
 * Backs the generate tab with three things: the category list from CategoriesRepository, the
 * signed-in user's library of realistic images read from Firestore, and the same
 * record-then-callable generation flow as the detail screen. Categories load once from init by
 * forwarding the repository's LiveData, while the library loads only when loadUserLibrary is
 * called. Generation and deletion report through two separate status LiveData. Deletion only flags
 * a record with isDeleted, and loadUserLibrary filters flagged records out on its next call.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.main_screen

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

class GenerateViewModel : ViewModel() {
    private val categoriesRepository = CategoriesRepository()

    private val _generateCategoriesListLiveData = MutableLiveData<List<GenerateModel>>()
    val generateCategoriesListLiveData: LiveData<List<GenerateModel>> =
        _generateCategoriesListLiveData

    /**
     * Unlike the detail screen, startGenerateRequest does not reset this to STARTED, so after a
     * finished request it still shows SUCCESS or FAILED until the next request completes.
     */
    var generateRequestStatus: MutableLiveData<RequestStatus> =
        MutableLiveData(RequestStatus.STARTED)

    /**
     * Only deleteGeneratedImage writes this, so a delete result is never read as a generation
     * result.
     */
    var deleteRequestStatus: MutableLiveData<RequestStatus> =
        MutableLiveData(RequestStatus.STARTED)

    private val _userLibraryLiveData = MutableLiveData<List<GenerateModel>>()
    val userLibraryLiveData: LiveData<List<GenerateModel>> = _userLibraryLiveData

    init {
        loadOriginalData()
    }

    fun loadOriginalData() {
        // observeForever keeps receiving every later emission of the repository LiveData without a
        // lifecycle owner. Each call to this method registers one more observer, and postValue
        // lets emissions arrive from any thread.
        categoriesRepository.getGenerateCategories().observeForever { list ->
            _generateCategoriesListLiveData.postValue(list)
        }
    }

    fun loadUserLibrary() {
        val auth = FirebaseAuth.getInstance()
        val userId = auth.currentUser?.uid
        // With no signed-in user the method returns without touching userLibraryLiveData, which
        // keeps its previous value or stays unset.
        if (userId != null) {
            val db = FirebaseFirestore.getInstance()
            db.collection("userRealisticImages").document(userId)
                .collection("realisticImages")
                .get()
                .addOnSuccessListener { result ->
                    val userLibraryList = result.documents
                        .filter { document ->
                            val isDeleted = document.getBoolean("isDeleted")!!
                            !isDeleted
                        }
                        .map { document ->
                            GenerateModel(
                                id = document.getString("id") ?: "",
                                imageUrl = document.getString("resultImageUrl") ?: "",
                                prompt = document.getString("prompt") ?: ""
                            )
                        }
                    // Replaces the whole list with the filtered result, in the order the query
                    // returns it. A failed read is only logged below, leaving the earlier list in
                    // place.
                    _userLibraryLiveData.value = userLibraryList
                }
                .addOnFailureListener { exception ->
                    Log.w("GenerateViewModel", "Error getting documents: ", exception)
                }
        }
    }


    fun requestBodyGenerator(
        userId: String, prompt: String, realisticGenerationId: String
    ): Map<String, Any> {
        return mapOf(
            "userId" to userId,
            "prompt" to prompt,
            "realisticGenerationId" to realisticGenerationId
        )
    }

    /**
     * Follows the same sequence as GenerateDetailViewModel.startGenerateRequest: the Firestore
     * record first, then sendRealisticImage only after the write succeeds. A missing user or a
     * failed write sets FAILED, while an exception caught below is only reported to Crashlytics
     * and leaves the status as it was.
     */
    fun startGenerateRequest(realisticGenerationId: String, prompt: String) {

        try {
            val userId = FirebaseAuth.getInstance().currentUser?.uid
            if (userId != null) {
                val requestBody = requestBodyGenerator(userId, prompt, realisticGenerationId)

                val db = FirebaseFirestore.getInstance()
                val collectionRef = db.collection("userRealisticImages").document(userId)
                    .collection("realisticImages")

                // set() overwrites any existing record with this id, which also clears an earlier
                // isDeleted flag. Status 1 and a Date.toString() text date are stored with it.
                val documentData = hashMapOf(
                    "id" to realisticGenerationId,
                    "prompt" to prompt,
                    "userId" to userId,
                    "realisticGenerationId" to realisticGenerationId,
                    "status" to 1,
                    "realisticGenerationDate" to Timestamp.now().toDate().toString(),
                    "isDeleted" to false
                )

                collectionRef.document(realisticGenerationId).set(documentData)
                    .addOnSuccessListener {
                        Log.d("FirestoreSuccess", "Document successfully written!")
                        sendGenerateRequest(requestBody)
                    }.addOnFailureListener { e ->
                        Log.w("FirestoreError", "Error writing document", e)
                        generateRequestStatus.value = RequestStatus.FAILED
                    }

            } else {
                generateRequestStatus.value = RequestStatus.FAILED
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("startGenerateRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }


    fun sendGenerateRequest(requestBody: Map<String, Any>) {
        try {
            // Both outcomes of the callable land in generateRequestStatus on the main thread,
            // where Task continuations run by default, so value is set directly.
            Firebase.functions
                .getHttpsCallable("sendRealisticImage")
                .call(requestBody)
                .continueWith { task ->
                    if (task.isSuccessful) {
                        generateRequestStatus.value = RequestStatus.SUCCESS
                    } else {
                        Log.e(
                            "FUNCTIONS_ERROR",
                            "Error when starting train queue: ${task.exception?.localizedMessage}"
                        )
                        FirebaseCrashlytics.getInstance().log("sendGenerateRequest" + task.exception?.message)
                        generateRequestStatus.value = RequestStatus.FAILED
                    }
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("sendGenerateRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * The caller passes the owner's userId instead of this method reading it from FirebaseAuth.
     * userLibraryLiveData is not refreshed here, so the entry stays in the list until
     * loadUserLibrary runs again.
     */
    fun deleteGeneratedImage(userId: String, realisticGenerationId: String) {
        deleteRequestStatus.value = RequestStatus.STARTED
        try {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("userRealisticImages").document(userId)
                .collection("realisticImages").document(realisticGenerationId)

            // Update the "isDeleted" field instead of deleting the document
            docRef.update("isDeleted", true)
                .addOnSuccessListener {
                    Log.d("FirestoreSuccess", "Document successfully updated with isDeleted = true!")
                    deleteRequestStatus.value = RequestStatus.SUCCESS
                }
                .addOnFailureListener { e ->
                    Log.w("FirestoreError", "Error updating document", e)
                    deleteRequestStatus.value = RequestStatus.FAILED
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("deleteGeneratedImage: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            deleteRequestStatus.value = RequestStatus.FAILED
        }
    }
}
