/*
 * Holds mutable app-wide flags and usage limits in one singleton. Every value returns to these
 * defaults whenever the process starts.
 */
package com.ai.headshot.app.helpers

object Globals {
    var isHelpUsGrowOpen = false
    var rateFromStore = false
    var isDebugPremiumOpen = false
    var onboardingLastStepVisible = false

    var maxPacksPerUser = 3
    var maxModelsPerUser = 3

    var photoshootFreeUsage = 2
    var realisticImageFreeUsage = 2

    var realisticImageMaxUsage = 75
    var photoshootMaxUsage = 70

    var maxStyleSelection = 2

    var minimumAppVersion="0.0.0"
}
