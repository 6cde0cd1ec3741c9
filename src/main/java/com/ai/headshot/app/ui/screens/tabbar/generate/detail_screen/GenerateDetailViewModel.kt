/*
 * Drives one generation request and one deletion for a user's realistic image, and reports each
 * outcome through the single generateRequestStatus LiveData. Starting a request first writes a
 * Firestore record under userRealisticImages/{uid}/realisticImages/{realisticGenerationId}. Only
 * after that write succeeds does it call the sendRealisticImage callable function, which sets
 * SUCCESS or FAILED. Deletion removes the same document path and writes its result into that same
 * LiveData, so observers get delete and generation outcomes as one stream.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.detail_screen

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

class GenerateDetailViewModel : ViewModel() {

    /**
     * Starts as STARTED, and each startGenerateRequest resets it to STARTED. The Task callbacks
     * below set it through value rather than postValue, which works because Firebase Task
     * listeners and continuations run on the main thread by default.
     */
    var generateRequestStatus: MutableLiveData<RequestStatus> =
        MutableLiveData(RequestStatus.STARTED)

    /**
     * Builds the payload for sendRealisticImage from the same three values that are also stored in
     * the Firestore record.
     */
    fun requestBodyGenerator(
        userId: String, prompt: String, realisticGenerationId: String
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
            val userId = FirebaseAuth.getInstance().currentUser?.uid
            // Without a signed-in user nothing is written or sent, and the status goes straight to
            // FAILED.
            if (userId != null) {
                val requestBody = requestBodyGenerator(userId, prompt, realisticGenerationId)

                val db = FirebaseFirestore.getInstance()
                val collectionRef = db.collection("userRealisticImages").document(userId)
                    .collection("realisticImages")

                // set() replaces any existing document with this id, so reusing an id overwrites
                // the earlier record and resets status to 1 and isDeleted to false. The date is
                // stored as the text of Date.toString(), not as a Firestore Timestamp.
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
                        // The callable runs only after the record exists. A failed write stops at
                        // FAILED and never calls the function.
                        sendGenerateRequest(requestBody)
                    }.addOnFailureListener { e ->
                        Log.w("FirestoreError", "Error writing document", e)
                        generateRequestStatus.value = RequestStatus.FAILED
                    }

            } else {
                generateRequestStatus.value = RequestStatus.FAILED
            }
        } catch (e: Exception) {
            // Exceptions caught here are only reported to Crashlytics, and generateRequestStatus
            // stays STARTED.
            FirebaseCrashlytics.getInstance().log("startGenerateRequest" + e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }


    fun sendGenerateRequest(requestBody: Map<String, Any>) {
        try {
            // Only a failed Task reaches the else branch, which logs to Crashlytics without
            // recordException. The outer catch covers only exceptions thrown while building the
            // call, and those leave the status unchanged.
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

    fun deleteGeneratedImage(userId: String, realisticGenerationId: String) {
        try {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("userRealisticImages").document(userId)
                .collection("realisticImages").document(realisticGenerationId)

            // Removes the document outright rather than setting isDeleted, so
            // GenerateViewModel.loadUserLibrary no longer sees the record at all.
            docRef.delete()
                .addOnSuccessListener {
                    Log.d("FirestoreSuccess", "Document successfully deleted!")
                    generateRequestStatus.value = RequestStatus.SUCCESS
                }
                .addOnFailureListener { e ->
                    Log.w("FirestoreError", "Error deleting document", e)
                    generateRequestStatus.value = RequestStatus.FAILED
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("deleteGeneratedImage: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            generateRequestStatus.value = RequestStatus.FAILED
        }
    }
}
