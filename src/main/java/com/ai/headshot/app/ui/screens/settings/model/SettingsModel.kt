/*
 * Pairs an integer image value with a title string, compared by value.
 */
package com.ai.headshot.app.ui.screens.settings.model

data class SettingsModel(val img: Int, val title: String)
