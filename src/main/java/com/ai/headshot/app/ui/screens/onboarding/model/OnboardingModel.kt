/*
 * One onboarding slide: title, description and image resource id.
 */
package com.ai.headshot.app.ui.screens.onboarding.model

data class OnboardingModel(
    val title: String,
    val description: String,
    val img: Int
)
