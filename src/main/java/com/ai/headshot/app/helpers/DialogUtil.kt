/*
 * Shows a modal dialog built from one layout, with a title, a description and a single button. The
 * overload without a callback passes an empty lambda.
 */
package com.ai.headshot.app.helpers

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ai.headshot.app.R

object DialogUtil {


    fun showCustomDialog(
        context: Context,
        title: String,
        description: String,
        buttonText: String,
        clickListener: () -> Unit
    ) {
        val dialog = Dialog(context)
        // The layout must be set before the findViewById calls below, because the views do not
        // exist until then.
        dialog.setContentView(R.layout.alert_dialog_layout)
        val dialogTitle = dialog.findViewById<TextView>(R.id.dialogTitleText)
        val dialogDescription = dialog.findViewById<TextView>(R.id.dialogDescriptionText)
        val dialogOkButton = dialog.findViewById<TextView>(R.id.dialogOkButton)
        // The window may be null, so the background is set only when it exists.
        dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_dialog_bg_with_radius))
        dialogTitle.text = title
        dialogDescription.text = description
        dialogOkButton.text = buttonText
        // Back presses and outside taps do nothing, so the button is the only way to close the
        // dialog.
        dialog.setCancelable(false)
        dialogOkButton.setOnClickListener {
            // The dialog is dismissed before the caller's callback runs.
            dialog.dismiss()
            clickListener.invoke()
        }
        dialog.show()

    }


    fun showCustomDialog(
        context: Context,
        title: String,
        description: String,
        buttonText: String
    ) {
        showCustomDialog(context, title, description, buttonText, {})
    }
}
