/*
 * Lets the user choose male or female before opening the model-picking screen.
 * SelectPhotosFlowViewModel holds the choice: tapping a card calls selectGender, and the LiveData
 * observer copies the value onto both radio buttons and enables Next. setViews must run before
 * setViewModel, because the observer and click listeners use the lateinit views it fills. On Next,
 * the gender is saved to UserModelSharedDataHolder and to shared preferences as "man" or "woman",
 * and then PickModelScreen opens with a slide animation.
 */
package com.ai.headshot.app.ui.screens.main_flow.select_gender

import android.app.ActivityOptions
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.select_pick_model.PickModelScreen
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
import com.ai.headshot.app.ui.screens.select_photos_flow.SelectPhotosFlowViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SelectGenderScreen : BaseActivity() {
    private lateinit var maleButton: androidx.cardview.widget.CardView
    private lateinit var femaleButton: androidx.cardview.widget.CardView
    private lateinit var maleRadioButton: android.widget.RadioButton
    private lateinit var femaleRadioButton: android.widget.RadioButton
    private lateinit var nextButton: androidx.appcompat.widget.AppCompatButton
    private lateinit var backButton: android.widget.ImageView
    private lateinit var viewModel: SelectPhotosFlowViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_gender_screen_layout)

        setViews()
        setViewModel()
        android.util.Log.d("SelectGenderScreen", "Selected Images: ${UserModelSharedDataHolder.selectedImages}")
    }

    private fun setViews() {
        maleButton = findViewById(R.id.selectGenderScreenMaleButton)
        femaleButton = findViewById(R.id.selectGenderScreenFemaleButton)
        maleRadioButton = findViewById(R.id.selectGenderScreenMaleRadioButton)
        femaleRadioButton = findViewById(R.id.selectGenderScreenFemaleRadioButton)
        nextButton = findViewById(R.id.selectGenderScreenNextButton)
        backButton = findViewById(R.id.selectGenderScreenBackButton)
        // Next stays disabled until the observer receives a non-null gender.
        nextButton.isEnabled = false

        // Unchecked radio buttons are tinted light blue and checked ones white; the unchecked
        // state is written as the negated state_checked attribute.
        val states =
            arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
        val colors =
            intArrayOf(
                androidx.core.content.ContextCompat.getColor(this, R.color.light_blue),
                androidx.core.content.ContextCompat.getColor(this, R.color.white)
            )
        val colorStateList = ColorStateList(states, colors)

        maleRadioButton.buttonTintList = colorStateList
        femaleRadioButton.buttonTintList = colorStateList

        nextButton.setOnClickListener {
            // Saving happens only for a non-null gender, while the navigation below runs in either
            // case.
            viewModel.getSelectedGender()?.let { gender ->
                UserModelSharedDataHolder.saveSelectedGender(gender)
                if (gender == Gender.MALE){
                    getMySharedPrefences().edit {
                        putString("selectedGender", "man")
                    }
                }else{
                    getMySharedPrefences().edit {
                        putString("selectedGender", "woman")
                    }
                }
            }

            val intent = Intent(this, PickModelScreen::class.java)
            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.right_in_anim,
                R.anim.left_out_anim
            )
            // REORDER_TO_FRONT brings an existing PickModelScreen instance forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent, options.toBundle())
        }

        backButton.setOnClickListener {
            finish()
        }
    }

    private fun setViewModel() {
        // The view model is scoped to this activity, so the selection survives configuration
        // changes but is not shared with other screens through this provider.
        viewModel = ViewModelProvider(this)[SelectPhotosFlowViewModel::class.java]

        // Once the screen is started, LiveData delivers any value it already holds, so the radio
        // buttons and Next match a gender chosen earlier.
        viewModel.gender.observe(this) {
            when (it) {
                Gender.MALE -> {
                    maleRadioButton.isChecked = true
                    femaleRadioButton.isChecked = false
                }

                Gender.FEMALE -> {
                    femaleRadioButton.isChecked = true
                    maleRadioButton.isChecked = false
                }

                else -> {
                    femaleRadioButton.isChecked = false
                    maleRadioButton.isChecked = false
                }
            }
            // Any selected gender enables Next, and null disables it.
            nextButton.isEnabled = null !== it
        }
        maleButton.setOnClickListener {
            viewModel.selectGender(Gender.MALE)
        }
        femaleButton.setOnClickListener {
            viewModel.selectGender(Gender.FEMALE)
        }
    }

    /**
     * After finishing, this plays the reverse slide; an exception from the transition is reported
     * to Crashlytics instead of being thrown.
     */
    override fun finish() {
        super.finish()
        try {
            overridePendingTransition(R.anim.left_in_anim, R.anim.right_out_anim)
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in finish gender : ${e.message}")
        }
    }

}
