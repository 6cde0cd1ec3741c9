/*
 * Loads pack categories, filters them by gender for a picker screen, and starts a pack generation
 * request for the user's model. Category lists come from repository LiveData, are grouped into
 * FilteredCategory entries and published to observers. The request path reads the signed-in user
 * and the shared pick and model selections, builds a request body, stores a new pack id, and then
 * calls the sendPackTrainXL callable function. A valid response leads to a pack document written
 * to Firestore. Progress is reported through the integer status codes in the companion object.
 */
package com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen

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
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import java.util.Locale
import java.util.UUID

class PackPickViewModel : ViewModel() {


    private val categoriesRepository = CategoriesRepository()

    private val _filteredCategories = MutableLiveData<List<FilteredCategory>>()
    val filteredCategories: LiveData<List<FilteredCategory>> get() = _filteredCategories

    /**
     * Holds the same grouped list last pushed to _filteredCategories, readable without going
     * through LiveData.
     */
    private var allCategories: List<FilteredCategory> = emptyList()

    var originalCategories = MutableLiveData<List<Category>>()


    /**
     * Set synchronously on every status change, so it can be read at once, while trainingStatus
     * reaches observers later.
     */
    var trainRequestStatus = STARTED

    private val _trainingStatus = MutableLiveData<Int>()
    val trainingStatus: LiveData<Int> get() = _trainingStatus


    companion object {
        const val FAILED = -1
        const val STARTED = 1
        const val WAITING = 2
        const val SUCCESS = 3
    }

    fun fetchOriginalCategories() {
        val liveData = categoriesRepository.getCategories()

        // The observer stays attached after this call, so each later emission from the repository
        // replaces originalCategories again.
        liveData.observeForever { categories ->
            originalCategories.value = categories
        }
    }

    fun filterCategoriesByGender(gender: Gender) {
        val liveData = categoriesRepository.getCategories()

        // The gender enum name is lowercased to match stored values, so MALE matches "male".
        // Models with categories A, B, A give two entries in first-seen order: A with two models,
        // then B with one.
        liveData.observeForever { categories ->

            val filteredCategories = categories
                .filter { it.gender == gender.name.lowercase(Locale.getDefault()) }
                .groupBy { it.category }
                .map { (category, models) ->
                    FilteredCategory(category, models)
                }

            allCategories = filteredCategories
            _filteredCategories.value = filteredCategories
        }
    }

    fun filterCategoriesByGender() {
        // Does nothing when no gender has been chosen yet.
        val g = UserModelSharedDataHolder.selectedGender ?: return
        filterCategoriesByGender(g)
    }

    fun updateTrainRequestStatus(status: Int) {
        trainRequestStatus = status
        // postValue can be called from any thread but delivers asynchronously, and quick
        // successive posts may reach observers only as the last value.
        _trainingStatus.postValue(status)
    }

    fun startPackProcessForAI() {
        val user = FirebaseAuth.getInstance().currentUser
        // A missing user fails the request before any id or network work is done.
        if (user == null || user.uid == null) {
            updateTrainRequestStatus(FAILED)
            return
        }
        val userId = user.uid
        val selectedPicks = UserModelSharedDataHolder.selectedPickModels
        val modelId = UserModelSharedDataHolder.modelId
        if (modelId == null) {
            updateTrainRequestStatus(FAILED)
            return
        }
        updateTrainRequestStatus(STARTED)
        // Every request gets a fresh random pack id, which is saved to the shared holder before
        // the call and reused as the Firestore document id.
        val packId = UUID.randomUUID().toString()

        val body = requestBodyGenerator(userId, modelId, packId, selectedPicks)
        UserModelSharedDataHolder.savePackId(packId)
        startPackQueue(userId, packId,selectedPicks, body)
    }

    fun startPackQueue(
        userId: String,
        packId: String,
        selectedModels: List<Category>,
        body: Map<String, Any?>
    ) {
        // The continuation expects data to be a map with a nested body map that holds string
        // userId and modelId. If any of these is missing or the call threw, the status becomes
        // FAILED and nothing is written.
        val functions = Firebase.functions
        functions
            .getHttpsCallable("sendPackTrainXL")
            .call(body)
            .continueWith { task ->
                if (task.exception != null) {
                    println(
                        "Error when starting new pack queue: ${task.exception?.message ?: "null"}"
                    )
                    updateTrainRequestStatus(FAILED)
                } else {
                    val response = task.result?.data
                    val data = response as? Map<String, Any?>
                    if (data == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }
                    val responseBody = data["body"] as? Map<String, Any?>
                    if (responseBody == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }

                    val responseUserId = responseBody["userId"] as? String
                    if (responseUserId == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }
                    val modelId = responseBody["modelId"] as? String

                    if (modelId == null) {
                        updateTrainRequestStatus(FAILED)
                        return@continueWith
                    }

                    // Sums images over the picks while collecting their ids, so picks with 4 and 8
                    // images give 12 and a list of both ids.
                    var totalImageCount : Int = 0
                    val promptIds = selectedModels.map {
                        totalImageCount += it.imagesPerPrompt
                        return@map it.id
                    }

                    val db = FirebaseFirestore.getInstance()
                    // The document path is built from the ids returned by the function, not from
                    // the local arguments.
                    val packRef = db.collection("userModelsXL/${responseUserId}/models/${modelId}/packs")
                    val packData = mapOf(
                        "modelId" to modelId,
                        "userId" to responseUserId,
                        "status" to 1,
                        "packDate" to Timestamp.now(),
                        "totalImageCount" to totalImageCount,
                        "promptIds" to promptIds,
                    )
                    // Merge keeps any fields already present in a document with this pack id.
                    packRef.document(packId).set(packData, SetOptions.merge())

                    updateTrainRequestStatus(SUCCESS)
                }
            }
    }

    /**
     * Builds the callable payload with one map per selected category, each holding its id, prompt,
     * negative prompt, seed and image count, plus the user, model and pack ids.
     */
    fun requestBodyGenerator(
        userId: String,
        modelId: String,
        packId: String,
        selectedModels: List<Category>
    ): Map<String, Any> {
        val selectedPrompts = selectedModels.map {
            mapOf(
                "id" to it.id,
                "prompt" to it.prompt,
                "negativePrompt" to it.negativePrompt,
                "seed" to it.seed,
                "imagesPerPrompt" to it.imagesPerPrompt,
            )
        }

        return mapOf(
            "userId" to userId,
            "modelId" to modelId,
            "packId" to packId,
            "prompts" to selectedPrompts,
        )
    }
}
