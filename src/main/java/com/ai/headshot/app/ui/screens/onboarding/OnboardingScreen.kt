/*
 * Runs a first-launch walkthrough as a ViewPager2 with swiping turned off, so only the Next button
 * and the rating callback move between pages. The page list is built once from
 * Globals.isHelpUsGrowOpen and holds three or four pages. The Next handler looks at the current
 * index and the page count, then either advances, starts the in-app review flow, starts a weekly
 * subscription purchase, or finishes. Each finishing path, including the close button and a
 * successful purchase, goes through onBoardingSuccess, which records completion and replaces the
 * task with the tab bar screen. The close and help buttons fade in on the last page, and the help
 * sheet offers terms, privacy and purchase restore.
 */
package com.ai.headshot.app.ui.screens.onboarding

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.viewpager2.widget.ViewPager2
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.AnalyticsUtil
import com.ai.headshot.app.helpers.DialogUtil
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.IapType
import com.ai.headshot.app.helpers.PurchaseResponse
import com.ai.headshot.app.helpers.ResultValue
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.onboarding.adapter.OnboardingSliderAdapter
import com.ai.headshot.app.ui.screens.onboarding.model.OnboardingModel
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewManagerFactory

class OnboardingScreen : BaseActivity() {

    /**
     * Built from getItemList in setupVP; its itemCount (3 or 4) drives every page-index decision
     * in the Next and page-change handlers.
     */
    private lateinit var onboardingAdapter: OnboardingSliderAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var nextButton: Button
    private lateinit var helpButton: CardView
    private lateinit var closeButton: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_screen_layout)

        // setViews must run before setupVP and onClickListeners, because both read the lateinit
        // views; reversing the order throws UninitializedPropertyAccessException.
        setViews()
        setupVP()
        onClickListeners()
    }

    private fun setViews() {
        viewPager = findViewById(R.id.onboardingScreenViewPager)
        nextButton = findViewById(R.id.onboardingScreenNextButton)
        closeButton = findViewById(R.id.onboardingCloseButton)
        helpButton = findViewById(R.id.onboardingHelpButton)
    }

    private fun setupVP() {
        onboardingAdapter = OnboardingSliderAdapter(getItemList())
        viewPager.adapter = onboardingAdapter
        // With swiping disabled, pages change only through setCurrentItem calls, so the Next
        // handler fully controls the flow.
        viewPager.isUserInputEnabled = false
    }

    private fun onClickListeners() {
        nextButton.setOnClickListener {
            // Index 2 is the third page. In a three-page list it is also the last page, so the
            // branches below decide between finishing and buying. For example, three pages, not
            // premium and onboardingLastStepVisible true leads to buyWeeklyTapped.
            if (viewPager.currentItem == 2) {
                // With four pages, the third one is the rating page
                if (onboardingAdapter.itemCount == 4) {
                    askForRating()
                } else if (Constants.isPremium == true) {
                    onBoardingSuccess()
                } else if (Globals.onboardingLastStepVisible == true) {
                    buyWeeklyTapped()
                } else {
                    onBoardingSuccess()
                }
            } else {
                // This branch advances while a later page exists. In a four-page list at index 3,
                // 3 + 1 < 4 fails, so the last page falls through to the finish-or-buy choice.
                if (viewPager.currentItem + 1 < onboardingAdapter.itemCount) {
                    viewPager.setCurrentItem(viewPager.currentItem + 1)
                } else if (Constants.isPremium == true) {
                    onBoardingSuccess()
                } else if (Globals.onboardingLastStepVisible == true) {
                    buyWeeklyTapped()
                } else {
                    onBoardingSuccess()
                }
            }
        }

        closeButton.setOnClickListener {
            onBoardingSuccess()
        }

        helpButton.setOnClickListener {
            helpTapped()
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The last index is itemCount - 1, which is 3 for four pages and 2 for three.
                if (position == onboardingAdapter.itemCount - 1) {
                    showTopButtons()
                } else {
                    hideTopButtons()
                }
            }
        })
    }

    private fun helpTapped() {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        // No parent is passed here; the BottomSheetDialog supplies the container in
        // setContentView.
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.onboarding_help_layout, null)
        view.setBackgroundResource(R.drawable.bottom_sheet_dialog_background)
        bottomSheetDialog.setContentView(view)

        view.findViewById<View>(R.id.bottomSheetDialogTermsOfUse).setOnClickListener {
            showTerms()
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.bottomSheetDialogPrivacyPolicy).setOnClickListener {
            showPrivacyPolicy()
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.bottomSheetDialogRestorePurcheses).setOnClickListener {
            restorePurchasesTapped()
            bottomSheetDialog.dismiss()
        }

        // The parent exists only after setContentView has attached the view. Clearing its
        // background lets the rounded sheet drawable show through.
        val parent = view.parent as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        bottomSheetDialog.show()
    }

    private fun showTerms() {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://www.company.example/terms")
        startActivity(openURL)
    }

    private fun showPrivacyPolicy() {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://company.example/privacy")
        startActivity(openURL)
    }

    private fun restorePurchasesTapped() {
        // The loader stays up until the restore callback runs; hideLoader at the end runs for
        // every result branch, including the silent else cases.
        AIHeadshotLoader.shared.showLoader(this)

        IapProductService.restorePurchases { result ->
            when (result) {
                is ResultValue.Success -> {
                    when (result.value) {
                        PurchaseResponse.PURCHASE_SUCCESS -> {
                            DialogUtil.showCustomDialog(
                                this,
                                getString(R.string.restore_purchases),
                                getString(R.string.restore_success_desc),
                                getString(R.string.ok_text),
                            )
                        }

                        PurchaseResponse.PURCHASE_FAIL -> {
                            DialogUtil.showCustomDialog(
                                this,
                                getString(R.string.error_text),
                                getString(R.string.restore_fail_desc),
                                getString(R.string.ok_text),
                            )
                        }

                        else -> {}
                    }
                }

                is ResultValue.Failure -> {
                    DialogUtil.showCustomDialog(
                        this,
                        getString(R.string.error_text),
                        result.exception.message.toString(),
                        getString(R.string.ok_text),
                    )
                }

                else -> {}
            }
            AIHeadshotLoader.shared.hideLoader()
        }
    }

    private fun showTopButtons() {
        val handler = Handler(Looper.getMainLooper())

        // Each call schedules a new fade after a 3000 ms delay, and the fade itself takes 1000 ms.
        // Both buttons animate alpha from 0 to 1 together.
        val r = Runnable {
            val closeButtonAnimation = ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f)
            closeButtonAnimation.duration = 1000
            val helpButtonAnimation = ObjectAnimator.ofFloat(helpButton, "alpha", 0f, 1f)
            helpButtonAnimation.duration = 1000
            closeButtonAnimation.start()
            helpButtonAnimation.start()
        }

        handler.postDelayed(r, 3000)
    }

    private fun hideTopButtons() {
        // Only alpha changes here; visibility is left as it is.
        closeButton.alpha = 0f
        helpButton.alpha = 0f
    }

    private fun askForRating() {
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()

        // Both the success and failure branches end by moving one page forward. From the rating
        // page at index 2, this lands on the last page, whose selection triggers showTopButtons.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)

                // The review flow completes whether or not the user actually rated, so this runs
                // in either case.
                flow.addOnCompleteListener {
                    Globals.isHelpUsGrowOpen = true
                    // Both branches store false under "isUserRatedApp"; only this success branch
                    // also sets isHelpUsGrowOpen.
                    getMySharedPrefences().edit().putBoolean("isUserRatedApp", false).apply()
                    viewPager.setCurrentItem(viewPager.currentItem + 1)
                }
            } else {
                getMySharedPrefences().edit().putBoolean("isUserRatedApp", false).apply()
                viewPager.setCurrentItem(viewPager.currentItem + 1)
            }
        }
    }

    private fun getItemList(): ArrayList<OnboardingModel> {
        val listOfItems = arrayListOf<OnboardingModel>()
        listOfItems.add(
            OnboardingModel(
                getString(R.string.onboarding_1_title),
                getString(R.string.onboarding_1_description),
                R.drawable.onboarding_1_bg
            )
        )
        listOfItems.add(
            OnboardingModel(
                getString(R.string.onboarding_2_title),
                getString(R.string.onboarding_2_description),
                R.drawable.onboarding_2_bg
            )
        )
        // The rating page is added only when the flag is true. That places it at index 2 of a
        // four-page list, which is the page the Next handler checks for.
        if (Globals.isHelpUsGrowOpen == true) {
            listOfItems.add(
                OnboardingModel(
                    getString(R.string.onboarding_3_title),
                    getString(R.string.onboarding_3_description),
                    R.drawable.onboarding_3_bg
                )
            )
        }
        listOfItems.add(
            OnboardingModel(
                getString(R.string.onboarding_4_title),
                getString(R.string.onboarding_4_description),
                R.drawable.onboarding_4_bg
            )
        )
        return listOfItems
    }

    private fun onBoardingSuccess() {
        // Completion is written before the screen closes. apply() writes asynchronously, so the
        // value is in memory right away.
        getMySharedPrefences().edit().putBoolean("onboardingFinished", true).apply()
        AnalyticsUtil.sendEvent(this, "onboarding_finished", mapOf("status" to "success"))

        val mainIntent = Intent(this, TabBarMainActivity::class.java)
        mainIntent.putExtra("START_TAB", "realisticAITab")
        // CLEAR_TASK together with NEW_TASK removes this screen from the back stack, so back does
        // not return to onboarding.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
        finish()
    }

    private fun buyWeeklyTapped() {
        // The weekly product must be selected before startPurchases, which buys the currently
        // selected product.
        IapProductService.setupSelectedProduct(IapType.WEEKLY)

        IapProductService.startPurchases(this) { result ->
            when (result) {
                is ResultValue.Success -> {
                    // Only a true result marks the user premium and leaves onboarding; a false
                    // result keeps the user on the current page.
                    if (result.value) {
                        Constants.isPremium = true
                        onBoardingSuccess()
                    }
                }

                is ResultValue.Failure -> {
                    // A failure is only logged; the user stays on the page with no dialog.
                    Log.d("PaymentScreen Error : ", result.exception.message ?: "")
                }

                else -> {}
            }
        }
    }
}
