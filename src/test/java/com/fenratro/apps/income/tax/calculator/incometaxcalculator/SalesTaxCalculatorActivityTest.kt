/*
 * Reaches SalesTaxCalculatorActivity through MainActivity's button and checks its 17 percent sales
 * tax both ways: from a net amount the tax is added, and from a gross amount it is taken out. Each
 * result line reads label: value, so only the part after the colon is compared.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator

import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities.MainActivity
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities.SalesTaxCalculatorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalesTaxCalculatorActivityTest {

    @Test
    fun netOrGrossAmountGivesTaxAt17PercentAndEmptyOrADotLeavesTheResult() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnSalesTaxCalculator).performClick()
        val activity = Robolectric.buildActivity(SalesTaxCalculatorActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(activity.getString(R.string.admob_banner_sales_tax_screen), activity.bannerUnitId())
        val result = activity.findViewById<TextView>(R.id.tvCalculatedTaxDetail)
        fun calculate(amount: String) {
            activity.findViewById<EditText>(R.id.etAmount).setText(amount)
            activity.findViewById<Button>(R.id.btnCalculateGST).performClick()
        }
        // Worked example: net 10,000,000 plus 17 percent, 1,700,000, gives gross 11,700,000, and
        // 11,700,000 / 1.17 gives back the same three numbers.
        val expected = listOf("10,000,000.00", "1,700,000.00", "11,700,000.00")

        calculate("10000000")
        assertEquals(expected, result.text.lines().map { it.substringAfter(':').trim() })
        activity.findViewById<RadioButton>(R.id.rbGrossAmount).performClick()
        // Cleared first so that matching text must come from the gross calculation, not from the
        // net one still shown.
        result.text = ""
        calculate("11700000")
        assertEquals(expected, result.text.lines().map { it.substringAfter(':').trim() })
        // Empty input and a lone dot must both leave the last result in place.
        for (blank in listOf("", ".")) {
            calculate(blank)
            assertEquals(expected, result.text.lines().map { it.substringAfter(':').trim() })
        }
    }
}
