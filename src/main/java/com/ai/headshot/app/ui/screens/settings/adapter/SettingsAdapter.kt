/*
 * Shows a list of SettingsModel entries as rows inflated from a single layout, each displaying its
 * image resource and title. Taps are passed to the owner through the optional onItemClick callback
 * as the tapped row's index. The constructor's list is read directly for the count and for each
 * bind.
 */
package com.ai.headshot.app.ui.screens.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.settings.model.SettingsModel

import java.util.ArrayList

// Adapter builds settings screen list
class SettingsAdapter(private val settingsItems:ArrayList<SettingsModel>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the owner to receive the adapter position of a tapped row; while it is null, taps do
     * nothing.
     */
    var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val inflatedView = inflater.inflate(R.layout.settings_single_item_layout, parent, false)
        // There is only one row type, so viewType is ignored and every holder created is a
        // SettingsViewHolder.
        return SettingsViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return settingsItems.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val listItem = settingsItems[position]

        // This check always passes because onCreateViewHolder only ever returns
        // SettingsViewHolder.
        if (holder is SettingsViewHolder){

            holder.img.setImageResource(listItem.img)

            holder.title.text = listItem.title

            // Each bind replaces the row's previous listener, so a recycled row reports the
            // position it was last bound to.
            holder.itemView.setOnClickListener {
                if (onItemClick != null) {
                    onItemClick?.invoke(position)
                }
            }
        }
    }

    inner class SettingsViewHolder(view: View):RecyclerView.ViewHolder(view){
        val img: ImageView = view.findViewById(R.id.settingsCellImg)
        val title: TextView = view.findViewById(R.id.settingsCellTitle)
    }
}
