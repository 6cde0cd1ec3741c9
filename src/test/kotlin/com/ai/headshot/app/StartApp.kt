package com.ai.headshot.app

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The start command's host (mvn -q test -Dtest=StartApp, kept out of the normal test run): Robolectric creates
// BaseApplication from the manifest and launches the launcher activity on a device without the Play Store,
// runs the main looper until the app settles and prints each screen it reaches.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var quiet = 0
        while (quiet < 30) {
            if (intent == null) {
                quiet++
            } else {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<Activity>
                println("Screen: ${screen.simpleName}")
                Robolectric.buildActivity(screen, intent).setup()
                quiet = 0
            }
            Thread.sleep(50) // lets the stand-ins' threads post their answers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
