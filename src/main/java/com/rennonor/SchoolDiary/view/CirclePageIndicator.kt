/*
 * Draws one dot per page of the attached ViewPager and registers itself as that pager's page
 * listener. Selecting a page updates currentPage and triggers a redraw. All three pager callbacks
 * are forwarded to an optional second listener, so a screen can still react to paging. Nothing is
 * drawn until setViewPager has been called with a pager that has an adapter.
 */
package com.rennonor.SchoolDiary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

/** A row of dots under a ViewPager, the current page's filled. */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    /**
     * The radius is 4 dp converted to pixels; for example, at density 2 it is 8 px, and the
     * spacing between dots is three radii, 24 px.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        style = Paint.Style.STROKE
        // The outline is a third of the radius wide, which is 8/3 ≈ 2.67 px at density 2.
        strokeWidth = radius / 3
    }
    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0

    fun setViewPager(pager: ViewPager) {
        // Detaches from any previous pager so it stops driving this view.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        // Starts from the pager's current item, so the dot is right before any page change.
        currentPage = pager.currentItem
        invalidate()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height fits one dot plus its stroke on both sides; for example, at density 2 with no
        // padding it is (16 + 5.33) truncated to 21 px.
        val height = (radius * 2 + paddingTop + paddingBottom + strokePaint.strokeWidth * 2).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no pager or no adapter, nothing is drawn.
        val count = viewPager?.adapter?.count ?: return
        val spacing = radius * 3
        // Centres the row: for example, 3 dots, 24 px spacing and a 300 px width start at (300 −
        // 48) / 2 = 126, so the dots sit at 126, 150 and 174.
        var x = (width - spacing * (count - 1)) / 2f
        val y = height / 2f
        for (page in 0 until count) {
            // The current page gets the filled paint, and every other page gets the outline.
            canvas.drawCircle(x, y, radius, if (page == currentPage) fillPaint else strokePaint)
            x += spacing
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        // Redraws before forwarding, so the dots change even when no listener is set.
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
