package com.ai.headshot.app.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

// Custom HorizontalScrollView that prevents user interaction
class UntouchableScrollView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
    /**
     * Nothing is intercepted, so child views still receive their own touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Return false to prevent this view or its children from intercepting touch events
        return false
    }

    /**
     * Consuming no events means users cannot drag-scroll; scrolling is left to code such as
     * scrollTo.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Return false to ignore all touch events
        return false
    }
}
