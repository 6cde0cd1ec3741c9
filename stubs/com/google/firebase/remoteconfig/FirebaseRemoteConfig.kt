// Stand-in for Firebase Remote Config: fetchAndActivate reads remote-config.properties beside this file.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Properties

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun setMinimumFetchIntervalInSeconds(duration: Long) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}

class FirebaseRemoteConfig private constructor() {
    private var active: Map<String, String> = emptyMap()

    /** The file is read on every fetch, so the interval changes nothing here. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** Succeeds with true when the activated values differ from those active before. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> = try {
        val file = Properties().apply {
            FirebaseRemoteConfig::class.java.getResourceAsStream("remote-config.properties")!!.use { load(it) }
        }
        val fetched = file.stringPropertyNames().associateWith { file.getProperty(it) }
        val changed = fetched != active
        active = fetched
        Tasks.forResult(changed)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun getLong(key: String) = active[key]?.trim()?.toLongOrNull() ?: 0L

    fun getBoolean(key: String) = active[key]?.trim()?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    fun getString(key: String) = active[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
