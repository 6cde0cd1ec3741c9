package com.ai.headshot.app.ui.screens.main_flow.select_photos

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SelectPhotoViewModel : ViewModel() {
    private val _photos = MutableLiveData<List<Uri>>()
    val photos: LiveData<List<Uri>> = _photos

    /**
     * Tracks which Uris are currently shown so addPhoto can reject a duplicate. deletePhoto
     * removes the entry again so the same Uri can be re-added.
     */
    private val _selectedUris = mutableSetOf<Uri>()

    fun initPhotos() {
        // Initialize with 15 empty Uri placeholders
        val initialPhotos = MutableList(15) { Uri.EMPTY }
        _photos.value = initialPhotos
    }

    fun canAddMorePhotos(): Boolean {
        // Only non-placeholder entries count toward the limit of 15, so the cap holds whether
        // photos filled slots or were appended. A null list counts as 0.
        return (_photos.value?.count { it != Uri.EMPTY } ?: 0) < 15
    }

    fun addPhoto(uri: Uri) {
        try {

            // Check if we've reached the maximum number of photos
            if (!canAddMorePhotos()) {
                return
            }

            // Check if the URI is already in the list of selected URIs
            if (_selectedUris.contains(uri)) {
                return
            }

            _selectedUris.add(uri)
            val currentPhotos = _photos.value?.toMutableList() ?: mutableListOf()

            // Find the first empty position (Uri.EMPTY)
            val emptyIndex = currentPhotos.indexOfFirst { it == Uri.EMPTY }

            // The index is -1 when initPhotos was never called and the list is empty. Photos are
            // then appended instead of filling slots.
            if (emptyIndex != -1) {
                // Replace the first Uri.EMPTY found with the new Uri
                currentPhotos[emptyIndex] = uri
            } else {
                // If no Uri.EMPTY found, add to the list as a fallback
                currentPhotos.add(uri)
            }

            _photos.value = currentPhotos
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in addPhoto")
        }
    }

    fun deletePhoto(position: Int) {
        try {
            val currentPhotos = _photos.value?.toMutableList() ?: mutableListOf()

            if (position in currentPhotos.indices) {
                // Remove the Uri from the selected URIs
                _selectedUris.remove(currentPhotos[position])

                // Shift all items after position one place to the left
                for (i in position until currentPhotos.size - 1) {
                    currentPhotos[i] = currentPhotos[i + 1]
                }

                // Set the last position to Uri.EMPTY
                currentPhotos[currentPhotos.size - 1] = Uri.EMPTY

                _photos.value = currentPhotos
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in deletePhoto")
        }
    }

    fun getSelectedPhotos(): List<Uri> {
        return try {
            // Returns the whole list, Uri.EMPTY placeholders included. An uninitialised list gives
            // an empty list.
            _photos.value ?: emptyList()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().log("Exception occurred in getSelectedPhotos")
            emptyList()
        }
    }
}
