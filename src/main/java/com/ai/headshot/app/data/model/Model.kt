/*
 * Every property has a default; imageUrls gets a fresh mutable list per instance.
 */
package com.ai.headshot.app.data.model

data class Model(
    val id: String = "",
    var name: String = "",
    val gender: String = "",
    val modelId: String = "",
    val status: Long = 0,
    val imageUrls: MutableList<String> = mutableListOf()
)
