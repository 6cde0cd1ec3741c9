/*
 * Drives a screen for writing a text prompt and starting an image generation, with a two-column
 * grid that shows either example categories or the user's own library of generated images. In
 * onCreateView the views are looked up once, listeners are wired, the adapter is built and then
 * GenerateViewModel is observed. Each tab click asks the view model to load one list or the other,
 * and both LiveData streams feed the same adapter. Generating and opening a category both ask
 * checkFreeGeneration first, which counts the user's Firestore documents unless
 * Constants.isPremium is set; that count is kept in generationCount and passed to the next screen.
 * An options sheet on an item saves its picture to MediaStore, copies its prompt or asks the view
 * model to delete it.
 */
package com.ai.headshot.app.ui.screens.tabbar.generate.main_screen

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.other.AIHeadshotLoader
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.settings.SettingsScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.detail_screen.GenerateDetailScreen
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.adapter.GenerateAdapter
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.ai.headshot.app.ui.screens.tabbar.generate.waiting_screen.GenerateWaitingScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.RequestStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore

import java.io.Serializable
import java.util.UUID

/**
 * The lateinit views become usable only after onCreateView has run setViews; touching them earlier
 * throws UninitializedPropertyAccessException.
 */
class GenerateFragment : Fragment() {
    private lateinit var rootView: View
    private lateinit var proButton: CardView
    private lateinit var settingsButton: ImageView
    private lateinit var promptsEditText: EditText
    private lateinit var inspirationButton: TextView
    private lateinit var deleteButton: ImageView
    private lateinit var generateButton: Button
    private lateinit var examplesTab: ConstraintLayout
    private lateinit var libraryTab: ConstraintLayout
    private lateinit var examplesText: TextView
    private lateinit var libraryText: TextView
    private lateinit var examplesLine: CardView
    private lateinit var libraryLine: CardView
    private lateinit var recycler: RecyclerView
    private lateinit var generateAdapter: GenerateAdapter
    private lateinit var emptyLibraryView: ConstraintLayout
    private lateinit var viewModel: GenerateViewModel

    /**
     * Kept equal to the prompt box text by the TextWatcher in onClickListeners, so this field, not
     * the EditText, is what gets sent with a request or to another screen.
     */
    private var prompts: String = ""
    /**
     * Set by the adapter's item click just before navigateDetailScreen, which passes it on as a
     * Serializable extra.
     */
    private var selectedCategory: GenerateModel? = null
    /**
     * Set by the adapter's options click; the save, copy and delete actions in the options sheet
     * read its imageUrl, prompt or id, so it must be set before optionsTapped opens the sheet.
     */
    private var selectedOptionsForCategory: GenerateModel? = null
    /**
     * Replaced by a fresh random UUID string on each generate that passes the checks; the same
     * value goes to the view model and later to the waiting screen.
     */
    private var realisticGenerationId: String = ""
    /**
     * Document count last read by checkFreeGeneration, plus one per request started since then;
     * for premium users it is never read from Firestore, so it only counts requests started here.
     */
    private var generationCount: Int = 0

    fun getPrompts(): String {
        return prompts
    }

    fun setPrompts(prompts: String) {
        this.prompts = prompts
    }

    fun getSelectedCategory(): GenerateModel? {
        return selectedCategory
    }

    fun setSelectedCategory(selectedCategory: GenerateModel?) {
        this.selectedCategory = selectedCategory
    }

    fun getSelectedOptionsForCategory(): GenerateModel? {
        return selectedOptionsForCategory
    }

    fun setSelectedOptionsForCategory(selectedOptionsForCategory: GenerateModel?) {
        this.selectedOptionsForCategory = selectedOptionsForCategory
    }

    fun getRealisticGenerationId(): String {
        return realisticGenerationId
    }

    fun setRealisticGenerationId(realisticGenerationId: String) {
        this.realisticGenerationId = realisticGenerationId
    }

    fun getGenerationCount(): Int {
        return generationCount
    }

    fun setGenerationCount(generationCount: Int) {
        this.generationCount = generationCount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters: setViews fills the views the other steps use, and setupRV creates
        // generateAdapter before setupVM registers observers that submit lists to it. The click
        // lambdas reach the adapter and view model only when tapped, after all four steps have
        // run.
        rootView = inflater.inflate(R.layout.fragment_generate, container, false)
        setViews()
        onClickListeners()
        setupRV()
        setupVM()
        return rootView
    }

    //MARK: Setup UI
    private fun setViews() {
        // Buttons
        proButton = rootView.findViewById(R.id.generateFragmentProButton)
        settingsButton = rootView.findViewById(R.id.generateFragmentSettingsButton)
        promptsEditText = rootView.findViewById(R.id.generateFragmentPromptEditText)
        inspirationButton = rootView.findViewById(R.id.generateFragmentInspirationText)
        deleteButton = rootView.findViewById(R.id.generateFragmentRemovePromptButton)
        generateButton = rootView.findViewById(R.id.generateFragmentGenerateButton)

        // Tabs buttons
        examplesTab = rootView.findViewById(R.id.generateFragmentExamplesTab)
        libraryTab = rootView.findViewById(R.id.generateFragmentLibraryTab)

        // Tabs views
        examplesText = rootView.findViewById(R.id.generateFragmentExamplesText)
        libraryText = rootView.findViewById(R.id.generateFragmentLibraryText)
        examplesLine = rootView.findViewById(R.id.generateFragmentExamplesLine)
        libraryLine = rootView.findViewById(R.id.generateFragmentLibraryLine)

        // Recycler
        recycler = rootView.findViewById(R.id.generateFragmentRecyclerView)

        emptyLibraryView = rootView.findViewById(R.id.emptyLibraryView)

        // Inspiration text
        inspirationButton.paintFlags = inspirationButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // INVISIBLE rather than GONE keeps the button's space in the layout. The flag is read once
        // per view creation, so a change to it shows here only when the view is rebuilt.
        if (Constants.isPremium) {
            proButton.visibility = View.INVISIBLE
        } else {
            proButton.visibility = View.VISIBLE
        }
    }

    // Setup listeners for the button's clicks
    private fun onClickListeners() {
        // With no context, no listener is set and every control stays inert.
        val context = context ?: return // Ensure context is not null using Elvis operator
        proButton.setOnClickListener {
            startActivity(Intent(context, PaymentScreen::class.java))
        }
        settingsButton.setOnClickListener {
            startActivity(Intent(context, SettingsScreen::class.java))
        }
        deleteButton.setOnClickListener {
            promptsEditText.text.clear()
        }
        // Each tab first greys both indicators and then whitens its own, so exactly one is
        // highlighted. The adapter flag is set before the reload so that the list arriving next is
        // drawn in the matching mode.
        examplesTab.setOnClickListener {
            resetTabs()
            examplesTabSelected()
            generateAdapter.isLibraryTabSelected = false
            generateAdapter.notifyDataSetChanged()
            viewModel.loadOriginalData()
        }
        libraryTab.setOnClickListener {
            resetTabs()
            libraryTabSelected()
            generateAdapter.isLibraryTabSelected = true
            generateAdapter.notifyDataSetChanged()
            viewModel.loadUserLibrary()
        }
        generateButton.setOnClickListener {
            generateTapped()
        }
        // Every edit copies the text into prompts and recolors the generate button; clearing
        // through deleteButton and filling through the inspiration button both pass through this
        // watcher too.
        promptsEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setPrompts(s.toString())
                checkButtonState()
            }
        })
    }

    private fun resetTabs() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        examplesText.setTextColor(ContextCompat.getColor(context, R.color.generate_tab_unselected_color))
        examplesLine.setCardBackgroundColor(ContextCompat.getColor(context, R.color.generate_tab_unselected_color))
        libraryText.setTextColor(ContextCompat.getColor(context, R.color.generate_tab_unselected_color))
        libraryLine.setCardBackgroundColor(ContextCompat.getColor(context, R.color.generate_tab_unselected_color))
    }

    private fun examplesTabSelected() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        examplesText.setTextColor(ContextCompat.getColor(context, R.color.white))
        examplesLine.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun libraryTabSelected() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        libraryText.setTextColor(ContextCompat.getColor(context, R.color.white))
        libraryLine.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Only colors change: an empty prompt greys the button and any text makes it white with black
     * text, but its click listener stays active either way.
     */
    private fun checkButtonState(){
        val context = context ?: return // Ensure context is not null using Elvis operator
        if(prompts.isEmpty()){
            generateButton.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_background_color))
            generateButton.setTextColor(ContextCompat.getColor(context, R.color.generate_button_unselected_color))
        }else{
            generateButton.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            generateButton.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    //MARK: Setup Data
    private fun setupRV(){
        val context = context ?: return // Ensure context is not null using Elvis operator
        // Two-column grid; the adapter starts empty and is filled only by submitList from the
        // observers in setupVM.
        recycler.layoutManager = GridLayoutManager(context, 2)
        generateAdapter = GenerateAdapter(ArrayList())
        recycler.adapter = generateAdapter

        // A card tap stores the item in selectedCategory and opens its detail screen, while an
        // options tap stores it in selectedOptionsForCategory and opens the sheet, so neither
        // selection overwrites the other.
        generateAdapter.onItemClick = { category ->
            setSelectedCategory(category)
            navigateDetailScreen()
        }
        generateAdapter.onOptionsClick = { optCategory ->
            setSelectedOptionsForCategory(optCategory)
            optionsTapped()
        }
    }

    /**
     * Runs when the generate request reports SUCCESS. It hides the loader shown by generateTapped
     * and forwards the id, prompt and count, read from the fields at this moment.
     */
    private fun navigateToWaitingScreen() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        hideLoader()
        val intent = Intent(context, GenerateWaitingScreen::class.java)
        intent.putExtra("REALISTIC_GENERATION_ID", realisticGenerationId)
        intent.putExtra("PROMPTS_TEXT", prompts)
        intent.putExtra("GENERATION_COUNT", generationCount)
        startActivity(intent)
    }

    /**
     * FAILED counterpart of navigateToWaitingScreen: it closes the loader and shows a generic
     * toast.
     */
    private fun showFailureMessage() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        hideLoader()
        Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show()
    }

    private fun setupVM() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        // Scoped to the fragment, so the same view model outlives a view rebuild; the observers
        // use viewLifecycleOwner and are dropped with the view.
        viewModel =  ViewModelProvider(this).get(GenerateViewModel::class.java)

        // Observe data changes using LiveData
        viewModel.generateCategoriesListLiveData.observe(viewLifecycleOwner) { categories ->
            generateAdapter.submitList(categories)
            // The examples list never shows the empty-library placeholder, even when it is empty.
            emptyLibraryView.visibility = View.GONE

            // set on text Inspiration button
            inspirationButton.setOnClickListener {
                if (categories.isNotEmpty()) {
                    val randomCategory = categories.random()
                    val promptText = randomCategory.prompt
                    promptsEditText.setText(promptText)
                } else {
                    Toast.makeText(getContext(), "No prompts available", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // This stream shares the adapter with the categories stream, so the grid shows whichever
        // list was submitted last. A non-empty library hides the placeholder as INVISIBLE, which
        // still takes space.
        viewModel.userLibraryLiveData.observe(viewLifecycleOwner) { images ->
            generateAdapter.submitList(images)
            if (images.isEmpty()) {
                emptyLibraryView.visibility = View.VISIBLE
            } else {
                emptyLibraryView.visibility = View.INVISIBLE
            }
        }

        // Any other RequestStatus value is ignored here, so the loader stays visible until SUCCESS
        // or FAILED arrives.
        viewModel.generateRequestStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                RequestStatus.SUCCESS -> {
                   navigateToWaitingScreen()
                }
                RequestStatus.FAILED -> {
                    showFailureMessage()
                }
                else -> {}
            }
        }

        // On success the library is reloaded, so userLibraryLiveData re-emits without the deleted
        // image; deleteImage adds a second, temporary observer on this same stream.
        viewModel.deleteRequestStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                RequestStatus.SUCCESS -> {
                    Toast.makeText(context, "Image deleted successfully", Toast.LENGTH_SHORT).show()
                    viewModel.loadUserLibrary()
                }
                RequestStatus.FAILED -> {
                    Toast.makeText(context, "Failed to delete image", Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }
    }

    /**
     * Waits for checkFreeGeneration before starting the detail screen, so generationCount holds
     * the fresh Firestore count when it is sent as GENERATION_COUNT; both results open the same
     * screen with the same extras.
     */
    private fun navigateDetailScreen(){
        val context = context ?: return // Ensure context is not null using Elvis operator
        checkFreeGeneration { result ->
            if (result) {
                hideLoader()
                    val intent = Intent(context, GenerateDetailScreen::class.java)
                    intent.putExtra("SELECTED_GENERATE_CATEGORY", getSelectedCategory() as Serializable?)
                    intent.putExtra("REALISTIC_GENERATION_ID", getRealisticGenerationId())
                    intent.putExtra("PROMPTS_TEXT", getPrompts())
                    intent.putExtra("GENERATION_COUNT", getGenerationCount())
                    startActivity(intent)
            } else {
                hideLoader()
                    val intent = Intent(context, GenerateDetailScreen::class.java)
                    intent.putExtra("SELECTED_GENERATE_CATEGORY", getSelectedCategory() as Serializable?)
                    intent.putExtra("REALISTIC_GENERATION_ID", getRealisticGenerationId())
                    intent.putExtra("PROMPTS_TEXT", getPrompts())
                    intent.putExtra("GENERATION_COUNT", getGenerationCount())
                    startActivity(intent)
            }
        }
    }

    /**
     * Shows the loader, then acts on checkFreeGeneration. If allowed and generationCount is above
     * Globals.realisticImageMaxUsage, a capacity message appears; otherwise a new id is made and a
     * request starts. With a maximum of 5, counts 0 through 5 start a request and 6 is refused. If
     * not allowed, the payment screen opens.
     */
    private fun generateTapped(){
        val context = context ?: return // Ensure context is not null using Elvis operator
        showLoader()
        // Only exceptions thrown before checkFreeGeneration returns are caught here, which covers
        // the premium path where completion runs at once; the Firestore completion listener runs
        // later, outside this try.
        try {
            checkFreeGeneration { result ->
                if (result) {
                    if (generationCount > Globals.realisticImageMaxUsage) {
                        hideLoader()
                        Toast.makeText(context, "We regret to inform you that our servers are currently experiencing high traffic and are running at full capacity", Toast.LENGTH_LONG).show()
                    } else {
                        // Generate
                        realisticGenerationId = UUID.randomUUID().toString()
                        viewModel.startGenerateRequest(realisticGenerationId, this.prompts)
                        // Incremented right after the request starts; navigateToWaitingScreen
                        // reads the field when the status arrives.
                        generationCount++
                    }
                } else {
                    hideLoader()
                    val intent = Intent(context, PaymentScreen::class.java)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("generateTapped" + e.message.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // AIHeadshotLoader logic
    private fun showLoader() {
        // AIHeadshotLoader.shared is a single shared loader; hideLoader needs no context, so it
        // still runs after the fragment detaches.
        val context = context ?: return // Ensure context is not null using Elvis operator
        AIHeadshotLoader.shared.showLoader(context)
    }

    private fun hideLoader() {
        AIHeadshotLoader.shared.hideLoader()
    }

    // Options bottom sheet
    @SuppressLint("ResourceType")
    private fun optionsTapped() {
        // Reuses the onboarding help sheet layout and overwrites its three labels with the save,
        // copy and delete texts, painting delete red; each row runs its action and then dismisses
        // the sheet.
        val context = context ?: return

        val dialog = BottomSheetDialog(context, R.style.SheetDialog)

        val view = LayoutInflater.from(context).inflate(R.layout.onboarding_help_layout, null)

        view.setBackgroundResource(R.drawable.bottom_sheet_dialog_background)
        dialog.setContentView(view)

        view.findViewById<TextView>(R.id.bottomSheetDialogTermsOfUse).text = context.getString(R.string.save_photo)
        view.findViewById<TextView>(R.id.bottomSheetDialogPrivacyPolicy).text = context.getString(R.string.copy_prompt)
        view.findViewById<TextView>(R.id.bottomSheetDialogRestorePurcheses).text = context.getString(R.string.delete_text)
        val deleteText = view.findViewById<TextView>(R.id.bottomSheetDialogRestorePurcheses)
        deleteText.setTextColor(ContextCompat.getColor(context, R.color.red))

        view.findViewById<View>(R.id.bottomSheetDialogTermsOfUse).setOnClickListener {
            saveImgToGallery()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.bottomSheetDialogPrivacyPolicy).setOnClickListener {
            copyPromptsTapped()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.bottomSheetDialogRestorePurcheses).setOnClickListener {
            deleteImage()
            dialog.dismiss()
        }

        // After setContentView the view sits inside the sheet's container; clearing that
        // container's color lets the view's own background drawable show as the sheet's shape.
        val parent = view.parent as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        dialog.show()
    }

    /**
     * Copies the prompt of the item whose options were opened, under the clip label "label".
     */
    private fun copyPromptsTapped() {
        val context = context ?: return // Ensure context is not null using Elvis operator
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", selectedOptionsForCategory?.prompt)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Needs a signed-in Firebase user; the delete uses that uid and the selected item's id, and no
     * delete is requested when the selection or its id is null.
     */
    private fun deleteImage() {
        val context = context ?: return
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid

        if (userId != null) {
            // Handle deletion process here
            selectedOptionsForCategory?.id?.let { imageId ->
                viewModel.deleteGeneratedImage(userId, imageId)
            }

            // observe this delete's request status until it ends, then stop observing
            viewModel.deleteRequestStatus.observe(viewLifecycleOwner, object : Observer<RequestStatus> {
                // SUCCESS refreshes the grid and FAILED does nothing more, and both then reach
                // removeObserver; any other value returns early and leaves this observer attached.
                override fun onChanged(value: RequestStatus) {
                    when (value) {
                        RequestStatus.SUCCESS -> {
                            generateAdapter.notifyDataSetChanged()
                        }
                        // setupVM's deleteRequestStatus observer already tells of the failure
                        RequestStatus.FAILED -> {}
                        else -> return
                    }
                    viewModel.deleteRequestStatus.removeObserver(this)
                }
            })
        } else {
            // User is not logged in
            Toast.makeText(context, "User not logged in", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handles only MY_WRITE_PERMISSION_REQUEST and checks just the first result; Android delivers
     * an empty grantResults when the request is interrupted, and this is treated as a denial. A
     * grant retries saveImgToGallery.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val context = context ?: return // Ensure context is not null using Elvis operator

        when (requestCode) {
            MY_WRITE_PERMISSION_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImgToGallery()
                } else {
                    Toast.makeText(context, "Permission denied to write to storage", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Glide decodes the selected item's imageUrl to a Bitmap tied to this fragment's lifecycle,
     * then saveImage writes it out; the toast reports whether MediaStore returned a uri.
     */
    private fun saveImgToGallery() {
        val safeContext = context ?: return  // Ensure context is not null using Elvis operator
        val imageUrl = selectedOptionsForCategory?.imageUrl

            Glide.with(this) // Using fragment as the lifecycle owner
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val saved = saveImage(resource)
                        if (saved != null) {
                            Toast.makeText(safeContext, "Image Saved to Gallery", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(safeContext, "Error saving image", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Nothing holds the bitmap after saving, so there is nothing to release when
                    // Glide clears the load.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

    }

    /**
     * Creates a MediaStore image row and streams the bitmap into it as JPEG at quality 100;
     * returns the new uri, or null when the insert fails and nothing is written.
     */
    private fun saveImage(bitmap: Bitmap): Uri? {
        // Falls back to requireContext, which throws IllegalStateException when the fragment is
        // detached.
        val context = context ?: requireContext()  // Ensure context is not null using Elvis operator
        val contentValues = ContentValues().apply {
            // Every save uses this same display name. DATE_ADDED is in seconds, so the
            // milliseconds are divided by 1000.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "image_name.jpeg") // Set the image name here
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        // use closes the output stream even if compress throws.
        uri?.let { fileUri ->
            resolver.openOutputStream(fileUri).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream!!)
            }
        }

        return uri
    }

    /**
     * Calls completion(true) at once for premium users. Otherwise it counts the documents under
     * userRealisticImages/<uid>/realisticImages, stores the count in generationCount and answers
     * true while Globals.realisticImageFreeUsage minus the count is above zero. With a free usage
     * of 3, two documents give true and three give false.
     */
    private fun checkFreeGeneration(completion: (Boolean) -> Unit) {
        if (Constants.isPremium) {
            completion(true)
            return
        }
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            val userId = it.uid
            userId?.let { uid ->
                val db = FirebaseFirestore.getInstance()
                db.collection("userRealisticImages/$uid/realisticImages")
                    .get()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val querySnapshot = task.result
                            // A null snapshot counts as zero documents.
                            generationCount = querySnapshot?.size() ?: 0
                            val realisticGenerationsCount = querySnapshot?.size() ?: 0
                            Log.d("ASDQWE", generationCount.toString())
                            val result = Globals.realisticImageFreeUsage - generationCount > 0
                            completion(result)
                        } else {
                            val error = task.exception
                            println("Error when fetching realisticImage: ${error?.localizedMessage}")

                            error?.let {
                                FirebaseCrashlytics.getInstance().log("uploadImageToFirestore" + it.message.toString())
                                FirebaseCrashlytics.getInstance().recordException(it)
                            }

                            // After a failed read the count is reset to 0, so the answer is only
                            // whether realisticImageFreeUsage is above zero.
                            generationCount = 0
                            val result = Globals.realisticImageFreeUsage - generationCount > 0
                            completion(result)
                        }
                    }.addOnFailureListener { e ->
                        FirebaseCrashlytics.getInstance().log("checkFreeGeneration" + e.message.toString())
                        // A failed task also reaches the complete listener above, which already
                        // answers completion; this listener only reports the exception.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
            }
        }
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult.
         */
        const val MY_WRITE_PERMISSION_REQUEST = 1
    }

}
