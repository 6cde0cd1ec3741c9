/*
 * Holds one pack's ids, status, image count and prompt ids, with defaults so it can be built with
 * no arguments.
 */
package com.ai.headshot.app.data.model

data class Pack(
    val id: String = "",
    var name: String = "",
    val modelId: String = "",
    val userId: String = "",
    val status: Long = 0L,
    val totalImageCount: Int = 0,
    val promptIds: List<String> = mutableListOf()
)
