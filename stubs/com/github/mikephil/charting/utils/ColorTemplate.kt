/*
 * Small working replacement of MPAndroidChart's colour templates (the library is not served here):
 * a palette of colours that tell the slices apart.
 */
package com.github.mikephil.charting.utils

import android.graphics.Color

object ColorTemplate {
    /**
     * Not the library's MATERIAL_COLORS values.
     */
    @JvmField
    val MATERIAL_COLORS = intArrayOf(Color.rgb(46, 125, 50), Color.rgb(198, 40, 40),
            Color.rgb(21, 101, 192), Color.rgb(239, 108, 0))
}
