/*
 * Helpers for amount text and the soft keyboard: formatting first strips an amount to digits and
 * dots, then prints it with grouping and two decimals.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class Utilities {
    companion object {

        fun getUnFormattedAmount(amt: String): String {
            // Drops every character but digits and dots, so commas and a minus sign go: "-1,250.5"
            // becomes "1250.5".
            return amt.replace("[^\\d.]".toRegex(), "")
        }

        fun getFormatedAmount(amt: String): String {
            // A Double's toString such as "1.17E7" is read in plain digits before it is cleaned.
            val amount = getUnFormattedAmount(amt.toBigDecimalOrNull()?.toPlainString() ?: amt).toDouble()
            // Grouping and decimal separators follow the device's default locale, so 11700000
            // prints as "11,700,000.00" in English.
            val formatter = DecimalFormat("##,##0.00", DecimalFormatSymbols.getInstance())
            return formatter.format(amount)
        }

        fun hideKeyboard(view: View, con: Context) {
            val imm: InputMethodManager = con.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
