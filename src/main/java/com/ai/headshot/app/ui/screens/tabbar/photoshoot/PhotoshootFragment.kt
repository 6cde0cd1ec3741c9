/*
 * Runs the photoshoot tab. onCreateView finds the views, wires the settings and pro buttons,
 * builds the style list and then asks PhotoshootViewModel for categories, whose grouped LiveData
 * feeds the adapter. The adapter gets the picker launcher and a callback that requests the
 * image-read permission, and the permission answer is passed back into the adapter. A picked image
 * is copied to the cache and recorded in PhotoshootDataHolder before PhotoshootGenerateScreen
 * starts. Both launchers have to exist before onCreateView, because setupRV hands
 * imagePickerLauncher to the adapter.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.settings.SettingsScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.adapter.PhotoshootAdapter
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.PhotoshootGenerateScreen
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import java.io.File

class PhotoshootFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var settingsButton: ImageView
    private lateinit var proButton: CardView
    private lateinit var recycler: RecyclerView
    private lateinit var photoshootAdapter: PhotoshootAdapter
    private lateinit var viewModel: PhotoshootViewModel

    /**
     * Photos are read through READ_MEDIA_IMAGES from Android 13 (API 33), through
     * READ_EXTERNAL_STORAGE below.
     */
    private val readImagesPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var imagePickerLauncher: ActivityResultLauncher<Intent>

    // Registered in onCreate, which registerForActivityResult allows, so on every visit to the tab:
    // TabBarMainActivity adds this same instance back after removing it, and removal unregisters
    // them. A grant lets the next tap on a style open the picker.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback uses photoshootAdapter, which setupRV assigns. Requests are launched only
        // from the adapter's own callback, so the adapter exists by the time an answer arrives.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                photoshootAdapter.setPermissionsGranted(isGranted)
            }
        imagePickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val uri = result.data?.data
                // A cancelled pick, or a result with no data Uri, is ignored and nothing is
                // copied.
                if (result.resultCode == Activity.RESULT_OK && uri != null) {
                    onImagePicked(uri)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.photoshoot_fragment_layout, container, false)
        // The order matters. setViews fills the lateinit views that onClickListeners and setupRV
        // use. setupRV creates photoshootAdapter before setupVM's observer calls setCategories on
        // it.
        setViews()
        onClickListeners()
        setupRV()
        setupVM()
        return rootView
    }

    private fun setViews() {
        settingsButton = rootView.findViewById(R.id.photoShootFragmentSettingsButton)
        proButton = rootView.findViewById(R.id.photoshootFragmentProButton)
        recycler = rootView.findViewById(R.id.photoShootFragmentRecyclerView)

        // Constants.isPremium is read only when the view is created, so a purchase shows here only
        // once the view is rebuilt. INVISIBLE keeps the button's space in the layout.
        if (Constants.isPremium) {
            proButton.visibility = View.INVISIBLE
        } else {
            proButton.visibility = View.VISIBLE
        }
    }

    private fun onClickListeners() {
        // Without a context, neither button gets a listener.
        val context = context ?: return
        settingsButton.setOnClickListener {
            startActivity(Intent(context, SettingsScreen::class.java))
        }
        proButton.setOnClickListener {
            startActivity(Intent(context, PaymentScreen::class.java))
        }
    }

    private fun setupRV() {
        val context = context ?: return
        recycler.layoutManager = LinearLayoutManager(context)
        // The adapter starts picks itself through imagePickerLauncher, and it calls the lambda
        // when the permission has to be requested.
        photoshootAdapter = PhotoshootAdapter(imagePickerLauncher) { checkAndRequestPermissions() }
        // Seeds the adapter with the current grant state. Later answers come through
        // requestPermissionLauncher's callback.
        photoshootAdapter.setPermissionsGranted(
            ContextCompat.checkSelfPermission(context, readImagesPermission) == PackageManager.PERMISSION_GRANTED
        )
        recycler.adapter = photoshootAdapter
    }

    private fun setupVM() {
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives the view,
        // and getCategories runs again each time the view is created.
        viewModel = ViewModelProvider(this).get(PhotoshootViewModel::class.java)
        // Observing with viewLifecycleOwner ends the observation with the view, so a re-added
        // instance never stacks observers.
        viewModel.allCategoriesGrouped.observe(viewLifecycleOwner) { groups ->
            photoshootAdapter.setCategories(groups)
        }
        // This is called after observe, and the result comes back through allCategoriesGrouped.
        viewModel.getCategories()
    }

    private fun checkAndRequestPermissions() {
        requestPermissionLauncher.launch(readImagesPermission)
    }

    /**
     * The picked image is copied into the cache directory, because the generate screen reads its
     * EXIF orientation from a file path.
     */
    private fun onImagePicked(uri: Uri) {
        val context = context ?: return
        // A fixed name, so each pick overwrites the previous copy.
        val file = File(context.cacheDir, "photoshoot_selected_image.jpg")
        // use returns copyTo's byte count, which is never null, so the ?: return fires only when
        // openInputStream gives null. Then the holder and the screen are left untouched.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        } ?: return
        // Both holder fields are set before the generate screen is started.
        PhotoshootDataHolder.selectedImageUri = uri
        PhotoshootDataHolder.selectedPicturePath = file.absolutePath

        val intent = Intent(context, PhotoshootGenerateScreen::class.java)
        val options =
            ActivityOptions.makeCustomAnimation(context, R.anim.right_in_anim, R.anim.left_out_anim)
        startActivity(intent, options.toBundle())
    }
}
