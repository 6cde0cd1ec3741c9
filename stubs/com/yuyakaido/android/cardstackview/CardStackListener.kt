// Stand-in for the CardStackView library's listener and swipe directions (see
// CardStackLayoutManager.kt, which calls these).
package com.yuyakaido.android.cardstackview

import android.view.View

enum class Direction { Left, Right }

interface CardStackListener {
    fun onCardDragging(direction: Direction?, ratio: Float)
    fun onCardSwiped(direction: Direction?)
    fun onCardRewound()
    fun onCardCanceled()
    fun onCardAppeared(view: View?, position: Int)
    fun onCardDisappeared(view: View?, position: Int)
}
