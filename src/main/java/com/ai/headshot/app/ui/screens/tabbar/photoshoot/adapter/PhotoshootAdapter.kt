/*
 * Shows one row per category group, with up to three image cards, and turns a card tap into an
 * image pick for that card's category. The caller supplies the picker launcher and a permission
 * callback, passes groups through setCategories and reports permission state through
 * setPermissionsGranted. A tap with permission first stores the tapped item in
 * PhotoshootDataHolder.selectedCategory and then launches the picker, so the pick result can be
 * tied to that category. A tap without permission only calls checkAndRequestPermissions and does
 * not open the picker.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.CategoryGroup
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView

class PhotoshootAdapter(
    private val imagePickerLauncher: ActivityResultLauncher<Intent>,
    private val checkAndRequestPermissions: () -> Unit
) : RecyclerView.Adapter<PhotoshootAdapter.ViewHolder>() {

    private var categoriesGrouped: List<CategoryGroup> = emptyList()
    private var selectedCategory: Category? = null
    /**
     * Stays false until setPermissionsGranted runs. It is read when a card is tapped, not when the
     * row is bound, so an update applies to rows already on screen without rebinding them.
     */
    private var permissionsGranted = false

    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    fun setCategories(categories: List<CategoryGroup>) {
        categoriesGrouped = categories
        notifyDataSetChanged()
    }

    fun setPermissionsGranted(isGranted: Boolean) {
        permissionsGranted = isGranted
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.pick_model_image_single_row_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categoriesGrouped[position])
    }

    override fun getItemCount(): Int = categoriesGrouped.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.pickModelImageCellTitleText)
        /**
         * Card i and image i share index i, so the slot order here must match imageViews.
         */
        private val cardViews: List<MaterialCardView> = listOf(
            itemView.findViewById(R.id.imageCard1),
            itemView.findViewById(R.id.imageCard2),
            itemView.findViewById(R.id.imageCard3)
        )

        private val imageViews: List<ImageView> = listOf(
            itemView.findViewById(R.id.imageView1),
            itemView.findViewById(R.id.imageView2),
            itemView.findViewById(R.id.imageView3)
        )

        fun bind(categoryGroup: CategoryGroup) {
            titleTextView.text = categoryGroup.categoryName.capitalize()

            // Every slot is hidden first because recycled holders keep the visibility set for
            // their previous group. A group with one item then shows only slot 0.
            cardViews.forEach { it.visibility = View.GONE }
            imageViews.forEach { it.visibility = View.GONE }

            // Items beyond the third are skipped. A group of five shows only indices 0 to 2.
            categoryGroup.items.forEachIndexed { index, item ->
                if (index < imageViews.size) {
                    setImage(imageViews[index], item.imageUrl)
                    cardViews[index].visibility = View.VISIBLE
                    imageViews[index].visibility = View.VISIBLE

                    // The listener is set again on every bind so it captures the current item.
                    // Cards that stay GONE receive no clicks.
                    cardViews[index].setOnClickListener {
                        if (permissionsGranted) {
                            // The selection is written before the launch so that it is already in
                            // place when the picker returns.
                            selectedCategory = item
                            PhotoshootDataHolder.selectedCategory = selectedCategory
                            val pickIntent = Intent(Intent.ACTION_PICK)
                            pickIntent.type = "image/*"
                            imagePickerLauncher.launch(pickIntent)
                        } else {
                            checkAndRequestPermissions()
                        }
                    }
                }
            }
        }

        /**
         * Requests an image sized to the view's current width and height, with a half-size
         * thumbnail shown first and the placeholder shown until the load finishes.
         */
        private fun setImage(imageView: ImageView, imageUrl: String) {
            Glide.with(imageView.context)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.IMMEDIATE)
                .thumbnail(0.5f)
                .override(imageView.width, imageView.height)
                .into(imageView)
        }
    }
}
