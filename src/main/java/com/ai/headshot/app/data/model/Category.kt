/*
 * Every property has a default, so a Category can be built with no arguments.
 */
package com.ai.headshot.app.data.model

data class Category(
    var id: String = "",
    val gender: String = "",
    val imageUrl: String = "",
    val category: String = "",
    val prompt: String = "",
    val negativePrompt: String = "",
    val imagesPerPrompt: Int = 0,
    val seed: Long = 0
)
