/*
 * Keeps the photo-flow selections in one process-wide object: the chosen image URIs, gender,
 * model, pairs of model selections, and ids and URLs that callers set. The two lists change only
 * through their save methods, each of which replaces the whole content. The remaining fields are
 * public vars that any caller may assign directly.
 */
package com.ai.headshot.app.ui.other

import android.net.Uri
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.Model
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
import kotlin.Pair

object UserModelSharedDataHolder {

    /**
     * The read-only views below return this same list, not a copy, so a reader holding
     * selectedImages also sees every later save.
     */
    private val _selectedImages = mutableListOf<Uri>()
    private var _selectedGender: Gender? = null
    var _selectedModel: Model = Model()
    private val _selectedModelSelections = mutableListOf<Pair<Int, Int>>()

    var modelId: String? = null
    var imgUrlArray: MutableList<String> = mutableListOf()
    var selectedPickModels: MutableList<Category> = mutableListOf()
    var packId: String? = null
    var userTopImgUrl: String? = ""

    // Getters to provide access to these private properties
    val selectedImages: List<Uri>
        get() = _selectedImages

    val selectedGender: Gender?
        get() = _selectedGender

    val selectedModelSelections: List<Pair<Int, Int>>
        get() = _selectedModelSelections

    // Methods to modify the state
    fun saveSelectedImages(images: List<Uri>) {
        // Clearing first makes each save replace the earlier selection instead of appending to it,
        // and saving an empty list leaves no images.
        _selectedImages.clear()
        _selectedImages.addAll(images)
    }

    fun saveSelectedGender(gender: Gender) {
        _selectedGender = gender
    }

    fun saveSelectedModel(model: Model) {
        _selectedModel = model
    }

    fun saveSelectedModelSelections(selections: List<Pair<Int, Int>>) {
        _selectedModelSelections.clear()
        _selectedModelSelections.addAll(selections)
    }

    fun saveModelId(id: String) {
        modelId = id
    }
    fun savePackId(id: String) {
        packId = id
    }
}
