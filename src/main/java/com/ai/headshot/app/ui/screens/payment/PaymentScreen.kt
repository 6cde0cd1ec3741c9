/*
 * Paywall screen where the user picks a weekly or annual plan and buys it through
 * IapProductService. onCreate binds the views, starts the product fetch behind the shared loader,
 * wires the listeners and schedules the close and help controls to fade in. Taps on the plan cards
 * and on their radio buttons both go to weeklySelected or yearlySelected, which keep the two radio
 * buttons mutually exclusive by hand and relabel the buy button. The buy handler reads which radio
 * button is checked, passes that plan to the service and starts the purchase. Help opens a bottom
 * sheet whose links open the terms and privacy pages outside the app.
 */
package com.ai.headshot.app.ui.screens.payment

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.IapType
import com.ai.headshot.app.helpers.ResultValue
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Paywall with a weekly and an annual plan; prices load on open, and a successful purchase sets
 * Constants.isPremium and closes the screen.
 */
class PaymentScreen : BaseActivity() {

    /**
     * All views are lateinit and assigned in setViews, so setViews must run before anything else
     * reads them.
     */
    private lateinit var closeButton: ImageView
    private lateinit var closeText: TextView
    private lateinit var helpButton: CardView
    private lateinit var oneWeekButton: CardView
    private lateinit var oneYearButton: CardView
    private lateinit var buyButton: Button

    private lateinit var oneWeekRadioButton: RadioButton
    private lateinit var oneYearRadioButton: RadioButton
    private lateinit var weeklyPriceText: TextView
    private lateinit var yearlyPriceText: TextView

    /**
     * setViews has to come first because getIAP, onClickListeners and showTopButtons all read the
     * lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_screen_layout)

        setViews()
        getIAP()
        onClickListeners()
        showTopButtons()
    }

    private fun setViews() {
        closeButton = findViewById(R.id.paymentScreenCloseButton)
        closeText = findViewById(R.id.paymentScreenCloseText)
        helpButton = findViewById(R.id.paymentScreenHelpButton)
        oneWeekButton = findViewById(R.id.paymentScreenWeeklySubCardView)
        oneYearButton = findViewById(R.id.paymentScreenYearlySubCardView)
        buyButton = findViewById(R.id.paymentScreenBuyButton)
        oneWeekRadioButton = findViewById(R.id.paymentScreenWeeklySubRadioButton)
        oneYearRadioButton = findViewById(R.id.paymentScreenYearlySubRadioButton)

        weeklyPriceText = findViewById(R.id.paymentScreenWeeklySubPriceText)
        yearlyPriceText = findViewById(R.id.paymentScreenYearlySubPriceText)

        // Hide close and help buttons initially
        closeButton.alpha = 0f
        closeText.alpha = 0f
        helpButton.alpha = 0f
    }

    private fun showTopButtons() {
        // Waits 5000 ms on the main looper, then fades close and help from alpha 0 to 1 over 1000
        // ms each. closeText has no animator of its own; it copies closeButton's alpha on every
        // animation frame, so the two stay in step.
        Handler(Looper.getMainLooper()).postDelayed({
            val fadeInClose = ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f)
            fadeInClose.duration = 1000
            fadeInClose.addUpdateListener { closeText.alpha = closeButton.alpha }

            val fadeInHelp = ObjectAnimator.ofFloat(helpButton, "alpha", 0f, 1f)
            fadeInHelp.duration = 1000

            fadeInClose.start()
            fadeInHelp.start()
        }, 5000) // Delay of 5 seconds
    }

    private fun onClickListeners() {
        radioButtonListeners()
    }

    private fun getIAP() {
        showLoader()
        // Price texts are filled only on Success and only for products the service holds; on
        // Failure the screen just logs. hideLoader runs after either branch, so the loader from
        // showLoader is always dismissed once the callback arrives.
        IapProductService.getIAPProducts { result ->
            when (result) {
                is ResultValue.Success -> {
                    Log.i("SplashScreen", "Successfully fetched IAP products.")
                    // Update UI with product details
                    IapProductService.weeklyProduct?.let { weeklyProduct ->
                        "${weeklyProduct.price.formatted}${getString(R.string.week_text)} ${getString(R.string.cancel_anytime)}".also {
                            weeklyPriceText.text =
                                it
                        }
                    }
                    IapProductService.annualProduct?.let { annualProduct ->
                        "${annualProduct.price.formatted}${getString(R.string.year_text)} ${getString(R.string.cancel_anytime)}".also {
                            yearlyPriceText.text =
                                it
                        }
                    }
                }
                is ResultValue.Failure -> {
                    Log.e("SplashScreen", "Failed to fetch IAP products: ${result.exception.message}")
                }
            }
            hideLoader()
        }
    }

    /**
     * ColorStateList matches states in order: the first entry is "not checked" (negated attribute)
     * and takes light_blue, the second is checked and takes white. One list is shared by both
     * radio buttons.
     */
    private fun radioButtonListeners() {
        // Set color for the RadioButton
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.light_blue),
            ContextCompat.getColor(this, R.color.white)
        )

        val colorStateList = ColorStateList(states, colors)

        oneWeekRadioButton.buttonTintList = colorStateList
        oneYearRadioButton.buttonTintList = colorStateList

        // Card and radio taps go to the same functions, so either area selects the plan.
        oneWeekButton.setOnClickListener {
            weeklySelected()
        }
        oneYearButton.setOnClickListener {
            yearlySelected()
        }
        oneWeekRadioButton.setOnClickListener {
            weeklySelected()
        }
        oneYearRadioButton.setOnClickListener {
            yearlySelected()
        }

        closeButton.setOnClickListener {
            finish()
        }

        helpButton.setOnClickListener {
            helpTapped()
        }

        // The plan is read from the radio state when the button is tapped; if both were checked,
        // weekly would win. The screen is marked premium and closed only on a Success whose value
        // is true. A false Success or a Failure leaves the screen open with the loader hidden.
        buyButton.setOnClickListener {
            AIHeadshotLoader.shared.showLoader(this)
            val selectedProduct: IapType? = when {
                oneWeekRadioButton.isChecked -> IapType.WEEKLY
                oneYearRadioButton.isChecked -> IapType.ANNUAL
                else -> null
            }
            // If neither radio button is checked, no purchase starts.
            if (selectedProduct != null) {
                // The chosen type is handed to the service before startPurchases, which itself
                // receives only the activity and the callback.
                IapProductService.setupSelectedProduct(selectedProduct)
                IapProductService.startPurchases(this) { result ->
                    when (result) {
                        is ResultValue.Success -> {
                            if (result.value) {
                               Constants.isPremium = true
                                finish()
                            }
                        }
                        is ResultValue.Failure -> {
                            Log.d("PaymentScreen Error : ", result.exception.message?:"")
                        }
                    }
                    AIHeadshotLoader.shared.hideLoader()
                }
            } else {

                Log.d("PaymentScreen Error : ", "testing")
            }
        }
    }

    /**
     * Unchecks the annual button first, so exactly one plan is checked after this runs; the buy
     * label switches to the weekly trial text.
     */
    private fun weeklySelected() {
        oneYearRadioButton.isChecked = false
        oneWeekRadioButton.isChecked = true

        buyButton.text = getString(R.string.start_week_trial)
    }

    /**
     * Mirror of weeklySelected for the annual plan, with the continue label.
     */
    private fun yearlySelected() {
        oneWeekRadioButton.isChecked = false
        oneYearRadioButton.isChecked = true

        buyButton.text = getString(R.string.continue_text)
    }

    private fun helpTapped(){
        val dialog = BottomSheetDialog(this, R.style.SheetDialog)
        val inflater = LayoutInflater.from(this)
        // Inflated with a null parent; the dialog supplies the container when setContentView runs.
        val view = inflater.inflate(R.layout.onboarding_help_layout, null)
        view.setBackgroundResource(R.drawable.bottom_sheet_dialog_background)

        // This must run before view.parent is read below, because the view has no parent until it
        // is placed in the dialog. Making that parent transparent lets the rounded sheet
        // background show.
        dialog.setContentView(view)

        // Find the links and set click listeners
        val termsOfUse: View = view.findViewById(R.id.bottomSheetDialogTermsOfUse)
        val privacyPolicy: View = view.findViewById(R.id.bottomSheetDialogPrivacyPolicy)

        // Each link opens its page and then dismisses the sheet.
        termsOfUse.setOnClickListener {
            // Handle Terms of Use click
            showTerms()
            dialog.dismiss()
        }

        privacyPolicy.setOnClickListener {
            // Handle Privacy Policy click
            showPrivacyPolicy()
            dialog.dismiss()
        }

        // Make the background of the dialog's parent transparent
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        dialog.show()
    }

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it, usually a browser;
     * showPrivacyPolicy works the same way.
     */
    private fun showTerms() {
        val url = "https://www.app-vendor.example/terms"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun showPrivacyPolicy() {
        val url = "https://app-vendor.example/privacy"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Both helpers wrap the shared loader singleton; getIAP pairs them around the product fetch.
     */
    private fun showLoader(){
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader(){
        AIHeadshotLoader.shared.hideLoader()
    }
    
}
