/*
 * Loads the photoshoot categories from a repository, publishes them as a flat list and as groups,
 * and copies the flat list into PhotoshootDataHolder for other screens. getCategories subscribes
 * to the repository's LiveData, and every emission sets the flat list, updates the holder, then
 * regroups. The subscription ends on the next getCategories call or in onCleared.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.CategoryGroup
import com.ai.headshot.app.data.repository.CategoriesRepository
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder

class PhotoshootViewModel : ViewModel() {

    private val categoriesRepository = CategoriesRepository()

    private val _allCategories = MutableLiveData<List<Category>>()
    val allCategories: LiveData<List<Category>> get() = _allCategories

    private val _allCategoriesGrouped = MutableLiveData<List<CategoryGroup>>()
    val allCategoriesGrouped: LiveData<List<CategoryGroup>> get() = _allCategoriesGrouped

    /**
     * groupBy keeps keys in first-seen order, so items tagged a, b, a give two groups: a with two
     * items, then b with one. A null flat list publishes an empty list.
     */
    fun updateGroupedCategories() {
        val groupedCategories = _allCategories.value?.groupBy { it.category }?.map { (category, items) ->
            CategoryGroup(category, items)
        } ?: emptyList()
        _allCategoriesGrouped.value = groupedCategories
    }

    /**
     * Holds the closure that removes the current observer; it stays null until getCategories first
     * runs.
     */
    private var stopObserving: (() -> Unit)? = null

    fun getCategories() {
        val categoriesLiveData = categoriesRepository.getPhotoshootCategories()
        // Each call replaces the observer of the previous one, and onCleared removes the last. The
        // flat list is set before regrouping because grouping reads it.
        val observer = Observer<List<Category>> { categories ->
            _allCategories.value = categories
            PhotoshootDataHolder.allCategories = categories
            updateGroupedCategories()

        }
        stopObserving?.invoke()
        // observeForever is used because a ViewModel has no lifecycle owner, so the observer must
        // be removed by hand through stopObserving.
        categoriesLiveData.observeForever(observer)
        stopObserving = { categoriesLiveData.removeObserver(observer) }
    }

    override fun onCleared() {
        stopObserving?.invoke()
    }
}
