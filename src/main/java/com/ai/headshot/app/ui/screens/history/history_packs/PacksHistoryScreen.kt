/*
 * Activity for the packs history screen. onCreate inflates its own layout, and setViews looks up
 * the back button, empty-state view and list by their packs-history ids.
 */
package com.ai.headshot.app.ui.screens.history.history_packs

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.R

class PacksHistoryScreen : AppCompatActivity() {

    private lateinit var backButton: ImageView
    private lateinit var emptyView:  ConstraintLayout
    private lateinit var recycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.packs_history_screen_layout)
    }

    /**
     * These lookups only succeed once setContentView has inflated packs_history_screen_layout.
     */
    private fun setViews(){
        backButton = findViewById(R.id.packsHistoryScreenBackButton)
        emptyView = findViewById(R.id.packsHistoryScreenEmptyStateView)
        recycler = findViewById(R.id.packsHistoryScreenRecyclerView)
    }
}
