/*
 * setUserName stores three text lines and asks for a redraw; onDraw then repeats that text block
 * over a grid rotated around the view's center.
 */
package com.taldano.scan.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 水印：把几行文字倾斜 -30 度、半透明灰色平铺满整个视图。
 */
class WaterMarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var lines = emptyList<String>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // An alpha of 60 out of 255 keeps the mark faint.
        color = Color.argb(60, 128, 128, 128)
        // 14 sp converted to pixels, so the text follows the user's font-size setting.
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    fun setUserName(name: String, date: String, phone: String) {
        lines = listOf(name, date, phone)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before setUserName has been called or before layout gives the view a
        // size.
        if (lines.isEmpty() || width == 0 || height == 0) return
        val lineH = paint.fontSpacing
        // The column step is the widest line plus two line heights of gap: a widest line of 100 px
        // at a 20 px line height gives 140 px.
        val stepX = lines.maxOf { paint.measureText(it) } + lineH * 2
        // The row step is the block height plus two blank lines: three lines at 20 px give 100 px.
        val stepY = lineH * (lines.size + 2)
        // The rotated grid must still cover the corners, so it spans the diagonal
        val diag = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
        canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        // Both loops start half a diagonal beyond the view's edges. A 300x400 view has a diagonal
        // of 500, so y runs from -50 to 450 and x from -100 to 400.
        var y = (height - diag) / 2
        while (y < (height + diag) / 2) {
            var x = (width - diag) / 2
            while (x < (width + diag) / 2) {
                // drawText's y is the baseline, so line i is drawn (i+1) line heights below the
                // cell's top.
                lines.forEachIndexed { i, s -> canvas.drawText(s, x, y + lineH * (i + 1), paint) }
                x += stepX
            }
            y += stepY
        }
        // restore undoes the rotation, so later drawing on the canvas is not tilted.
        canvas.restore()
    }
}
