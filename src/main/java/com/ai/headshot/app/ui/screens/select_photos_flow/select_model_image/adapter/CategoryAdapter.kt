/*
 * Shows each filtered category as a row with three image cards and lets the user pick images
 * across rows. Each pick is stored twice: as a (row position, card index) pair in selectedImages,
 * and as the matching section item in UserModelSharedDataHolder.selectedPickModels. Both stores
 * are cleared together when the adapter is built and whenever setCategories swaps in new rows. A
 * tap changes both stores and then redraws its row. bind then sets each card's stroke and tick
 * from selectedImages.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow.select_model_image.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.data.model.FilteredCategory
import com.ai.headshot.app.helpers.DialogUtil
import com.ai.headshot.app.helpers.Globals
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.card.MaterialCardView

class CategoryAdapter(private var originalCategories: List<Category>) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    private var categories: List<FilteredCategory> = emptyList()

    /**
     * Pairs compare by value, so a pair built on a later tap, such as (2, 1), matches the one
     * stored earlier.
     */
    private var selectedImages = mutableListOf<Pair<Int, Int>>()

    // The shared holder is kept in step with selectedImages, so it starts empty too.
    init {
        UserModelSharedDataHolder.selectedPickModels.clear()
    }

    fun setCategories(categories: List<FilteredCategory>) {
        this.categories = categories
        // Selections are positions in the rows replaced here, so they start over, and the shared
        // holder with them.
        selectedImages.clear()
        UserModelSharedDataHolder.selectedPickModels.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pick_model_image_single_row_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        // The position is passed on so bind can build the same (row, card) keys that clicks store.
        holder.bind(category, position)
    }

    /**
     * The row count is the size of the list set last; before any setCategories call it is zero.
     */
    override fun getItemCount() = categories.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.pickModelImageCellTitleText)
        /**
         * These three lists run in parallel: index i in each one is the same card slot in the row.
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
        private val tickImages: List<ImageView> = listOf(
            itemView.findViewById(R.id.tickimageView1),
            itemView.findViewById(R.id.tickimageView2),
            itemView.findViewById(R.id.tickimageView3)
        )

        init {
            cardViews.forEachIndexed { index, cardView ->
                cardView.setOnClickListener {
                    // adapterPosition is read when the tap happens, so a holder reused for row 5
                    // produces (5, index) and not the row it was first made for.
                    val position = Pair(adapterPosition, index)
                    // A card past the row's images shows none, so there is nothing to pick.
                    if (index >= categories[position.first].sectionCategories.size) return@setOnClickListener
                    // A second tap on a picked card takes it out of both stores, so they stay
                    // matched entry for entry.
                    if (selectedImages.contains(position)) {
                        selectedImages.remove(position)
                        UserModelSharedDataHolder.selectedPickModels.remove(categories[position.first].sectionCategories[position.second])
                    } else {
                        // The cap is Globals.maxStyleSelection; once that many pairs are stored,
                        // any new pick shows a dialog and changes nothing.
                        if (selectedImages.size < Globals.maxStyleSelection) {
                            selectedImages.add(position)
                            UserModelSharedDataHolder.selectedPickModels.add(categories[position.first].sectionCategories[position.second])
                        } else {
                            DialogUtil.showCustomDialog(itemView.context, "Error", "You can only select 4 images", "OK")
                            // Returning here skips the redraw, because no selection changed.
                            return@setOnClickListener
                        }

                    }
                    // Only this row is rebound, and bind reads selectedImages again to draw the
                    // new stroke and tick.
                    notifyItemChanged(adapterPosition)
                }
            }
        }

        fun bind(category: FilteredCategory, categoryPosition: Int) {
            titleTextView.text = category.category.capitalize()

            // Only indexes below sectionCategories.size get a new image load. The others drop any
            // load or image of the row this view showed before and show the placeholder again.
            imageViews.forEachIndexed { index, imageView ->
                if (index < category.sectionCategories.size) {
                    setImage(imageView, category.sectionCategories[index].imageUrl)
                } else {
                    Glide.with(imageView.context).clear(imageView)
                    imageView.setImageResource(R.drawable.placeholder)
                }
            }

            // Cards beyond the row's images can never be stored, because clicks on them return
            // early, so they always draw as unselected.
            cardViews.forEachIndexed { index, cardView ->
                val position = Pair(categoryPosition, index)
                val strokeColor = if (selectedImages.contains(Pair(categoryPosition, index))) Color.WHITE else Color.TRANSPARENT
                val tickVisibility = if (selectedImages.contains(position)) View.VISIBLE else View.INVISIBLE
                cardView.strokeColor = strokeColor
                tickImages[index].visibility = tickVisibility

            }
        }

        /**
         * DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
         * thumbnail(0.5f) shows a half-size load first, and the cross-fade then blends in the full
         * one.
         */
        private fun setImage(imageView: ImageView, imageUrl: String) {
            Glide.with(imageView.context)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.5f)
                .override(imageView.width, imageView.height) // Set the desired width and height
                .into(imageView)
        }

    }

    /**
     * This returns the adapter's own list rather than a copy, so changes the caller makes also
     * change what bind draws.
     */
    fun getSelectedModelSelections(): MutableList<Pair<Int, Int>> {
        return selectedImages
    }
}
