/*
 * Shows the history screen. onCreate inflates its layout, paints the status bar black, then binds
 * the back button, empty-state view and list to their fields.
 */
package com.ai.headshot.app.ui.screens.history.history_models

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R

class HistoryScreen : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var emptyView: ConstraintLayout
    private lateinit var recycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.history_screen_layout)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // setViews must follow setContentView, because findViewById searches only the inflated
        // layout and finds nothing before it.
        setViews()

    }

    private fun setViews(){
        backButton = findViewById(R.id.historyScreenBackButton)
        emptyView = findViewById(R.id.historyScreenEmptyStateView)
        recycler = findViewById(R.id.historyScreenRecyclerView)
    }
}
