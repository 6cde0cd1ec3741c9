/*
 * Process-wide singleton holding the category list, chosen category, chosen image Uri and picture
 * path; it neither resets nor synchronizes them.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton

import android.net.Uri
import com.ai.headshot.app.data.model.Category

object PhotoshootDataHolder {

    var allCategories: List<Category> = emptyList()

    var selectedCategory: Category? = null

    var selectedImageUri: Uri? = null

    var selectedPicturePath: String = ""
}
