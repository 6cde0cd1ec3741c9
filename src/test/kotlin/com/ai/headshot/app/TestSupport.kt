package com.ai.headshot.app

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.IapIds
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.ResultValue
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Purchases
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

// Helpers shared by the tests: the main looper, the stand-ins' threads, started activities and picked photos.

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Idles the main looper while other threads (AsyncTask, the loopback server) work, until [done] or 10 s pass. */
fun waitFor(done: () -> Boolean): Boolean {
    repeat(200) {
        idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/** Signs in through the Auth stand-in, as SplashScreen does, and returns the uid. */
fun signIn(): String {
    FirebaseAuth.getInstance().signInAnonymously()
    idle()
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** Signs the Auth stand-in's user out, so that the next sign-in is a new user with no data. */
fun signOut() = FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(FirebaseAuth.getInstance(), null)

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** A PNG file as a picked photo: [content] gives two colours (a face to the stand-in), else one colour (blank). */
fun photo(name: String, content: Boolean = true): Uri {
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(IntArray(64 * 64) { if (content && it % 64 > 31) 0xFF884422.toInt() else 0xFF222222.toInt() }, 0, 64, 0, 0, 64, 64)
    val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** A subscribed user: the billing stand-in is set paid (tests alone do this) and the app's own check sets premium. */
fun becomePremium() {
    Purchases.testPaidSubscriptions = mutableSetOf(IapIds.WEEKLY.value)
    IapProductService.checkIapValidation { if (it is ResultValue.Success) Constants.isPremium = it.value }
    idle()
}

/** Back to the unpaid user that every test starts as. */
fun becomeUnpaid() {
    Constants.isPremium = false
    Purchases.testPaidSubscriptions = null
}
