/*
 * Two values for the gender a user picks in the select-photos flow.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow

enum class Gender {
    MALE,
    FEMALE
}
