/*
 * Activity that shows two horizontal strips of example photos, scrolls both strips together
 * automatically, and opens SelectPhotoScreen from a button. onCreate inflates the layout, binds
 * the views, and fills each LinearLayout with fixed-size ImageViews. It then registers layout
 * listeners that work out how far the good strip can scroll, and starts a main-thread Handler loop
 * that moves both strips one pixel every 10 ms. Both finish and onDestroy clear the Handler's
 * queue, so the loop stops when the screen closes.
 */
package com.ai.headshot.app.ui.screens.tips

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.ai.headshot.app.R
import com.ai.headshot.app.ui.screens.main_flow.select_photos.SelectPhotoScreen

class ChooseCorrectPhotosScreen : AppCompatActivity() {

    /**
     * Both strips use this one offset. It grows by one pixel each tick and goes back to 0 once it
     * reaches goodPhotosMaxScrollX.
     */
    private var scrollXPosition = 0
    /**
     * It is bound to the main looper, so the scrolling runnable touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var backButton : ImageButton
    private lateinit var goodPhotosScrollView : HorizontalScrollView
    private lateinit var goodPhotosLinearLayout : LinearLayout
    private lateinit var badPhotosScrollView : HorizontalScrollView
    private lateinit var badPhotosLinearLayout : LinearLayout
    private lateinit var selectPhotosButton : AppCompatButton

    /**
     * These hold content width minus viewport width. They stay 0 until the first layout pass, and
     * they go negative if the content is narrower than the viewport.
     */
    private var goodPhotosMaxScrollX = 0
    private var badPhotosMaxScrollX = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_correct_photos_screen_layout)

        setViews()

        addImagesToLinearLayout(goodPhotosLinearLayout, getGoodPhotosItemList())
        addImagesToLinearLayout(badPhotosLinearLayout, getBadPhotosItemList())

        // The listener runs on every global layout pass, not only once, so the limit is recomputed
        // after size changes. For example, six 120dp items at density 2 give 1440px of content; in
        // a 1080px viewport the limit is 360.
        goodPhotosScrollView.viewTreeObserver.addOnGlobalLayoutListener {
            val totalWidth = goodPhotosScrollView.getChildAt(0).width
            goodPhotosMaxScrollX = totalWidth - goodPhotosScrollView.width
        }

        badPhotosScrollView.viewTreeObserver.addOnGlobalLayoutListener {
            val totalWidth = badPhotosScrollView.getChildAt(0).width
            badPhotosMaxScrollX = totalWidth - badPhotosScrollView.width
        }

        // The loop starts before layout has happened. Early ticks therefore see a limit of 0 and
        // reset the offset to 0 on every tick until the listener stores the real width.
        startAutoScrolling()

        onClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    private fun setViews(){
        backButton = findViewById(R.id.chooseCorrectPhotosScreenBackButton)
        goodPhotosScrollView = findViewById(R.id.goodPhotosHorizontalScrollView)
        goodPhotosLinearLayout = findViewById(R.id.goodPhotosLinearLayout)
        badPhotosScrollView = findViewById(R.id.badPhotosHorizontalScrollView)
        badPhotosLinearLayout = findViewById(R.id.badPhotosLinearLayout)
        selectPhotosButton = findViewById(R.id.chooseWrongPhotosScreenSelectPhotosButton)
    }

    private fun onClickListeners(){
        selectPhotosButton.setOnClickListener {
            val intent = Intent(this, SelectPhotoScreen::class.java)
            val options = ActivityOptions.makeCustomAnimation(this, R.anim.right_in_anim, R.anim.left_out_anim)
            // With REORDER_TO_FRONT, an existing SelectPhotoScreen in the task is brought forward
            // instead of a second copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent, options.toBundle())
        }
        backButton.setOnClickListener { finish() }
    }

    private fun addImagesToLinearLayout(linearLayout: LinearLayout, imageResources: ArrayList<Int>) {
        for (imageRes in imageResources) {
            val imageView = ImageView(this)
            imageView.setImageResource(imageRes)
            // Each tile is a 120dp square with 8dp of padding on every side, which leaves a 104dp
            // area for the cropped image.
            val params = LinearLayout.LayoutParams(dpToPx(120), dpToPx(120))
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
            linearLayout.addView(imageView)
        }
    }

    private fun startAutoScrolling() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Only the good strip's limit is checked. The bad strip gets the same offset, and
                // HorizontalScrollView clamps any offset past its own end.
                if (scrollXPosition >= goodPhotosMaxScrollX) {
                    // Reset scroll position when reaching the end
                    scrollXPosition = 0
                }

                // Smoothly scroll both the good and bad photos sections
                goodPhotosScrollView.smoothScrollTo(scrollXPosition, 0)
                badPhotosScrollView.smoothScrollTo(scrollXPosition, 0)

                // Advance the scroll position by one pixel for a slow, smooth effect
                scrollXPosition += 1

                // Adjust delay to control the scroll speed (lower values = faster scrolling)
                handler.postDelayed(this, 10)
            }
        }, 10)
    }

    /**
     * The result is truncated, not rounded. For example, 8dp at density 2.625 gives 21px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    private fun getGoodPhotosItemList():  ArrayList<Int>{

        val arrayList = ArrayList<Int>()
        arrayList.add(R.drawable.good1)
        arrayList.add(R.drawable.good2)
        arrayList.add(R.drawable.good3)
        arrayList.add(R.drawable.good4)
        arrayList.add(R.drawable.good5)
        arrayList.add(R.drawable.good6)
        return arrayList
    }

    private fun getBadPhotosItemList():  ArrayList<Int>{
        val arrayList = ArrayList<Int>()
        arrayList.add(R.drawable.bad1)
        arrayList.add(R.drawable.bad2)
        arrayList.add(R.drawable.bad3)
        arrayList.add(R.drawable.bad4)
        arrayList.add(R.drawable.bad5)
        arrayList.add(R.drawable.bad6)
        return arrayList
    }

    /**
     * The closing transition is the mirror of the forward animation. Clearing the Handler here
     * stops the scroll loop at once instead of waiting for onDestroy.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.left_in_anim, R.anim.right_out_anim)

        handler.removeCallbacksAndMessages(null)
    }
}
