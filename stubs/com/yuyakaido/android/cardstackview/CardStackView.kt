// Stand-in for the CardStackView library's view: a RecyclerView that shows its items as a
// swipeable card stack once given a CardStackLayoutManager, which lays out and swipes the cards.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class CardStackView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs, 0)
