// Stand-in for Firebase Authentication: anonymous sign-in makes one user with a fresh uid and keeps it.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor()

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        testSignInError?.let { return Tasks.forException(it) }
        if (currentUser == null) currentUser = FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        /** TESTS ONLY. When set, sign-in fails with it, as on a device that is offline. Reset it to null. */
        var testSignInError: Exception? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
