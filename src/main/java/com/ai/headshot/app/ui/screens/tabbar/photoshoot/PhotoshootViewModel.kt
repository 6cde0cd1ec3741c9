package com.ai.headshot.app.ui.screens.tabbar.photoshoot

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.CategoryGroup
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder

/**
 * Holds the photoshoot categories as a flat list and as groups, and mirrors the latest list into
 * PhotoshootDataHolder.
 */
class PhotoshootViewModel : ViewModel() {

    private val categoriesRepository = CategoriesRepository()

    private val _allCategories = MutableLiveData<List<Category>>()
    val allCategories: LiveData<List<Category>> get() = _allCategories

    private val _allCategoriesGrouped = MutableLiveData<List<CategoryGroup>>()
    val allCategoriesGrouped: LiveData<List<CategoryGroup>> get() = _allCategoriesGrouped

    /**
     * A null list yields no groups. Groups follow each key's first appearance, and items keep
     * their original order.
     */
    fun updateGroupedCategories() {
        val groupedCategories = _allCategories.value?.groupBy { it.category }?.map { (category, items) ->
            CategoryGroup(category, items)
        } ?: emptyList()
        _allCategoriesGrouped.value = groupedCategories
    }

    fun getCategories() {
        val invertedCategories = categoriesRepository.getPhotoshootCategories()
        // Each call adds another observer. The flat list is set before regrouping because grouping
        // reads it.
        invertedCategories.observeForever { categories ->
            _allCategories.value = categories
            PhotoshootDataHolder.allCategories = categories
            updateGroupedCategories()

        }
    }
}
