/*
 * Lets the user pick one of four feedback categories, type a message and hand it to an email app.
 * Each of the four container layouts acts as a tap target: a tap checks its own radio button,
 * unchecks the other three, retints all four and records the category name in selectedOption,
 * which later becomes the email subject. The next button is enabled only while the text field is
 * non-empty, and this is rechecked on every text change. Pressing next makes sendEmail put user,
 * device and locale details ahead of the message and launch a mailto SENDTO intent.
 */
package com.ai.headshot.app.ui.screens.settings.feedback

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.ai.headshot.app.R
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Purchases

import java.util.Locale

class SettingsFeedbackScreen : AppCompatActivity() {

    private lateinit var backButton: ImageView
    private lateinit var paymentButton: ConstraintLayout
    private lateinit var bugsButton: ConstraintLayout
    private lateinit var suggestionsButton: ConstraintLayout
    private lateinit var otherButton: ConstraintLayout

    private lateinit var paymentRadioButton: RadioButton
    private lateinit var bugsRadioButton: RadioButton
    private lateinit var suggestionsRadioButton: RadioButton
    private lateinit var otherRadioButton: RadioButton

    private lateinit var feedbackEditText: EditText
    private lateinit var nextButton: Button


    /**
     * Becomes the email subject. It starts as Payment to match the radio button that setViews
     * checks, and each container tap keeps it in step with the checked button.
     */
    var selectedOption = "Payment"
    /**
     * Lazy so the colour lookup waits until the activity has a context; each colour is resolved
     * once and then reused on every retint.
     */
    private val checkedColor by lazy { ContextCompat.getColor(this, R.color.white) }
    private val uncheckedColor by lazy { ContextCompat.getColor(this, R.color.light_blue) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_feedback_screen)

        // setViews must run before onClickListeners because the listeners use the lateinit views,
        // and reading one before assignment throws UninitializedPropertyAccessException.
        setViews()
        onClickListeners()
    }

    private fun setViews(){
        backButton = findViewById(R.id.settingsFeedbackScreenBackButton)
        paymentButton = findViewById(R.id.feedBackScreenPaymentButton)
        bugsButton = findViewById(R.id.feedBackScreenBugsButton)
        suggestionsButton = findViewById(R.id.feedBackScreenSuggestionsButton)
        otherButton = findViewById(R.id.feedBackScreenOtherButton)

        paymentRadioButton = findViewById(R.id.feedBackScreenPaymentradioButton)
        bugsRadioButton = findViewById(R.id.feedBackScreenBugsradioButton)
        suggestionsRadioButton = findViewById(R.id.feedBackScreenSuggestionsradioButton)
        otherRadioButton = findViewById(R.id.feedBackScreenOtherradioButton)

        feedbackEditText = findViewById(R.id.commentEditText)
        nextButton = findViewById(R.id.settingsFeedbackScreenNextButton)

        // The radio buttons cannot be tapped directly, so the selection only changes through the
        // container listeners, which keep one button checked by hand.
        paymentRadioButton.isClickable = false
        bugsRadioButton.isClickable = false
        suggestionsRadioButton.isClickable = false
        otherRadioButton.isClickable = false
        paymentRadioButton.isChecked = true
        updateButtonColors(paymentRadioButton)

        // Sets the starting state of next from whatever the field already holds, disabled if it is
        // empty.
        updateNextButtonState()
    }

    private fun onClickListeners(){
        paymentButton.setOnClickListener {
            // isChecked is set and the others are cleared before the retint, because
            // updateButtonColors reads each button's isChecked.
            paymentRadioButton.isChecked = true
            uncheckAllExcept(paymentRadioButton)
            updateButtonColors(paymentRadioButton)
            updateNextButtonState()
            selectedOption = "Payment"
        }

        bugsButton.setOnClickListener {
            bugsRadioButton.isChecked = true
            uncheckAllExcept(bugsRadioButton)
            updateButtonColors(bugsRadioButton)
            updateNextButtonState()
            selectedOption = "Bugs"
        }

        suggestionsButton.setOnClickListener {
            suggestionsRadioButton.isChecked = true
            uncheckAllExcept(suggestionsRadioButton)
            updateButtonColors(suggestionsRadioButton)
            updateNextButtonState()
            selectedOption = "Suggestions"
        }

        otherButton.setOnClickListener {
            otherRadioButton.isChecked = true
            uncheckAllExcept(otherRadioButton)
            updateButtonColors(otherRadioButton)
            updateNextButtonState()
            selectedOption = "Other"
        }

        // Only afterTextChanged is used; the other two callbacks are required by TextWatcher and
        // left empty.
        feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        backButton.setOnClickListener {
            finish()
        }

        nextButton.setOnClickListener {
            sendEmail()
        }
    }

    private fun sendEmail() {
        // currentUser is nullable, so when nobody is signed in the UserId line reads null.
        val currentUser = FirebaseAuth.getInstance().currentUser
        // trimIndent removes the shared leading whitespace, so each detail line starts at column
        // zero in the body.
        val deviceInfo = """
            UserId: ${currentUser?.uid}
            DeviceRCatId: ${Purchases.sharedInstance.appUserID}
            DeviceName: ${Build.MODEL}
            OSVersion: ${Build.VERSION.RELEASE}
            AppVersion: 1.0.2
            Device Language: ${Locale.getDefault().language}
        """.trimIndent()
        val feedbackMessage = deviceInfo + "\n\n" + feedbackEditText.text.toString()
        // Subject and body are percent-encoded so spaces, newlines and ampersands cannot break the
        // mailto query; for example a space becomes %20 and a newline %0A.
        val subject = Uri.encode(selectedOption)
        val body = Uri.encode(feedbackMessage)
        val uri = "mailto:support@feedback.example?subject=$subject&body=$body"
        // ACTION_SENDTO with a mailto URI is resolved only by apps that handle that scheme.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(uri))
        startActivity(emailIntent)
    }


    private fun uncheckAllExcept(selected: RadioButton) {
        val radioButtons = listOf(
            paymentRadioButton,
            bugsRadioButton,
            suggestionsRadioButton,
            otherRadioButton
        )
        // Each button's checked state becomes whether it is the selected one; choosing Bugs, for
        // example, leaves only bugsRadioButton checked.
        radioButtons.forEach { it.isChecked = it == selected }
    }

    private fun updateNextButtonState() {
        val feedbackText = feedbackEditText.text.toString()
        // Only zero characters counts as empty, so a message made only of spaces still enables
        // next.
        if (feedbackText.isEmpty()) {
            nextButton.isEnabled = false
            nextButton.setBackgroundColor(Color.parseColor("#1C1C1E"))
            nextButton.setTextColor(Color.parseColor("#99EBEBF5"))
        } else {
            nextButton.isEnabled = true
            nextButton.setBackgroundColor(Color.WHITE)
            nextButton.setTextColor(Color.BLACK)
        }
    }
    /**
     * The tint follows each button's current isChecked, so callers update the checked state first.
     * Checked buttons get checkedColor and the rest get uncheckedColor.
     */
    private fun updateButtonColors(selected: RadioButton) {
        val radioButtons = listOf(
            paymentRadioButton,
            bugsRadioButton,
            suggestionsRadioButton,
            otherRadioButton
        )
        radioButtons.forEach {
            if (it.isChecked) {
                it.buttonTintList = ColorStateList.valueOf(checkedColor)
            } else {
                it.buttonTintList = ColorStateList.valueOf(uncheckedColor)
            }
        }
    }
}
