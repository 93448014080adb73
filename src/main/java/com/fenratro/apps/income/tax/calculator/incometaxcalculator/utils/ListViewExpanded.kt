/*
 * Makes the list measure tall enough for all of its rows.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView that takes the full height of its rows, so that all of them show inside a ScrollView.
 */
class ListViewExpanded(context: Context, attrs: AttributeSet) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MeasureSpec keeps its mode in the top two bits, so shr 2 keeps the huge size from
        // spilling into them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
