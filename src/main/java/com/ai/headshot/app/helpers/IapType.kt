package com.ai.headshot.app.helpers

// Subscription types for In-App Purchases
enum class IapType {
    /**
     * Chosen through setupSelectedProduct to pick weeklyProduct or annualProduct.
     */
    WEEKLY,
    ANNUAL
}
