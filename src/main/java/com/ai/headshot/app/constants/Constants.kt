/*
 * Holds app-wide constants and mutable flags shared as global process state.
 */
package com.ai.headshot.app.constants

object Constants {
    const val REVENUECAT_API_KEY = "REVENUECAT_API_KEY_PLACEHOLDER"
    var isPremium = false
    public var hasAlreadyCreatedPackBefore = false
    const val SPLASH_SCREEN_DURATION = 2000L


}
