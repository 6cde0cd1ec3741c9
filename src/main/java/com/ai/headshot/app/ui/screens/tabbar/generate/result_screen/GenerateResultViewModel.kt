/*
 * Starts an image generation by first writing a record to Firestore and then calling a Cloud
 * Function, and soft-deletes such records later. Results reach the UI only through the two
 * LiveData status fields, which observers watch for SUCCESS or FAILED. startGenerateRequest calls
 * sendGenerateRequest only after its write succeeds, so the callable never runs for a record that
 * was not stored.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.result_screen

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

class GenerateResultViewModel : ViewModel() {
    /**
     * Reset to STARTED on every startGenerateRequest call, so observers can tell a new attempt
     * from the previous outcome.
     */
    var generateRequestStatus: MutableLiveData<RequestStatus> = MutableLiveData(RequestStatus.STARTED)
    /**
     * deleteGeneratedImage never resets this, so it holds the last outcome until the next delete
     * finishes.
     */
    var deleteRequestStatus: MutableLiveData<RequestStatus> = MutableLiveData(RequestStatus.STARTED)

    /**
     * Builds the payload for the "sendRealisticImage" callable; the keys must match what that
     * function reads.
     */
    fun requestBodyGenerator(
        userId: String,
        prompt: String,
        realisticGenerationId: String
    ): Map<String, Any> {

        return mapOf(
            "userId" to userId,
            "prompt" to prompt,
            "realisticGenerationId" to realisticGenerationId
        )
    }

    fun startGenerateRequest(realisticGenerationId: String, prompt: String) {
        generateRequestStatus.value = RequestStatus.STARTED
        try {
        val userID = FirebaseAuth.getInstance().currentUser?.uid
        // Without a signed-in user nothing is written or called, and the status goes straight to
        // FAILED.
        if (userID == null) {
            generateRequestStatus.value = RequestStatus.FAILED
            return
        }

        val requestBody = requestBodyGenerator(
            userId = userID,
            prompt = prompt,
            realisticGenerationId = realisticGenerationId
        )

        // Write to Firestore
        val realisticImageDocument = hashMapOf(
            "id" to realisticGenerationId,
            "prompt" to prompt,
            "userId" to userID,
            "realisticGenerationId" to realisticGenerationId,
            "status" to 1,
            "realisticGenerationDate" to Timestamp.now().toDate().toString(),
            "isDeleted" to false
        )
        val db = FirebaseFirestore.getInstance()
        // Path is userRealisticImages/{uid}/realisticImages/{generationId}, the same path
        // deleteGeneratedImage updates; reusing an id targets the same document.
        val docRef = db.collection("userRealisticImages")
            .document(userID)
            .collection("realisticImages")
            .document(realisticGenerationId)

        // set replaces any existing document at this path with the fields above, including status
        // 1 and isDeleted false.
        docRef.set(realisticImageDocument)
            .addOnSuccessListener {
                Log.d("FirestoreSuccess", "Document successfully written!")
                sendGenerateRequest(requestBody)
            }
            .addOnFailureListener { e ->
                Log.w("FirestoreError", "Error writing document", e)
                // The callable is not invoked, so no SUCCESS can follow this failure.
                generateRequestStatus.value = RequestStatus.FAILED
            }
        } catch (e: Exception) {
            // Only synchronous exceptions reach here; generateRequestStatus stays STARTED.
            FirebaseCrashlytics.getInstance().log("startGenerateRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun sendGenerateRequest(requestBody: Map<String, Any>) {
        try {
        val functions = Firebase.functions

        // Task listeners without an executor run on the main thread, which lets these handlers
        // assign LiveData.value directly.
        functions.getHttpsCallable("sendRealisticImage")
            .call(requestBody)
            .continueWith { task ->
                if (task.isSuccessful) {
                    generateRequestStatus.value = RequestStatus.SUCCESS
                } else {
                    Log.e("FUNCTIONS_ERROR", "Error when starting train queue: ${task.exception?.localizedMessage}")
                    FirebaseCrashlytics.getInstance().log("sendGenerateRequest" + task.exception?.message)
                    generateRequestStatus.value = RequestStatus.FAILED
                }
            }

        } catch (e: Exception) {
            // Only synchronous exceptions reach here; generateRequestStatus is left unchanged.
            FirebaseCrashlytics.getInstance().log("sendGenerateRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * userId comes from the caller rather than the current auth user, so it must be the owner used
     * when the record was written.
     */
    fun deleteGeneratedImage(userId: String, realisticGenerationId: String) {
        try {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("userRealisticImages")
                .document(userId)
                .collection("realisticImages")
                .document(realisticGenerationId)

            // Soft delete: only isDeleted changes. update fails, and the status becomes FAILED,
            // when the document does not exist.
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
            // Unlike the other catch blocks, this one also reports FAILED, so observers are not
            // left waiting.
            deleteRequestStatus.value = RequestStatus.FAILED
        }
    }
}
