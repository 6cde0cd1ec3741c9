/*
 * Shows the settings menu as a vertical list of six rows and turns a tap on each row into an
 * action: rate, share, feedback, open one of two web pages, or restore purchases. onCreate
 * inflates the layout and colors the status bar. It then calls setViews before setupRV, because
 * setupRV uses the recycler that setViews looks up. Rows are matched to actions by position, so
 * the order built in getItemList decides what each row does. Restoring purchases shows a shared
 * loader, waits for IapProductService's callback, shows a dialog for the result, then hides the
 * loader. Rating stores a shared-preferences flag so the review flow is offered only once.
 */
package com.ai.headshot.app.ui.screens.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.helpers.DialogUtil
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.PurchaseResponse
import com.ai.headshot.app.helpers.ResultValue
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.settings.adapter.SettingsAdapter
import com.ai.headshot.app.ui.screens.settings.feedback.SettingsFeedbackScreen
import com.ai.headshot.app.ui.screens.settings.model.SettingsModel
import com.google.android.play.core.review.ReviewManagerFactory

class SettingsScreen : BaseActivity() {
    /**
     * These lateinit views are set in setViews and setupRV during onCreate. Reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var versionCode: TextView
    private lateinit var settingsAdapter: SettingsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_screen_layout)
        this.window.statusBarColor = ContextCompat.getColor(
            this, R
                .color.background_color
        )

        setViews()
        setupRV()
    }

    private fun setViews() {

        recycler = findViewById(R.id.settingsScreenRecyclerView)
        versionCode = findViewById(R.id.versionCodeText)
        versionCode.text = "Version Code : 20"
    }

    private fun setupRV() {
        // The adapter gets its rows from getItemList, whose index order must match the cases in
        // the click handler below.
        settingsAdapter = SettingsAdapter(getItemList())
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler.adapter = settingsAdapter

        // Positions follow the order of getItemList()
        settingsAdapter.onItemClick = {
            when (it) {
                0 -> {
                    askForRating()
                }

                1 -> {
                    // An ACTION_SEND intent with a text/plain body carrying the app's store link.
                    // createChooser makes the system show the list of target apps.
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Check out : https://play.google.com/store/apps/details?id=com.ai.headshot.app"
                    )
                    startActivity(Intent.createChooser(shareIntent, "Share app via"))
                }

                2 -> {
                    sendFeedbackScreen()
                }

                3->{
                    // ACTION_VIEW on a web URI opens it in whichever app handles links.
                    // startActivity throws ActivityNotFoundException if no such app is installed.
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/privacy"))

                    startActivity(intent)
                }

                4->{
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/terms"))
                startActivity(intent)
            }
                5->{
                    restorePurchasesTapped()
                }


            }
        }
    }

    private fun restorePurchasesTapped() {
        AIHeadshotLoader.shared.showLoader(this)
        // The callback reports a ResultValue. Success carries a PurchaseResponse, and Failure
        // carries the exception.
        IapProductService.restorePurchases {

            when (it) {
                is ResultValue.Success -> {
                    // Only PURCHASE_SUCCESS and PURCHASE_FAIL show a dialog. Any other response
                    // just closes the loader.
                    when (it.value) {
                        PurchaseResponse.PURCHASE_SUCCESS -> {
                            DialogUtil.showCustomDialog(
                                this@SettingsScreen,
                                getString(R.string.restore_purchases),
                                getString(R.string.restore_success_desc),
                                getString(R.string.ok_text)
                            )
                        }

                        PurchaseResponse.PURCHASE_FAIL -> {
                            DialogUtil.showCustomDialog(
                                this@SettingsScreen,
                                getString(R.string.error_text),
                                getString(R.string.restore_fail_desc),
                                getString(R.string.ok_text)
                            )
                        }

                        else -> {

                        }
                    }

                }

                is ResultValue.Failure -> {
                    // The exception message is shown as is. A null message becomes the text "null"
                    // through toString.
                    DialogUtil.showCustomDialog(
                        this@SettingsScreen,
                        getString(R.string.error_text),
                        it.exception.message.toString(),
                        getString(R.string.ok_text)
                    )
                }

                else -> {}
            }
            // Runs after every branch, so the loader shown at the start is hidden whatever the
            // outcome.
            AIHeadshotLoader.shared.hideLoader()
        }
    }

    /**
     * Six rows, in the order rate, share, contact, privacy, terms, restore, which gives indices 0
     * to 5 in setupRV's click handler.
     */
    private fun getItemList(): ArrayList<SettingsModel> {
        val list = ArrayList<SettingsModel>()
        list.add(
            SettingsModel(
                R.drawable.rate_us, getString(R.string.rate_us)
            )
        )
        list.add(
            SettingsModel(
                R.drawable.share_app, getString(R.string.share_app)
            )
        )
        list.add(
            SettingsModel(
                R.drawable.contact_us, getString(R.string.contact_us)
            )
        )
        list.add(
            SettingsModel(
                R.drawable.privacy_policy, getString(R.string.privacy_policy)
            )
        )
        list.add(
            SettingsModel(
                R.drawable.terms_of_use, getString(R.string.terms_of_use)
            )
        )
        list.add(
            SettingsModel(
                R.drawable.restore_subs_icon, getString(R.string.restore_subscriptions)
            )
        )
        return list
    }

    private fun askForRating() {

        // The review flow runs only if the isUserRatedApp flag is false. Otherwise the user gets a
        // toast.
        if (!getMySharedPrefences().getBoolean("isUserRatedApp", false)) {
            val manager = ReviewManagerFactory.create(this)
            // The request is asynchronous. Its result is a ReviewInfo, which is needed to launch
            // the in-app review.
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    // The Play review API does not report whether the user actually left a rating.
                    // So the flag is set to true once the flow completes, and later taps show the
                    // toast.
                    flow.addOnCompleteListener { _ ->
                        Globals.isHelpUsGrowOpen = true
                        getMySharedPrefences().edit()
                            .putBoolean("isUserRatedApp", true)
                            .apply()
                    }
                } else {
                    // The review flow could not be requested; keep the app marked as not rated
                    getMySharedPrefences().edit()
                        .putBoolean("isUserRatedApp", false)
                        .apply()
                }
            }
        } else {
            Toast.makeText(this, "You already rated.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun sendFeedbackScreen() {
        startActivity(Intent(this, SettingsFeedbackScreen::class.java))
    }
}
