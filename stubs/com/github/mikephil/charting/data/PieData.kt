/*
 * Small working replacement of MPAndroidChart's pie data classes (the library is not served here):
 * only the members that the app calls. PieChart in charts/ draws them.
 */
package com.github.mikephil.charting.data

import android.graphics.Color

/**
 * Drops data, which the library's PieEntry keeps for getData.
 */
class PieEntry(val value: Float, data: Any?)

class PieDataSet(val entries: List<PieEntry>, label: String) {
    var colors: List<Int> = listOf(Color.GRAY)
        private set
    /** In dp. */
    var valueTextSize = 12f
    var valueTextColor = Color.BLACK

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }
}

class PieData(val dataSet: PieDataSet)
