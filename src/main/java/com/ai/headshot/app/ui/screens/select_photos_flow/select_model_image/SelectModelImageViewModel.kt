/*
 * View model for picking model images, built around the shared flow view model it is given. It
 * owns a categories repository and keeps the filtered category list in private mutable LiveData,
 * which it shows to observers as read-only LiveData.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow.select_model_image

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ai.headshot.app.data.model.FilteredCategory
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.screens.select_photos_flow.SelectPhotosFlowViewModel

/**
 * It has no no-argument constructor, so the default ViewModel factory cannot create it; whoever
 * creates it must pass in the flow view model.
 */
class SelectModelImageViewModel(private val selectPhotosFlowViewModel: SelectPhotosFlowViewModel) : ViewModel() {

    private val categoriesRepository = CategoriesRepository()

    /**
     * Only this class can post values; outside code sees them through the read-only getter below.
     */
    private val _filteredCategories = MutableLiveData<List<FilteredCategory>>()
    val filteredCategories: LiveData<List<FilteredCategory>>
        get() = _filteredCategories
}
