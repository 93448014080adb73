/*
 * Shows the tax slab screen from its layout and places a small AdMob banner using this screen's
 * banner unit string; it holds no state and reads no input.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.fenratro.apps.income.tax.calculator.incometaxcalculator.R
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.managers.AdsManager

class TaxSlabsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax_slabs)

        AdsManager.showOnlyAdmobSmallBanner(this, getString(R.string.admob_banner_tax_slab_screen))
    }
}
