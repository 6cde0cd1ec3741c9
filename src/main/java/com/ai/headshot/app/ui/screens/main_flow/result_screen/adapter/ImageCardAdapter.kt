/*
 * Shows a stack of swipe cards in a RecyclerView, one for each image URL, and loads each URL into
 * the card's image view with Glide using a cross-fade. The caller passes in the list and owns it.
 * removeTopItem drops the first URL and notifies only position 0, so the other cards shift up
 * without a full rebind.
 */
package com.ai.headshot.app.ui.screens.main_flow.result_screen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class ImageCardAdapter(private val imageUrls: MutableList<String>) : RecyclerView.Adapter<ImageCardAdapter.ViewHolder>() {

    fun removeTopItem() {
        // The guard makes an empty list a no-op instead of an IndexOutOfBoundsException.
        if (imageUrls.isNotEmpty()) {
            imageUrls.removeAt(0)
            notifyItemRemoved(0)
        }
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.swipableImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_swipable_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageUrl = imageUrls[position]
        Glide.with(holder.imageView.context).load(imageUrl).transition(
            DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView)
    }

    override fun getItemCount(): Int = imageUrls.size
}
