/*
 * Holds the gender picked in the select-photos flow as LiveData. Observers of gender see each new
 * pick, and getSelectedGender reads the current one directly.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SelectPhotosFlowViewModel : ViewModel() {

    private val _gender = MutableLiveData<Gender>()
    val gender: LiveData<Gender> = _gender

    fun selectGender(gender: Gender) {
        _gender.value = gender
    }

    /**
     * Null until selectGender has been called once.
     */
    fun getSelectedGender(): Gender? {
        return _gender.value
    }
}
