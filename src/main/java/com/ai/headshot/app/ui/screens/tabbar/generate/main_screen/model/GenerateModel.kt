/*
 * Immutable-by-copy record of one generated image's id, URL and prompt.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model

import java.io.Serializable

data class GenerateModel(
    var id: String = "",
    var imageUrl: String = "",
    var prompt: String = ""
) : Serializable
