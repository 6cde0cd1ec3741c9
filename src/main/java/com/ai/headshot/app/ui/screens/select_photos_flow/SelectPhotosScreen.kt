/*
 * Activity that puts the select-photos layout on screen when it is created. It keeps nullable
 * references for three top bars, a title, a back button, a pager, a next button and the flow view
 * model. All of these start as null, and onCreate only sets the content view.
 */
package com.ai.headshot.app.ui.screens.select_photos_flow

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.ai.headshot.app.BaseActivity
import com.ai.headshot.app.R

class SelectPhotosScreen : BaseActivity() {

    private var firstTopBar: ConstraintLayout? = null
    private var secondTopBar: ConstraintLayout? = null
    private var thirdTopBar: ConstraintLayout? = null

    private var titleText: TextView? = null
    private var backButton: ImageView? = null

    private var viewPager: ViewPager2? = null
    private var nextButton: AppCompatButton? = null

    private var viewModel: SelectPhotosFlowViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base activity's setup runs first, so the layout is set on an activity that is
        // already initialised.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_photos_screen_activity)
    }
}
