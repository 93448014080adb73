/*
 * Checks that getFormatedAmount groups thousands and shows two decimals whether its input is
 * plain, already grouped or in exponent form.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator

import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.Utilities
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilitiesTest {

    @Test
    fun amountsAreFormattedWithGroupsAndTwoDecimals() {
        assertEquals("1,234.50", Utilities.getFormatedAmount("1234.5"))
        assertEquals("1,234.50", Utilities.getFormatedAmount("1,234.50"))
        assertEquals("11,700,000.00", Utilities.getFormatedAmount("1.17E7"))
    }
}
