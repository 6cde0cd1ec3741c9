// Stand-in for the CardStackView library's layout manager: stacks the cards with the one at
// topPosition on top and a few smaller ones below it. Dragging the top card sideways moves it;
// released past a third of the width it is swiped away (topPosition moves on by one and
// onCardSwiped is called), otherwise it returns (onCardCanceled).
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Swipes only left or right and without animation, and never calls onCardRewound; the library's
 * manager also swipes up and down, animates swiped cards away and can rewind.
 */
class CardStackLayoutManager(
    context: Context,
    private val listener: CardStackListener
) : RecyclerView.LayoutManager() {

    var topPosition = 0
        private set
    private var downX = 0f
    private var dragX = 0f
    private var topChanged = true

    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_DOWN) downX = e.x
            return findViewByPosition(topPosition) != null
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> downX = e.x
                MotionEvent.ACTION_MOVE -> drag(e.x - downX)
                MotionEvent.ACTION_UP -> release()
                MotionEvent.ACTION_CANCEL -> cancel()
            }
        }
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    override fun onAttachedToWindow(view: RecyclerView) {
        view.addOnItemTouchListener(touchListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeOnItemTouchListener(touchListener)
    }

    // Cards removed below the top keep the same card on top.
    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        if (positionStart < topPosition) topPosition -= minOf(itemCount, topPosition - positionStart)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        topPosition = topPosition.coerceIn(0, state.itemCount)
        val last = minOf(topPosition + VISIBLE_CARDS, state.itemCount) - 1
        // Deepest card first, so the top card is added last and drawn above the others.
        for (position in last downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            layoutDecoratedWithMargins(
                view, paddingLeft, paddingTop,
                paddingLeft + getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin,
                paddingTop + getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            )
            val depth = position - topPosition
            view.scaleX = 1f - SCALE_STEP * depth
            view.scaleY = 1f - SCALE_STEP * depth
            view.translationY = 0f
            view.translationX = if (depth == 0) dragX else 0f
            view.rotation = if (depth == 0) rotationFor(dragX) else 0f
        }
        val top = findViewByPosition(topPosition)
        if (top != null && topChanged) {
            topChanged = false
            listener.onCardAppeared(top, topPosition)
        }
    }

    private fun drag(dx: Float) {
        val top = findViewByPosition(topPosition) ?: return
        dragX = dx
        top.translationX = dx
        top.rotation = rotationFor(dx)
        if (width > 0) listener.onCardDragging(directionOf(dx), minOf(1f, abs(dx) / width))
    }

    private fun release() {
        // The swipe threshold is fixed here at a third of the width, where the library's manager
        // takes it from setSwipeThreshold.
        if (width == 0 || abs(dragX) <= width / 3f) return cancel()
        val direction = directionOf(dragX)
        val swiped = findViewByPosition(topPosition)
        dragX = 0f
        topPosition += 1
        topChanged = true
        listener.onCardDisappeared(swiped, topPosition - 1)
        listener.onCardSwiped(direction)
        requestLayout()
    }

    private fun cancel() {
        dragX = 0f
        findViewByPosition(topPosition)?.apply { translationX = 0f; rotation = 0f }
        listener.onCardCanceled()
    }

    private fun directionOf(dx: Float) = if (dx > 0) Direction.Right else Direction.Left

    private fun rotationFor(dx: Float) = if (width > 0) MAX_ROTATION * dx / width else 0f

    private companion object {
        const val VISIBLE_CARDS = 3
        const val SCALE_STEP = 0.05f
        const val MAX_ROTATION = 20f
    }
}
