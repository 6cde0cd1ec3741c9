// Stand-in for the CardStackView library's view: a RecyclerView that shows its items as a
// swipeable card stack once given a CardStackLayoutManager, which lays out and swipes the cards.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr)
