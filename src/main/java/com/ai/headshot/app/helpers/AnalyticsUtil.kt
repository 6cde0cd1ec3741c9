package com.ai.headshot.app.helpers

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsUtil {

    /**
     * Logs the event with Firebase Analytics, each entry of params becoming a string parameter.
     */
    fun sendEvent(context: Context, name: String, params: Map<String, String>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }
}
