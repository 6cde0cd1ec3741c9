package com.ai.headshot.app.ui.screens.main_flow

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Button
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.working_on_photos.WorkingOnPhotosScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkingOnPhotosTest {

    @Test
    fun notifyMeStoresTokenAndTrainedPackOpensTabBar() {
        val uid = signIn()
        // The documents PickModelViewModel writes when training starts, and the ids it keeps.
        val pack = FirebaseFirestore.getInstance().collection("userModelsXL/$uid/models/model-1/packs").document("pack-1")
        pack.set(mapOf("modelId" to "model-1", "status" to 1))
        UserModelSharedDataHolder.saveModelId("model-1")
        UserModelSharedDataHolder.savePackId("pack-1")
        val screen = Robolectric.buildActivity(WorkingOnPhotosScreen::class.java).setup().get()
        idle()
        assertNull(nextStarted())

        // Notify me asks for the notification permission; the user allows it.
        screen.findViewById<Button>(R.id.workingOnPhotosScreenNotifyMeButton).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        val stored = FirebaseFirestore.getInstance().collection("fcmTokens").get().result.documents.single { it.id == uid }
        assertEquals(FirebaseMessaging.getInstance().token.result, stored["fcmToken"])

        pack.update("status", 3)
        idle()
        val tabs = nextStarted()!!
        assertEquals(TabBarMainActivity::class.java.name, tabs.component!!.className)
        assertEquals("realisticAITab", tabs.getStringExtra("START_TAB"))
    }
}
