/*
 * Pairs a category name with the Category items listed under it.
 */
package com.ai.headshot.app.data.model

data class CategoryGroup(
    val categoryName: String,
    val items: List<Category>
)
