/*
 * Computes a 17% sales tax breakdown from one entered amount, read either as net (before tax) or
 * gross (tax included). A radio-group listener sets isNetAmount. The calculate button reads that
 * flag to pick the formula, then writes net, tax and gross into one text view, each formatted by
 * Utilities.getFormatedAmount.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenratro.apps.income.tax.calculator.incometaxcalculator.R
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.managers.AdsManager
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.Utilities

class SalesTaxCalculatorActivity : AppCompatActivity() {

    /**
     * Rate in percent, used by both the net and the gross formula.
     */
    private val GST_PERCENTAGE = 17.0

    /**
     * Starts true, so the net formula applies until the radio group reports the gross button; an
     * id matching neither button leaves it unchanged.
     */
    private var isNetAmount = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_tax_calculator)
        // The catch covers only this setup; the click handler runs later, outside this try.
        try {

            AdsManager.showOnlyAdmobSmallBanner(
                this,
                getString(R.string.admob_banner_sales_tax_screen)
            )

            findViewById<RadioGroup>(R.id.rgAmountType).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    findViewById<RadioButton>(R.id.rbNetAmount).id -> {
                        isNetAmount = true
                    }
                    findViewById<RadioButton>(R.id.rbGrossAmount).id -> {
                        isNetAmount = false
                    }
                }
            }

            findViewById<Button>(R.id.btnCalculateGST).setOnClickListener {
                Utilities.hideKeyboard(it, this)
                val amountStr = findViewById<EditText>(R.id.etAmount).text.toString()
                // Empty input, or text that is no number such as a lone ".", leaves the previous
                // result text untouched.
                if (amountStr.toDoubleOrNull() != null) {
                    var grossAmount = 0.0
                    var saleTaxAmount = 0.0
                    var netAmount = 0.0
                    if (isNetAmount) {
                        netAmount = amountStr.toDouble()
                        // Tax is added on top: a net of 100 gives 100 / 100 * 17 = 17 tax and 117
                        // gross.
                        saleTaxAmount = amountStr.toDouble() / 100 * GST_PERCENTAGE
                        grossAmount = netAmount + saleTaxAmount
                    } else {
                        grossAmount = amountStr.toDouble()
                        // Tax is taken out of an amount that already holds it: a gross of 117
                        // gives 117 / 117 * 17 = 17 tax and 100 net.
                        saleTaxAmount = amountStr.toDouble() / (100 + GST_PERCENTAGE) * GST_PERCENTAGE
                        netAmount = grossAmount - saleTaxAmount
                    }
                    findViewById<TextView>(R.id.tvCalculatedTaxDetail).text =
                        "Net Amount:              ${Utilities.getFormatedAmount(netAmount.toString())}" +
                                "\nSales Tax:                  ${Utilities.getFormatedAmount(saleTaxAmount.toString())}" +
                                "\nGross Amount:         ${Utilities.getFormatedAmount(grossAmount.toString())}"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
