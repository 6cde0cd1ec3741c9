/*
 * Walks rows of the settings list for a signed-in user. Row 1 opens a share chooser. Row 2 opens
 * the feedback screen, whose next button mails a report with the uid, device ids and the comment.
 * Row 5 shows the restore-failure dialog.
 */
package com.ai.headshot.app.ui.screens

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.idle
import com.ai.headshot.app.nextStarted
import com.ai.headshot.app.signIn
import com.ai.headshot.app.ui.screens.settings.SettingsScreen
import com.ai.headshot.app.ui.screens.settings.feedback.SettingsFeedbackScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun shareContactAndRestore() {
        val uid = signIn()
        val screen = Robolectric.buildActivity(SettingsScreen::class.java).setup().get()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.settingsScreenRecyclerView)
        // The row is scrolled to first, because findViewHolderForAdapterPosition returns null for
        // rows that are not laid out.
        fun tap(row: Int) {
            list.scrollToPosition(row)
            idle()
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            idle()
        }

        tap(1)
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        tap(2)
        val feedback = Robolectric.buildActivity(SettingsFeedbackScreen::class.java, nextStarted()).setup().get()
        val next = feedback.findViewById<Button>(R.id.settingsFeedbackScreenNextButton)
        // Next stays disabled until a category is picked and a comment is typed.
        assertFalse(next.isEnabled)
        feedback.findViewById<View>(R.id.feedBackScreenBugsButton).performClick()
        feedback.findViewById<EditText>(R.id.commentEditText).setText("It crashes & stops")
        assertTrue(next.isEnabled)
        next.performClick()
        val mail = nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val uri = Uri.parse(mail.data.toString().replaceFirst("mailto:", "mailto://x/"))
        assertEquals("Bugs", uri.getQueryParameter("subject"))
        val body = uri.getQueryParameter("body")!!
        // The body starts with the uid line followed by the RevenueCat id line, and it contains a
        // device name line.
        assertTrue(body, body.startsWith("UserId: $uid\nDeviceRCatId: ") && "\nDeviceName: " in body)
        // The comment holds "&", so matching it whole shows it was encoded rather than splitting
        // the query.
        assertTrue(body.endsWith("\n\nIt crashes & stops"))

        tap(5)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // No subscription is paid, so restore shows the failure text.
        assertEquals(screen.getString(R.string.restore_fail_desc), dialog.findViewById<TextView>(R.id.dialogDescriptionText).text)
    }
}
