/*
 * Supplies a RecyclerView with onboarding slides from the list passed in, one shared item layout
 * per position. Each view holder looks up its title, description and image views once when it is
 * created. Binding then copies one slide's two strings and its image resource id into those views.
 * The item count always follows the current size of that list.
 */
package com.ai.headshot.app.ui.screens.onboarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.onboarding.model.OnboardingModel

class OnboardingSliderAdapter(private val slides: ArrayList<OnboardingModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself; viewType is
     * ignored, so every position gets the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.onboarding_single_item_layout, parent, false)
        return OnboardingViewHolder(view)
    }

    override fun getItemCount(): Int = slides.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val slide = slides[position]
        // The adapter is typed over the base ViewHolder, so this check is what allows the field
        // access; a holder of any other type is left unbound.
        if (holder is OnboardingViewHolder) {

            holder.title.text = slide.title
            holder.description.text = slide.description
            // slide.img is passed as a drawable resource id, not a bitmap or URI.
            holder.img.setImageResource(slide.img)
        }
    }

    /**
     * Resolving the three child views here means rebinding while scrolling does not repeat
     * findViewById.
     */
    inner class OnboardingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.onboardingTitleText)
        val description: TextView = view.findViewById(R.id.onboardingDescriptionText)
        val img: ImageView = view.findViewById(R.id.onboardingItemImg)
    }
}
