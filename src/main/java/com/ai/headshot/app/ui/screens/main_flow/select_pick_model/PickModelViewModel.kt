/*
 * Loads style categories, lets the user narrow them by gender, and starts an AI training request
 * for the chosen ones. Category data comes from the repository's LiveData, either exposed as
 * fetched or filtered and grouped per category for the screen. startTrainProcessForAI reads the
 * signed-in user id from FirebaseAuth and the gender, selections and image URLs from
 * UserModelSharedDataHolder. It builds a request map, calls a Cloud Functions callable and, on a
 * well-formed reply, writes model and pack documents to Firestore. Progress is reported as the
 * integer codes in the companion object, through trainRequestStatus and the trainingStatus
 * LiveData.
 */
package com.ai.headshot.app.ui.screens.main_flow.select_pick_model

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.FilteredCategory
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import java.util.UUID

class PickModelViewModel : ViewModel() {

    // Repository for fetching categories
    private val categoriesRepository = CategoriesRepository()

    // Mutable LiveData to hold filtered categories
    private val _filteredCategories = MutableLiveData<List<FilteredCategory>>()
    /**
     * Read-only view of the gender-filtered groups; each FilteredCategory pairs one category key
     * with its items.
     */
    val filteredCategories: LiveData<List<FilteredCategory>>
        get() = _filteredCategories

    // Internal list to store all categories
    private var allCategories: List<FilteredCategory> = emptyList()

    /**
     * Holds the list exactly as fetched, including null when the fetch produced nothing.
     */
    var originalCategories = MutableLiveData<List<Category>>()

    /**
     * Plain copy of the latest status code for synchronous reads; only trainingStatus notifies
     * observers.
     */
    var trainRequestStatus = STARTED

    private val _trainingStatus = MutableLiveData<Int>()
    val trainingStatus: LiveData<Int>
        get() = _trainingStatus

    // Fetch categories from the repository
    fun fetchOriginalCategories() {
        val categories = categoriesRepository.getCategories()
        // observeForever needs no lifecycle owner, so this observer keeps receiving every later
        // emission of this LiveData.
        categories.observeForever { fetchedCategories ->
            if (fetchedCategories == null) {
                // A null result is only logged; it is still published below, so observers of
                // originalCategories must handle null.
                FirebaseCrashlytics.getInstance()
                    .log("fetchOriginalCategories failed. categories are null on PickmodelScreen")
            }
            originalCategories.value = fetchedCategories
        }


    }

    // Filter categories by gender and group them by category
    fun filterCategoriesByGender(gender: Gender) {
        val categories = categoriesRepository.getCategories()
        categories.observeForever { fetchedCategories ->
            val filteredCategories =
                fetchedCategories.filter { it.gender.equals(gender.name.lowercase()) }
            // groupBy keeps first-appearance order: items with categories "A", "B", "A" give two
            // groups, A with two items, then B.
            val groupedCategories = filteredCategories.groupBy { it.category }
            val filteredList = groupedCategories.map { (category, items) ->
                FilteredCategory(category, items)
            }
            allCategories = filteredList
            _filteredCategories.value = filteredList
        }
    }

    // Filter by the gender stored in the shared data holder
    fun filterCategoriesByGender() {
        val gender = UserModelSharedDataHolder.selectedGender
        // With no gender chosen yet, nothing is filtered and filteredCategories keeps its previous
        // value.
        if (gender == null) return
        Log.d("GenderDebug", "Filtering by gender: $gender")
        filterCategoriesByGender(gender)

    }

    fun updateTrainRequestStatus(status: Int) {
        trainRequestStatus = status
        // postValue queues the update for the main thread, so this method can also be called from
        // the network callback.
        _trainingStatus.postValue(status)  // Post new status to LiveData
    }


    /**
     * Builds the payload for the training callable; two selected models produce a "prompts" list
     * of two maps, each carrying that model's id, prompts, seed and image count.
     */
    fun requestBodyGenerator(
        userId: String,
        packId: String,
        imageUrls: List<String>,
        gender: Gender,
        selectedModels: List<Category>
    ): Map<String, Any> {
        val prompts = selectedModels.map { category ->
            mapOf(
                "id" to category.id,
                "prompt" to category.prompt,
                "negativePrompt" to category.negativePrompt,
                "seed" to category.seed,
                "imagesPerPrompt" to category.imagesPerPrompt
            )
        }

        // Convert the Gender enum to string
        val userType = when (gender) {
            // The when is used as a value, so it must cover every Gender case; the backend
            // receives "man" or "woman", not the enum name.
            Gender.MALE -> "man"
            Gender.FEMALE -> "woman"
        }

        Log.d("GenderDebug", "Gender string for request body: $userType")

        return mapOf(
            "userId" to userId,
            "packId" to packId,
            "userType" to userType,
            "images" to imageUrls,
            "prompts" to prompts
        )
    }


    fun startTrainProcessForAI() {

        // Get the current user. If Firebase authentication wasn't successful, this will be null.
        val currentUser = FirebaseAuth.getInstance().currentUser
        val userId = currentUser?.uid

        val selectedGender = UserModelSharedDataHolder.selectedGender
        Log.d("GenderDebug", "Selected gender before request: $selectedGender")
        // When selectedModelSelections is null the method returns here without posting any status,
        // so observers see no change.
        UserModelSharedDataHolder.selectedModelSelections ?: return
        val selectedModelSelections = UserModelSharedDataHolder.selectedPickModels

        // Any missing user id, gender or model list ends the request as FAILED before any network
        // call.
        if (userId == null || selectedGender == null || selectedModelSelections == null) {
            updateTrainRequestStatus(FAILED)
            FirebaseCrashlytics.getInstance()
                .log("startTrainProcessForAI failed due to null values.")
            return
        }
        // Assigned directly rather than through updateTrainRequestStatus, so trainingStatus
        // observers are not notified of STARTED.
        trainRequestStatus = STARTED

        val selectedImgUrls = UserModelSharedDataHolder.imgUrlArray


        // Log when fewer than 10 images were selected
        if (selectedImgUrls.size < 10) {
            Log.d("selectedImgUrls", "below 10")
        }
        // The pack id is generated on the device, sent in the request body and later used as the
        // Firestore pack document id.
        val packId = UUID.randomUUID().toString()

        val body = requestBodyGenerator(
            userId = userId,
            packId = packId,
            imageUrls = selectedImgUrls,
            gender = selectedGender,
            selectedModels = selectedModelSelections
        )


        UserModelSharedDataHolder.savePackId(packId)
        startTrainQueue(
            userId = userId,
            packId = packId,
            body = body,
            imageUrlArray = selectedImgUrls,
            selectedModels = selectedModelSelections
        )

        return
    }


    fun startTrainQueue(
        userId: String,
        packId: String,
        imageUrlArray: List<String>,
        selectedModels: List<Category>,
        body: Map<String, Any>
    ) {
        val functions = Firebase.functions
        // Calls the callable function with the body map; continueWith runs the block whether the
        // call succeeded or failed.
        functions.getHttpsCallable("sendTrainXL")
            .call(body)
            .continueWith { task ->
                val exception = task.exception
                // Only this failure branch records the exception; the malformed-reply branches
                // below just post FAILED.
                if (exception != null) {
                    val errorMessage = "Error when starting train queue: ${exception.localizedMessage}"
                    println(errorMessage)

                    FirebaseCrashlytics.getInstance().recordException(exception)
                    FirebaseCrashlytics.getInstance()
                        .log("Exception occurred in finish gender : ${exception.message}")
                    updateTrainRequestStatus(FAILED)
                } else {
                    // handle result
                    val result = task.result?.data as? Map<String, Any>

                    if (result == null) {
                        updateTrainRequestStatus(FAILED)
                        FirebaseCrashlytics.getInstance()
                            .log("Data casting failed in startTrainQueue.")
                        return@continueWith
                    }
                    // The reply must be a map with a "body" map holding string "userId" and
                    // "modelId"; any missing or mistyped entry ends as FAILED.
                    val body = result["body"] as? Map<String, Any>

                    if (body == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }
                    val returningUserId = body["userId"] as? String
                    if (returningUserId == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }
                    val modelId = body["modelId"] as? String
                    if (modelId == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }
                    // Documents go under the user id returned by the server, not the locally read
                    // one.
                    val db = FirebaseFirestore.getInstance()
                    // reference to the "models" subcollection of the returned user
                    val userModelsCollection = db.collection("userModelsXL/$returningUserId/models")
                    // set the model data

                    val modelData = mapOf(
                        "modelId" to modelId,
                        "userId" to returningUserId,
                        // if selected gender is male, then gender is man, else woman
                        "gender" to if (UserModelSharedDataHolder.selectedGender == Gender.MALE) "man" else "woman",
                        "status" to 1,
                        "modelDate" to Timestamp.now().toDate().toString(),
                        "imageUrls" to imageUrlArray,
                    )
                    // SetOptions.merge updates only these fields and keeps any others already on
                    // the document.
                    userModelsCollection.document(modelId).set(modelData, SetOptions.merge())

                    val promptIds = selectedModels.map { it.id }
                    val totalImageCount =
                        selectedModels.sumOf { it.imagesPerPrompt }
                    val packsCollectionPath =
                        "userModelsXL/$returningUserId/models/$modelId/packs"
                    val packsCollection = db.collection(packsCollectionPath)

                    val packData = mapOf(
                        "modelId" to modelId,
                        "userId" to returningUserId,
                        "status" to 1,
                        "packDate" to Timestamp.now(),
                        "totalImageCount" to totalImageCount,
                        "promptIds" to promptIds
                    )
                    // Neither Firestore write is awaited, so SUCCESS below is posted before these
                    // writes are confirmed.
                    packsCollection.document(packId).set(packData, SetOptions.merge())

                    // Stores the server's model id and the pack id in the shared holder for use
                    // outside this ViewModel.
                    UserModelSharedDataHolder.saveModelId(modelId)
                    UserModelSharedDataHolder.savePackId(packId)
                    updateTrainRequestStatus(SUCCESS)
                    _trainingStatus.postValue(trainRequestStatus)

                }
            }
    }

    companion object {
        /**
         * Integer status codes stored in trainRequestStatus and posted to trainingStatus.
         */
        const val FAILED = -1
        const val STARTED = 1
        const val WAITING = 2
        const val SUCCESS = 3
    }
}
