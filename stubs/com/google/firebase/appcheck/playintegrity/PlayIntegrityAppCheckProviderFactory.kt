// Stand-in for the Play Integrity App Check provider: no device attestation runs; it issues hour-long tokens.
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.AppCheckToken

class PlayIntegrityAppCheckProviderFactory private constructor() {
    internal fun newToken() = AppCheckToken(System.currentTimeMillis() + 3_600_000)

    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
