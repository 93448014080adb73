/*
 * Reads and writes boolean flags in one private SharedPreferences file; writes use apply, so a
 * following read already sees the value while saving to disk finishes in the background.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils

import android.content.Context

class PreferenceManager {
    companion object {

        private const val PREFERENCES_NAME = "income_tax_calculator"

        fun readBoolean(con: Context, key: String, defaultValue: Boolean): Boolean {
            return con.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
        }

        fun writeBoolean(con: Context, key: String, value: Boolean) {
            con.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
        }
    }
}
