/*
 * Shows a list of photo slots, where an entry equal to Uri.EMPTY is drawn as an add-photo
 * placeholder and any other URI is drawn as its loaded image with a close button. The adapter
 * extends ListAdapter, so items come from the list submitted to it and are compared by
 * UriDiffCallback. Each item is inflated from one layout and bound by the holder. Taps are passed
 * back out: the placeholder calls the openImagePicker callback, and the close button asks the view
 * model to delete the photo at that row's position.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow.select_photos.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.main_flow.select_photos.SelectPhotoViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class SelectPhotosAdapter(private val viewModel : SelectPhotoViewModel, private val   openImagePicker: () -> Unit) : ListAdapter<Uri, SelectPhotosAdapter.SelectPhotosViewHolder>(
    UriDiffCallback()
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectPhotosViewHolder {
        // The parent is passed so the item's layout params are applied. attachToRoot is false
        // because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.upload_photo_single_item_layout, parent, false)
        return SelectPhotosViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SelectPhotosViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, viewModel)
    }

    /**
     * Declared inner so bind can call the adapter's openImagePicker callback.
     */
    inner class SelectPhotosViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val photoSelectedView: ConstraintLayout = view.findViewById(R.id.uploadPhotoUploadedView)
        val photoNotSelectedView: ConstraintLayout =
            view.findViewById(R.id.uploadPhotoNotUploadedView)

        val userImage: ImageView = view.findViewById(R.id.uploadPhotoUploadedViewUserImage)
        val closeButton: ImageView = view.findViewById(R.id.uploadPhotoUploadedViewCloseButton)
        val addButton: ImageView = view.findViewById(R.id.uploadPhotoNotUploadedViewPlusIcon)


        /**
         * Both branches set both visibilities and a click listener because holders are recycled. A
         * holder that last showed a photo must be fully switched back when it is rebound to the
         * placeholder.
         */
        fun bind(uri: Uri, viewModel: SelectPhotoViewModel) {
            // Uri.EMPTY marks the empty "add photo" slot
            if (uri == Uri.EMPTY) {
                photoSelectedView.visibility = View.INVISIBLE
                photoNotSelectedView.visibility = View.VISIBLE
                addButton.setOnClickListener {
                    openImagePicker()
                }
            } else {
                photoSelectedView.visibility = View.VISIBLE
                photoNotSelectedView.visibility = View.INVISIBLE
                // Glide first shows a half-size thumbnail, then cross-fades to the full image, and
                // caches both original and transformed data on disk.
                Glide.with(userImage.context)
                    .load(uri)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(userImage)
                closeButton.setOnClickListener {
                    // The position is read when the tap happens rather than at bind time, so it
                    // reflects moves since binding. It is NO_POSITION (-1) while the holder is not
                    // attached to an adapter position.
                    viewModel.deletePhoto(adapterPosition)
                }
            }
        }

    }

}
