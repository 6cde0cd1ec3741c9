package com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Shows items as square cards in a two-column grid; the square size assumes exactly two columns
 * with fixed margins.
 */
class GenerateAdapter(
    private var items: List<GenerateModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onOptionsClick: ((GenerateModel) -> Unit)? = null
    var onItemClick: ((GenerateModel) -> Unit)? = null

    /**
     * Read only during binding, so a change shows up once rows are rebound, for example through
     * submitList.
     */
    var isLibraryTabSelected: Boolean = false

    /**
     * Sets new items to be displayed and notifies the adapter of the data change.
     * @param newItems The new list of GenerateModel items to display
     */
    fun submitList(newItems: List<GenerateModel>) {
        items = newItems
        // Rebinds every row with no item diffing, which also applies a changed
        // isLibraryTabSelected.
        notifyDataSetChanged()
    }

    /**
     * Creates new ViewHolder instances for displaying items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.generate_single_row_layout, parent, false)
        return GenerateViewHolder(view)
    }

    /**
     * Returns the total number of items in the data set.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Binds the data to the views at the given position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // Always true, since onCreateViewHolder only creates GenerateViewHolder.
        if (holder is GenerateViewHolder) {

            // Make Options button visible if the current tab is "Library"
            holder.options.visibility = if (isLibraryTabSelected) View.VISIBLE else View.INVISIBLE
            holder.optionsText.visibility = holder.options.visibility

            // Set the CardView as a square: Calculate from the screen width, 10dp margin each side, and 20dp between items
            val metrics = holder.itemView.context.resources.displayMetrics
            // Example: 1080 px wide at density 2.75 is about 392.7 dp; minus 20 dp of side margins
            // and a 20 dp gap leaves 352.7 dp, so each cell is 176.4 dp, about 485 px.
            val density = metrics.density
            val screenWidthDp = metrics.widthPixels / density
            val sideMarginDp = 10
            val interItemMarginDp = 20
            val numColumns = 2
            val totalInterItemMargin = interItemMarginDp * (numColumns - 1)
            val availableWidthDp = screenWidthDp - (2 * sideMarginDp) - totalInterItemMargin
            val itemSizeDp = availableWidthDp / numColumns

            val itemSizePx = itemSizeDp * density
            val params = holder.cardView.layoutParams
            // Fractional pixels are truncated, so a cell can be up to one pixel short.
            params.width = itemSizePx.toInt()
            params.height = itemSizePx.toInt()
            holder.cardView.layoutParams = params

            // Load image from URL
            Glide.with(holder.itemView.context)
                .load(item.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.img)

            // Listeners are reset on every bind so a recycled holder reports its current item; a
            // null callback makes the tap do nothing.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }

            // Set click listener
            holder.options.setOnClickListener {
                onOptionsClick?.invoke(item)
            }
        }
    }

    /**
     * ViewHolder class for GenerateModel items.
     * Initializes view references for efficient reuse.
     */
    inner class GenerateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.generateCellCardView)
        val img: ImageView = view.findViewById(R.id.generateCellImageView)
        val options: ImageView = view.findViewById(R.id.generateCellOptionsButton)
        val optionsText: TextView = view.findViewById(R.id.generateCellOptionsText)
    }
}
