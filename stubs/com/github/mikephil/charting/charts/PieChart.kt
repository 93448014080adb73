/*
 * Small working replacement of MPAndroidChart's PieChart (the library is not served here): a View
 * that draws the entries of its PieData as slices whose angles are their shares of the total, in
 * the data set's colours, with an optional hole, and each slice's value as text. Only the members
 * that the app calls; animateXY redraws at once.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.github.mikephil.charting.data.PieData

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class Description {
    /**
     * Starts empty here, so nothing is drawn in the corner; the library's Description starts as
     * "Description Label".
     */
    var text = ""
}

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: PieData? = null
    val description = Description()
    var isDrawHoleEnabled = true
    /** In percent of the pie's radius. */
    var holeRadius = 50f
    private var transparentCircleRadius = 55f
    private var usePercentValues = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setUsePercentValues(enabled: Boolean) {
        usePercentValues = enabled
    }

    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadius = percent
    }

    fun animateXY(durationMillisX: Int, durationMillisY: Int) {
        invalidate()
    }

    /**
     * Draws no legend, which the library's chart shows by default.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data this stub draws nothing, where the library writes its no-data text.
        val dataSet = data?.dataSet ?: return
        val total = dataSet.entries.sumByDouble { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val radius = min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        val oval = RectF(cx - radius, cy - radius, cx + radius, cy + radius)

        var start = -90f
        dataSet.entries.forEachIndexed { i, entry ->
            val sweep = entry.value / total * 360f
            paint.color = dataSet.colors[i % dataSet.colors.size]
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
        if (isDrawHoleEnabled) {
            paint.color = Color.argb(100, 255, 255, 255)
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100, paint)
            paint.color = Color.WHITE
            canvas.drawCircle(cx, cy, radius * holeRadius / 100, paint)
        }

        paint.color = dataSet.valueTextColor
        paint.textSize = dataSet.valueTextSize * resources.displayMetrics.density
        paint.textAlign = Paint.Align.CENTER
        val textRadius = if (isDrawHoleEnabled) radius * (1 + holeRadius / 100) / 2 else radius * 0.6f
        start = -90f
        for (entry in dataSet.entries) {
            val sweep = entry.value / total * 360f
            val middle = Math.toRadians((start + sweep / 2).toDouble())
            val text = if (usePercentValues) "%.1f %%".format(entry.value / total * 100) else "%,.0f".format(entry.value)
            canvas.drawText(text, cx + textRadius * cos(middle).toFloat(), cy + textRadius * sin(middle).toFloat(), paint)
            start += sweep
        }
        if (description.text.isNotEmpty()) {
            paint.color = Color.DKGRAY
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width.toFloat(), height.toFloat() - paint.descent(), paint)
        }
    }
}
