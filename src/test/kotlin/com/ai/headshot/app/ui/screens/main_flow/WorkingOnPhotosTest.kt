/*
 * Tests the screens shown while training runs: WorkingOnPhotosScreen after a first model and
 * WorkingOnPacksScreen after a new pack. The first test seeds a pack at status 1 with the ids
 * saved in UserModelSharedDataHolder. It then grants the notification permission through Notify me
 * and checks that the FCM token is stored. Finally it sets the pack to status 3 and expects the
 * tab bar to open on the realistic AI tab. The second test starts a real pack with
 * PackPickViewModel, stores its ids in the app prefs, and waits for the ready view. It then
 * follows Take a look into RealisticAIResultScreen.
 */
package com.ai.headshot.app.ui.screens.main_flow

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import com.ai.headshot.app.R
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.idle
import com.ai.headshot.app.idleFor
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen.PackPickViewModel
import com.ai.headshot.app.ui.screens.main_flow.result_screen.RealisticAIResultScreen
import com.ai.headshot.app.ui.screens.main_flow.working_on_photos.WorkingOnPhotosScreen
import com.ai.headshot.app.ui.screens.main_flow.wroking_on_packs.WorkingOnPacksScreen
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
        // While the pack is still at status 1, the screen starts nothing.
        assertNull(nextStarted())

        // Notify me asks for the notification permission; the user allows it.
        screen.findViewById<Button>(R.id.workingOnPhotosScreenNotifyMeButton).performClick()
        // Robolectric records the last permission request, and it must be only POST_NOTIFICATIONS.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Robolectric does not answer the request itself, so the test grants the permission and
        // then calls onRequestPermissionsResult by hand with PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // The token is stored in fcmTokens under a document whose id is the user's uid.
        val stored = FirebaseFirestore.getInstance().collection("fcmTokens").get().result.documents.single { it.id == uid }
        assertEquals(FirebaseMessaging.getInstance().token.result, stored["fcmToken"])

        // Status 3 on the pack makes the screen open the tab bar on realisticAITab.
        pack.update("status", 3)
        idle()
        val tabs = nextStarted()!!
        assertEquals(TabBarMainActivity::class.java.name, tabs.component!!.className)
        assertEquals("realisticAITab", tabs.getStringExtra("START_TAB"))
    }

    @Test
    fun packScreenShowsReadyPackThenItsCards() {
        val app = RuntimeEnvironment.getApplication()
        val uid = signIn()
        val photo = "http://127.0.0.1/upload/1.png"
        FirebaseFirestore.getInstance().collection("userModelsXL/$uid/models").document("model-1")
            .set(mapOf("modelId" to "model-1", "status" to 3, "imageUrls" to listOf(photo)))
        UserModelSharedDataHolder.saveModelId("model-1")
        // One style with four images per prompt, so the finished pack has four images.
        UserModelSharedDataHolder.selectedPickModels.add(Category(id = "man-01", imagesPerPrompt = 4))
        PackPickViewModel().startPackProcessForAI()
        idle()
        // The model and pack ids are also written to the app prefs under MODEL_ID and PACK_ID
        // before the screen opens.
        app.getSharedPreferences("AIHeadshotGeneratorAppPrefs", Context.MODE_PRIVATE).edit()
            .putString("MODEL_ID", "model-1").putString("PACK_ID", UserModelSharedDataHolder.packId).commit()
        val screen = Robolectric.buildActivity(WorkingOnPacksScreen::class.java).setup().get()
        idle()
        val ready = screen.findViewById<View>(R.id.workingOnPacksScreenReadyView)
        // The ready view stays hidden while the pack is still in progress.
        assertEquals(View.GONE, ready.visibility)

        // The backend finishes the pack (status 3).
        idleFor(3100)
        assertEquals(View.VISIBLE, ready.visibility)
        screen.findViewById<View>(R.id.workingOnPacksScreenReadyTakeALookButton).performClick()
        val results = Robolectric.buildActivity(RealisticAIResultScreen::class.java, nextStarted()).setup().get()
        idle()
        // Four copies of the model's single photo, one for each image of the one picked style.
        assertEquals(List(4) { photo }, results.allImages)
    }
}
