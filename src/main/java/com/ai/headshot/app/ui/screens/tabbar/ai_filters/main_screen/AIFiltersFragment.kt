/*
 * Shows the AI filters tab as a fragment whose only work is inflating its layout, unattached to
 * the container, with no views looked up or wired.
 */
package com.ai.headshot.app.ui.screens.tabbar.ai_filters.main_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ai.headshot.app.R

class AIFiltersFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_a_i_filters, container, false)
    }
}
