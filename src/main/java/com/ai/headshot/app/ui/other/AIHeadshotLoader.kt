package com.ai.headshot.app.ui.other

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Window
import com.ai.headshot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds a single dialog reference, replaced on each showLoader call that gets past the showing
 * checks.
 */
class AIHeadshotLoader {
    private var dialog: Dialog? = null
    companion object {
        var shared = AIHeadshotLoader()
    }

    fun showLoader(context: Context?) {

        if (context == null) return

        if (dialog?.isShowing == true) return

        // Dialog creation and show run on the main thread, so callers may invoke this from any
        // thread. The check is made again there, since an earlier call may have shown its dialog
        // in between.
        CoroutineScope(Dispatchers.Main).launch {
            if (dialog?.isShowing == true) return@launch
            val localDialog = Dialog(context)
            dialog = localDialog
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            localDialog.setContentView(R.layout.loader_layout)
            localDialog.setCancelable(false)
            localDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // A finishing activity gets no dialog shown, though it still becomes the stored
            // reference.
            if (context is Activity) {
                if (!context.isFinishing) {
                    try {
                        localDialog.show()
                    } catch (e: Exception) {
                        print(e.localizedMessage)
                    }
                }
            } else {
                try {
                    localDialog.show()
                } catch (e: Exception) {
                    print(e.localizedMessage)
                }
            }
        }
    }

    fun hideLoader() {
        CoroutineScope(Dispatchers.Main).launch {
            val localDialog = dialog
            // Dismisses only a dialog that is currently showing; otherwise nothing happens.
            if (localDialog?.isShowing == true) {
                try {
                    localDialog.dismiss()
                } catch (e: Exception){
                    print(e.localizedMessage)
                }
            }
        }
    }
}
