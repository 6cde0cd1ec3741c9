package com.ai.headshot.app.ui.screens.select_photos_flow.select_photos

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

/**
 * Photos are kept as slots, with Uri.EMPTY marking free ones.
 */
class SelectPhotosViewModel : ViewModel() {

    // LiveData for photos with a maximum size of 15
    private val _photos = MutableLiveData<List<Uri>>()
    val photos: LiveData<List<Uri>> = _photos

    // LiveData to track the number of valid photos
    val photoCount: LiveData<Int> = _photos.map { photos -> photos.count { it != Uri.EMPTY } }

    // Initialize with 15 placeholder items
    fun initPhotos() {
        val initialList = MutableList(15) { Uri.EMPTY }
        _photos.value = initialList
    }

    // Check if more photos can be added (up to 15)
    fun canAddMorePhotos(): Boolean {
        // Before initPhotos the value is null and counts as 0.
        return (_photos.value?.count { it != Uri.EMPTY } ?: 0) < 15
    }

    // Function to add a photo at the first empty spot (up to 15 photos)
    fun addPhoto(uri: Uri) {
        if (canAddMorePhotos()) {
            // Changes go to a copy and are then reassigned, so observers get a new value.
            val currentList = _photos.value?.toMutableList() ?: mutableListOf()

            // Add to the first empty spot or append if needed
            val emptyIndex = currentList.indexOfFirst { it == Uri.EMPTY }
            if (emptyIndex != -1) {
                // With 15 slots and 3 filled, the photo goes into index 3.
                currentList[emptyIndex] = uri  // Replace the Uri.EMPTY with the actual photo
            } else {
                // Only reached when no slot is empty, e.g. if initPhotos was never called.
                currentList.add(uri)
            }

            _photos.value = currentList
        }
    }

    // Function to delete a photo at a specific position
    fun deletePhoto(position: Int) {
        val currentList = _photos.value?.toMutableList() ?: mutableListOf()
        if (position in currentList.indices) {
            // Leaves a gap rather than shifting, so other photos keep their positions.
            currentList[position] = Uri.EMPTY // Set the position to Uri.EMPTY (delete the photo)
            _photos.value = currentList
        }
    }
}
