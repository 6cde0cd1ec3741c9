package com.ai.headshot.app.ui.screens.main_flow.select_pick_model

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.working_on_photos.WorkingOnPhotosScreen
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
import com.ai.headshot.app.ui.screens.select_photos_flow.select_model_image.adapter.CategoryAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PickModelScreen : BaseActivity() {
    private lateinit var recycler: RecyclerView
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var pickModelViewModel: PickModelViewModel
    private lateinit var nextButton: Button
    private lateinit var backButton: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pick_model_screen_layout)
        setViews()
        setupViewModel()
        setupViewModelObservers()
        onClickListeners()
        // Runs last, after setViews has stored the saved gender in UserModelSharedDataHolder and
        // setupViewModel has requested the categories.
        pickModelViewModel.filterCategoriesByGender()

    }

    private fun setViews() {
        recycler = findViewById(R.id.pickModelScreenRecyclerView)
        nextButton = findViewById(R.id.pickModelScreenNextButton)
        backButton = findViewById(R.id.pickModelScreenBackButton)
        recycler.layoutManager = LinearLayoutManager(this)

        // Get gender from SharedPreferences
        val gender = getGenderFromSharedPreferences()
        // A missing or unrecognised preference leaves the holder's earlier gender unchanged.
        if (gender != null) {
            UserModelSharedDataHolder.saveSelectedGender(gender)
            Log.d("GenderDebug", "Setting gender in shared data holder: $gender")
        }
        Log.i("selectedGenderz", UserModelSharedDataHolder.selectedGender.toString())
    }

    private fun setupViewModel() {
        try {
            pickModelViewModel = ViewModelProvider(this)[PickModelViewModel::class.java]

            // Observe original categories and set up the adapter
            pickModelViewModel.originalCategories.observe(this) { categories ->
                // Initialize the adapter
                categoryAdapter = CategoryAdapter(categories)
                // A new adapter is built on every originalCategories emission. The
                // filteredCategories observer and onStop act on the latest one.
                recycler.adapter = categoryAdapter
            }

            // Observe filtered categories and update the adapter
            pickModelViewModel.filteredCategories.observe(this) { filteredCategories ->
                categoryAdapter.setCategories(filteredCategories)
            }

            // Fetch categories
            pickModelViewModel.fetchOriginalCategories()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance()
                .log("Training failed in setupViewModel PickmodelScreen : ${e.message}")
        }
    }

    private fun onClickListeners() {
        nextButton.setOnClickListener {
            try {
                // In the premium branch the loader stays up until trainingStatus reports 3 or -1.
                // The other branch hides it itself, since no status arrives there.
                showLoader()
                if (Constants.isPremium){
                    pickModelViewModel.startTrainProcessForAI()
                }else{
                    hideLoader()
                    val intent = Intent(this, PaymentScreen::class.java)
                    startActivity(intent)
                }

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                FirebaseCrashlytics.getInstance()
                    .log("Training failed in nextButton onclicklistener on Pickmodel Screen : ${e.message}.")
            }

        }
        backButton.setOnClickListener {
            finish()

        }
    }

    override fun onStop() {
        super.onStop()
        // Runs every time the screen leaves the foreground, including when Payment or
        // WorkingOnPhotos opens. This keeps the current selections in UserModelSharedDataHolder
        // for later screens. Before the categories arrive there is no adapter and nothing picked.
        if (!::categoryAdapter.isInitialized) return
        val selectedModelSelections = categoryAdapter.getSelectedModelSelections()
        UserModelSharedDataHolder.saveSelectedModelSelections(selectedModelSelections)
    }

    //Loader
    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

    //Observers
    private fun setupViewModelObservers() {
        // Only these statuses are handled. STARTED and WAITING keep the loader visible, SUCCESS
        // hides it and opens WorkingOnPhotosScreen, FAILED hides it and shows a toast, and any
        // other value is ignored. A SUCCESS or FAILED the view model kept across a rotation comes
        // first to the new observer, but the screen before already acted on it, so that one
        // delivery is skipped.
        var replay = pickModelViewModel.trainingStatus.value.let {
            it == PickModelViewModel.SUCCESS || it == PickModelViewModel.FAILED
        }
        pickModelViewModel.trainingStatus.observe(this) { status ->
            if (replay) {
                replay = false
                return@observe
            }
            when (status) {
                PickModelViewModel.SUCCESS -> {
                    hideLoader()
                    val intent = Intent(this, WorkingOnPhotosScreen::class.java)
                    startActivity(intent)
                }

                PickModelViewModel.STARTED -> {
                    showLoader()
                }

                PickModelViewModel.WAITING -> {
                    showLoader()
                }

                PickModelViewModel.FAILED -> {
                    hideLoader()
                    showToast("Training failed!")
                    FirebaseCrashlytics.getInstance().log("Training failed in setupViewModelObservers.")
                }
            }
        }
    }
    private fun getGenderFromSharedPreferences(): Gender? {
        val mySharedPrefences = getMySharedPrefences()
        // Get the saved value by its key (the gender is saved as "selectedGender")
        val savedGender = mySharedPrefences.getString("selectedGender", null)

        // Return the corresponding Gender based on the saved string value
        return when (savedGender) {
            "man" -> Gender.MALE
            "woman" -> Gender.FEMALE
            else -> null
        }.also {
            Log.d("GenderDebug", "Fetched gender from shared preferences: $it")
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun getFromSharedPreferences(key: String): String? {
        return getMySharedPrefences().getString(key, null)
    }

    override fun finish() {
        super.finish()
        try {
            // Applied on every finish, including the back button, so leaving always slides
            // left-in/right-out. A failure here is only recorded, since the activity is already
            // finishing.
            overridePendingTransition(
                R.anim.left_in_anim,
                R.anim.right_out_anim
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in finish gender : ${e.message}")
        }
    }
}
