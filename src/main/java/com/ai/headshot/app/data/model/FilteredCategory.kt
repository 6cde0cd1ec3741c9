/*
 * Pairs a category label with the Category entries grouped under it.
 */
package com.ai.headshot.app.data.model

data class FilteredCategory(
    val category: String,
    val sectionCategories: List<Category>)
