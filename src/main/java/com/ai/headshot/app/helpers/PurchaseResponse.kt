/*
 * Outcome of restorePurchases: whether a weekly or annual subscription is active.
 */
package com.ai.headshot.app.helpers

enum class PurchaseResponse {
    PURCHASE_SUCCESS, PURCHASE_FAIL
}
