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
        if (currentUser == null) currentUser = FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
