/*
 * Shows category images where the selected item gets a tick and a white border. When data is set,
 * the selection is restored from PhotoshootDataHolder.selectedCategory. A tap writes the new
 * category back to the holder, calls onCategorySelected and rebinds only the previously selected
 * row and the new one.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.ui.screens.tabbar.photoshoot.singleton.PhotoshootDataHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.card.MaterialCardView

class PhotoshootGenerateAdapter(
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.Adapter<PhotoshootGenerateAdapter.ViewHolder>() {

    private var categories: List<Category> = emptyList()
    /**
     * A value of -1 means no row is selected.
     */
    private var selectedPosition = -1

    fun setCategories(categories: List<Category>) {
        this.categories = categories
        // Rows are matched by id rather than by object identity. If the holder's category has id 7
        // and sits third in the list, selectedPosition becomes 2. If no row matches, indexOfFirst
        // returns -1.
        selectedPosition = categories.indexOfFirst { it.id == PhotoshootDataHolder.selectedCategory?.id }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.photoshoot_generate_bottom_nav_item_single_row_layout,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardView: MaterialCardView =
            itemView.findViewById(R.id.photoshootGenerateCellCardView)
        private val img: ImageView = itemView.findViewById(R.id.photoshootGenerateCellImage)
        private val tickIcon: ImageView = itemView.findViewById(R.id.photoshootGenerateCellTickImage)

        fun bind(category: Category, position: Int) {
            Glide.with(img.context)
                .load(category.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(img)

            // Both branches set visibility, stroke width and stroke color, so a recycled holder
            // never keeps another row's selected look.
            if (selectedPosition == position) {
                tickIcon.visibility = View.VISIBLE
                cardView.strokeColor = Color.WHITE
                // Moves the tick above its siblings in the parent's drawing order so the image
                // does not cover it.
                tickIcon.bringToFront()
                cardView.strokeWidth = 1
            } else {
                tickIcon.visibility = View.GONE
                cardView.strokeWidth = 0
                cardView.strokeColor = Color.TRANSPARENT
            }

            // The position is captured at bind time. It stays valid because setCategories redraws
            // every row whenever the list changes.
            cardView.setOnClickListener {
                val previousSelectedPosition = selectedPosition
                selectedPosition = position
                PhotoshootDataHolder.selectedCategory = category
                onCategorySelected(category)
                // Rebinds the old row to clear its tick and the new row to show one. For example,
                // with row 1 selected, a tap on row 4 redraws just rows 1 and 4.
                notifyItemChanged(previousSelectedPosition)
                notifyItemChanged(selectedPosition)
            }
        }
    }
}
