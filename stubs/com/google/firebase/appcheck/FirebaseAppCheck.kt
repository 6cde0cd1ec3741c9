// Stand-in for Firebase App Check: the installed provider factory issues tokens, kept until they expire.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

/**
 * Unlike the real AppCheckToken, which also carries the token string, this one holds only an
 * expiry time.
 */
class AppCheckToken internal constructor(val expireTimeMillis: Long)

class FirebaseAppCheck private constructor() {
    private var factory: PlayIntegrityAppCheckProviderFactory? = null
    private var cached: AppCheckToken? = null

    @Synchronized
    fun installAppCheckProviderFactory(factory: PlayIntegrityAppCheckProviderFactory) {
        this.factory = factory
        cached = null
    }

    @Synchronized
    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckToken> {
        val provider = factory ?: return Tasks.forException(IllegalStateException("No App Check provider installed"))
        val token = cached?.takeIf { !forceRefresh && it.expireTimeMillis > System.currentTimeMillis() }
            ?: provider.newToken().also { cached = it }
        return Tasks.forResult(token)
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance() = instance
    }
}
