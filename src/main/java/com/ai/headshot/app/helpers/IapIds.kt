/*
 * Maps each subscription plan to its product id string in the store.
 */
package com.ai.headshot.app.helpers

enum class IapIds(val value: String) {
    WEEKLY("com.ai.headshot.app.weekly:weekly"),
    ANNUAL("com.ai.headshot.app.yearly:yearly")
}
