package com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen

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

class PackPickModelScreen : BaseActivity() {
    private lateinit var recycler: RecyclerView
    private lateinit var nextButton: Button
    private lateinit var backButton: ImageView
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var pickModelViewModel: PackPickViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_pick_model_screen)
        // Order matters: views must exist before the observers set the adapter, and the click
        // listeners use the view model created in setupViewModel.
        setViews()
        setupViewModel()
        setupViewModelObservers()
        onClickListeners()
        // Called after setViews, which has already copied any saved gender into
        // UserModelSharedDataHolder.
        pickModelViewModel.filterCategoriesByGender()
    }

    private fun onClickListeners() {

        nextButton.setOnClickListener {
            // The loader is hidden again on the non-premium path. On the premium path it stays
            // until trainingStatus reports 3 or -1.
            showLoader()
            if (Constants.isPremium) {
                pickModelViewModel.startPackProcessForAI()
            } else {
                hideLoader()
                startActivity(Intent(this, PaymentScreen::class.java))
            }


        }

        backButton.setOnClickListener {
           finish()
        }

    }

    private fun setViews(){


        recycler = findViewById(R.id.packPickModelScreenRecyclerView)
        nextButton = findViewById(R.id.packPickModelScreenNextButton)
        backButton = findViewById(R.id.packPickModelScreenBackButton)

        // Set up RecyclerView
        recycler.layoutManager = LinearLayoutManager(this)

        // Reuse the gender saved in shared preferences, if any
        val gender = getGenderFromSharedPreferences()
        // A missing or unrecognised preference leaves the held gender unchanged.
        if (gender != null) {
            UserModelSharedDataHolder.saveSelectedGender(gender)
        }

        Log.d("asdqwe123",UserModelSharedDataHolder.selectedGender.toString())
    }

    private fun setupViewModel() {
        pickModelViewModel = ViewModelProvider(this).get(PackPickViewModel::class.java)

        // Observe changes to the original categories
        pickModelViewModel.originalCategories.observe(this) { categories ->
            categoryAdapter = CategoryAdapter(categories)
            // Each emission builds a new adapter and replaces the old one. Filtered updates below
            // need this adapter to exist first.
            recycler.adapter = categoryAdapter
        }

        // Observe changes to the filtered categories and update the adapter
        pickModelViewModel.filteredCategories.observe(this) { filteredCategories ->
            categoryAdapter.setCategories(filteredCategories)
        }

        pickModelViewModel.fetchOriginalCategories()
    }

    private fun setupViewModelObservers() {
        // SUCCESS opens the working-on-photos screen, FAILED reports failure, and STARTED or
        // WAITING keep the loader. Other values are ignored. A SUCCESS or FAILED the view model
        // kept across a rotation comes first to the new observer, but the screen before already
        // acted on it, so it is skipped.
        var replay = pickModelViewModel.trainingStatus.value.let {
            it == PackPickViewModel.SUCCESS || it == PackPickViewModel.FAILED
        }
        pickModelViewModel.trainingStatus.observe(this) { status ->
            if (replay) {
                replay = false
                return@observe
            }
            when (status) {
                PackPickViewModel.SUCCESS -> {
                    hideLoader()
                    startActivity(Intent(this, WorkingOnPhotosScreen::class.java))
                }
                PackPickViewModel.FAILED -> {
                    // Handle error
                    hideLoader()
                    showToast("Training failed!")
                }
                PackPickViewModel.STARTED, PackPickViewModel.WAITING -> {
                    // Loading state
                    showLoader()
                }


            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Selections are copied out every time the screen stops, including when leaving for
        // payment or the working screen. Before the categories arrive there is no adapter and
        // nothing picked.
        if (!::categoryAdapter.isInitialized) return
        val categories = categoryAdapter.getSelectedModelSelections()
        UserModelSharedDataHolder.saveSelectedModelSelections(categories)
    }

    private fun showLoader() {
        AIHeadshotLoader.shared.showLoader(this)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

    private fun showToast(message : String){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    private fun getGenderFromSharedPreferences(): Gender? {
        val sharedPreferences = getMySharedPrefences()
        val genderString = sharedPreferences.getString("selectedGender", null)
        // Only the stored strings man and woman map to a gender. Any other value, or none, yields
        // null.
        return when (genderString) {
            "man" -> Gender.MALE
            "woman" -> Gender.FEMALE
            else -> null
        }
    }
}
