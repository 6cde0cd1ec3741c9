package com.ai.headshot.app.ui.screens.select_photos_flow.select_photos.adapter

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/**
 * A Uri is its own identity and content, so both checks compare the Uris.
 */
class UriDiffCallback : DiffUtil.ItemCallback<Uri>() {

    override fun areItemsTheSame(oldItem: Uri, newItem: Uri): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Uri, newItem: Uri): Boolean = oldItem == newItem
}
