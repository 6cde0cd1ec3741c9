/*
 * Shows one generate item passed in by intent, with its image and prompt, and lets the user copy
 * that prompt. The recreate and next buttons share the same gate: premium users, and free users
 * still under the free usage limit, start a new generation, while everyone else is sent to the
 * payment screen. A generation shows the shared loader, creates a fresh id and asks the ViewModel
 * to start the request. The activity then watches the request status, opening the waiting screen
 * on success or showing a toast on failure.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.detail_screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen.GenerateWaitingScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.Serializable
import java.util.UUID

class GenerateDetailScreen: AppCompatActivity() {
    /**
     * Read from the SELECTED_GENERATE_CATEGORY extra; the safe calls below cover the case where it
     * is null.
     */
    private var selectedGenerateCategory: GenerateModel? = null
    private lateinit var backButton: ConstraintLayout
    private lateinit var detailImage: ImageView
    private lateinit var recreateButton: ImageView
    private lateinit var copyButton: ImageView
    private lateinit var promptsText: TextView
    private lateinit var nextButton: Button
    /**
     * Number of generations already made, taken from GENERATION_COUNT (default 0). The free-usage
     * gate uses it, and it is passed on unchanged to the waiting screen.
     */
    var generationCount = 0
    /**
     * Replaced with a new random UUID on each attempt; the same id is sent to the ViewModel and to
     * the waiting screen.
     */
    var realisticGenerationId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_detail_screen_layout)
        setupViews()
        setValues()
        onClickListeners()
    }

    private fun setupViews() {
        backButton=findViewById(R.id.generateDetailScreenBackButton)
        detailImage=findViewById(R.id.generateDetailScreenMainImage)
        recreateButton=findViewById(R.id.generateDetailRecreateButton)
        copyButton=findViewById(R.id.generateDetailCopyButton)
        promptsText=findViewById(R.id.generateDetailPromptsText)
        nextButton=findViewById(R.id.generateDetailNextButton)
        selectedGenerateCategory = intent.getSerializable("SELECTED_GENERATE_CATEGORY", GenerateModel::class.java)
        generationCount = intent.getIntExtra("GENERATION_COUNT", 0)
    }

    private fun onClickListeners() {
        backButton.setOnClickListener {
            finish()
        }
        // For a non-premium user, a free limit of 3 with a count of 2 starts a generation, while a
        // count of 3 opens the payment screen.
        recreateButton.setOnClickListener {
            if (Constants.isPremium) {
                generateAgain()
            } else {
                if (generationCount < Globals.realisticImageFreeUsage) {
                    generateAgain()
                } else {
                    Intent(this, PaymentScreen::class.java).also {
                        startActivity(it)
                    }
                }
            }
        }
        copyButton.setOnClickListener {
            copyPromptsTapped()
        }
        // Uses the same gate as the recreate button.
        nextButton.setOnClickListener {
            if (Constants.isPremium) {
                generateAgain()
            } else {
                if (generationCount < Globals.realisticImageFreeUsage) {
                    generateAgain()
                } else {
                    Intent(this, PaymentScreen::class.java).also {
                        startActivity(it)
                    }
                }
            }
        }
    }

    private fun setValues() {
        // Glide ties the load to this activity's lifecycle and cross-fades the image in once it
        // arrives.
        Glide
            .with(this)
            .load(selectedGenerateCategory?.imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(detailImage)
        promptsText.text = selectedGenerateCategory?.prompt
    }

    private fun generateAgain() {
        showLoader()
        val prompts = selectedGenerateCategory?.prompt
        realisticGenerationId = UUID.randomUUID().toString()
        // For this activity the provider returns the same ViewModel instance on every call, so the
        // previous attempt's observer is removed before this attempt's is added.
        val viewModel = ViewModelProvider(this)[GenerateDetailViewModel::class.java]
        viewModel.generateRequestStatus.removeObservers(this)
        // A request is started only when the item has a prompt.
        if (prompts != null) {
            viewModel.startGenerateRequest(realisticGenerationId, prompts)
        }
        viewModel.generateRequestStatus.observe(this) {
            when (it) {
                // Only SUCCESS and FAILED hide the loader; any other status leaves it showing.
                RequestStatus.SUCCESS -> {
                    navigateToWaitingScreen()
                }
                RequestStatus.FAILED -> {
                    showFailureMessage()
                }
                else -> {}
            }
        }
    }

    private fun navigateToWaitingScreen() {
        hideLoader()
        val intent = Intent(this, GenerateWaitingScreen::class.java)
        // The waiting screen receives this attempt's id, the prompt and the unchanged generation
        // count.
        intent.putExtra("REALISTIC_GENERATION_ID", realisticGenerationId)
        intent.putExtra("PROMPTS_TEXT", selectedGenerateCategory?.prompt)
        intent.putExtra("GENERATION_COUNT", generationCount)
        startActivity(intent)
    }

    private fun showFailureMessage() {
        hideLoader()
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
    }

    private fun copyPromptsTapped() {
        val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the text currently shown in the view, which setValues filled from the item's
        // prompt.
        val clip = ClipData.newPlainText("label", promptsText.text)
        clipboard.setPrimaryClip(clip)

    }
    /**
     * On API 33 and later, the typed overload is used and the !! throws if the extra is missing.
     * Earlier versions use the deprecated untyped call with an unchecked cast, which yields null
     * when the extra is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> Intent.getSerializable(key: String, m_class: Class<T>): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getSerializableExtra(key, m_class)!!
        else -> @Suppress("DEPRECATION") getSerializableExtra(key) as T?
    }

    /**
     * The loader is a shared singleton; navigateToWaitingScreen and showFailureMessage are the
     * paths that hide it.
     */
    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }
}
