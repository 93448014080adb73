/*
 * Calculates income tax from one typed amount and shows the result as tables and pie charts,
 * alongside ads, a rate-the-app prompt on back press, and menu actions for sharing, feedback and
 * more apps. The radio group listeners in onCreate only set incomeType and isMonthlyTaxableIncome.
 * The Calculate click reads those fields and strTaxableIncome, turns the input into an annual
 * amount, and picks a slab from chains of when branches. It passes each slab's fixed part and
 * percentage part to the showTaxDetails methods, which sum the parts, derive yearly and monthly
 * figures, fill a list through populateData and draw a chart.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat

import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.gms.ads.MobileAds
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.R
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.managers.AdsManager
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.ListViewExpanded
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.PopupDialogs
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.PreferenceManager
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.Utilities

import kotlinx.android.synthetic.main.activity_main.*
import kotlin.math.roundToLong

/**
 * All state lives in fields that the onCreate listeners write and that the Calculate click and
 * onBackPressed read. Changing a radio button only updates a field, so the shown results stay as
 * they are until Calculate is pressed again.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Holds the text from the last Calculate press, or null when it is no number. Every slab
     * block below reparses it independently.
     */
    private var strTaxableIncome: String? = null
    /**
     * Set by the first back press once the app is rated, and cleared by a posted runnable two
     * seconds later. A second press while it is true leaves the activity.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Kept so the listeners passed to createRateAppDialog can dismiss the dialog they belong to.
     * While the app is not rated, each back press replaces it with a new dialog.
     */
    private var rateAppDialog: Dialog? = null

    /**
     * Plain string tags compared with == in the Calculate click. incomeType is only ever assigned
     * one of these three values.
     */
    private val TYPE_SALARIED = "SALARIED"
    private val TYPE_NON_SALARIED = "NON_SALARIED"
    private val TYPE_RENTAL = "RENTAL"
    /**
     * True means the typed amount is per month and is multiplied by 12 before the slab lookup.
     * False means the amount is already yearly. It starts true, so a Calculate press before any
     * duration change treats the input as monthly.
     */
    private var isMonthlyTaxableIncome: Boolean = true
    /**
     * Chooses which slab chains the Calculate click runs: salaried runs three chains, and the
     * other two types run one each. It starts as salaried until the income status group reports a
     * change.
     */
    private var incomeType = TYPE_SALARIED


    /**
     * Sets up the action bar icon, the ads and every click listener. Nothing is calculated here,
     * and the result views keep their layout state until Calculate is pressed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setIcon(R.mipmap.ic_app)
        // One try wraps the ad setup and every listener. An exception thrown early, for example
        // during ad setup, skips attaching all the listeners after it and is only printed.
        try {

            // Initialises the mobile ads SDK before any ad is requested below.
            MobileAds.initialize(this)

            // Requests the small banner, using the ad unit id stored in the string resources.
            AdsManager.showOnlyAdmobSmallBanner(this, getString(R.string.admob_banner_main_screen))

            // Waits 10 * 1000 ms, that is ten seconds, before asking for the interstitial, so it
            // is not requested the moment the screen opens.
            Handler().postDelayed({
                AdsManager.showAdmobInterstitialAd(this, getString(R.string.admob_interstitial_main_screen))
            }, 10 * 1000.toLong())


            // Only stores the chosen type, so the tax shown does not change until Calculate is
            // pressed again. An id that matches none of the three buttons leaves incomeType as it
            // was.
            rgIncomeStatus.setOnCheckedChangeListener { _, checkedId ->
                when {
                    checkedId == rbSalaried.id -> {
                        incomeType = TYPE_SALARIED
                    }
                    checkedId == rbNonSalaried.id -> {
                        incomeType = TYPE_NON_SALARIED
                    }
                    checkedId == rbRental.id -> {
                        incomeType = TYPE_RENTAL
                    }
                }

                // Hides the label, list and chart views suffixed _2019_2020, _2018_2019 and
                // _2017_2018 whenever the type changes. The _2020_2021 views are left as they are.
                // Non-salaried and rental never reveal the _2018_2019 or _2017_2018 views, so
                // those stay hidden after a later Calculate.
                tvLabel_2019_2020.visibility = View.GONE
                listTaxDetails_2019_2020.visibility = View.GONE
                pieChart_19_20.visibility = View.GONE

                tvLabel_2018_2019.visibility = View.GONE
                listTaxDetails_2018_2019.visibility = View.GONE
                pieChart_18_19.visibility = View.GONE

                tvLabel_2017_2018.visibility = View.GONE
                listTaxDetails_2017_2018.visibility = View.GONE
                pieChart_17_18.visibility = View.GONE
            }

            // Switches between monthly and annual input. It sets the income field's hint to match
            // and sets the flag the Calculate click uses for the ×12 step. Results already on
            // screen are not recalculated.
            rgDuration.setOnCheckedChangeListener { _, checkedId ->
                when {
                    checkedId == rbMonthly.id -> {
                        etTaxableIncome.hint = getString(R.string.monthly_taxable_income)
                        isMonthlyTaxableIncome = true
                    }
                    checkedId == rbAnually.id -> {
                        etTaxableIncome.hint = getString(R.string.annually_taxable_income)
                        isMonthlyTaxableIncome = false
                    }
                }
            }

            // Runs on every Calculate press: hides the keyboard, stores the checked text, then
            // runs the slab chains for the current incomeType. Each chain is guarded on its own,
            // so non-numeric text skips all of them.
            btnCalculate.setOnClickListener { view ->
                Utilities.hideKeyboard(view, this)

                // An empty field, or text that is no number such as a lone ".", skips every slab
                // block, so nothing is recalculated or hidden.
                strTaxableIncome = etTaxableIncome.text.toString().takeIf { it.toDoubleOrNull() != null }

                // Salaried runs three independent chains on the same input. The first chain's
                // result feeds showTaxDetails2020_2021 and showTaxDetails2019_2020 together, the
                // second feeds showTaxDetails2018_2019, and the third feeds
                // showTaxDetails2017_2018.
                if (incomeType == TYPE_SALARIED) {
                    if (!strTaxableIncome.isNullOrEmpty()) {
                        var totalTaxableAmount = strTaxableIncome!!.toDouble()
                        // Monthly input is annualised first, so every slab limit below is a yearly
                        // amount. Typing 100000 as a monthly amount gives 1200000.
                        if (isMonthlyTaxableIncome)
                            totalTaxableAmount *= 12

                        var fixTax = 0.0
                        var percentageTax = 0.0

                        // Branches are checked top to bottom and the first true one wins, so each
                        // limit is the inclusive upper end of its slab. fixTax is the tax owed at
                        // the lower end of the slab, and percentageTax applies the rate only to
                        // the amount above that lower end. (x / 100) * rate is simply rate percent
                        // of x. A negative entry parses and falls into the first branch with zero
                        // tax.
                        when {
                            // Up to 600000 a year no tax is due, and both parts are zero.
                            totalTaxableAmount <= 600000 -> {
                                fixTax = 0.0
                                percentageTax = 0.0

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Example: 1200000 gives (1200000 - 600000) / 100 * 5 = 30000 with no
                            // fixed part, so 30000 in all.
                            totalTaxableAmount <= 1200000 -> {
                                fixTax = 0.0
                                percentageTax = (((totalTaxableAmount - 600000) / 100) * 5.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // The fixed 30000 equals the full tax at 1200000 from the slab above,
                            // so the total rises without a jump at the boundary. Example: 1500000
                            // gives 30000 + (300000 / 100) * 10 = 60000.
                            totalTaxableAmount <= 1800000 -> {
                                fixTax = 30000.0
                                percentageTax = (((totalTaxableAmount - 1200000) / 100) * 10.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Each fixed amount below is likewise the total at the previous limit.
                            // Here 30000 + 10% of 600000 = 90000, and then 90000 + 15% of 700000 =
                            // 195000 for the next slab.
                            totalTaxableAmount <= 2500000 -> {
                                fixTax = 90000.0
                                percentageTax = (((totalTaxableAmount - 1800000) / 100) * 15.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 3500000 -> {
                                fixTax = 195000.0
                                percentageTax = (((totalTaxableAmount - 2500000) / 100) * 17.5)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 5000000 -> {
                                fixTax = 370000.0
                                percentageTax = (((totalTaxableAmount - 3500000) / 100) * 20.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 8000000 -> {
                                fixTax = 670000.0
                                percentageTax = (((totalTaxableAmount - 5000000) / 100) * 22.5)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Check of the chain: 670000 + 22.5% of 3000000 = 1345000, which is
                            // this slab's fixed amount.
                            totalTaxableAmount <= 12000000 -> {
                                fixTax = 1345000.0
                                percentageTax = (((totalTaxableAmount - 8000000) / 100) * 25.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 30000000 -> {
                                fixTax = 2345000.0
                                percentageTax = (((totalTaxableAmount - 12000000) / 100) * 27.5)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 50000000 -> {
                                fixTax = 7295000.0
                                percentageTax = (((totalTaxableAmount - 30000000) / 100) * 30.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 75000000 -> {
                                fixTax = 13295000.0
                                percentageTax = (((totalTaxableAmount - 50000000) / 100) * 32.5)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Open-ended top slab. Example: 80000000 gives 21420000 + (5000000 /
                            // 100) * 35 = 23170000.
                            totalTaxableAmount > 75000000 -> {
                                fixTax = 21420000.0
                                percentageTax = (((totalTaxableAmount - 75000000) / 100) * 35.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                        }
                    }

                    //2018-2019
                    if (!strTaxableIncome.isNullOrEmpty()) {
                        // Parses the same text again and repeats the ×12 step. This chain uses
                        // nothing computed by the first one.
                        var totalTaxableAmount = strTaxableIncome!!.toDouble()
                        if (isMonthlyTaxableIncome)
                            totalTaxableAmount *= 12

                        var fixTax = 0.0
                        var percentageTax = 0.0

                        // A different table from the first chain: the three lowest slabs charge
                        // flat amounts instead of a percentage. The results go only to
                        // showTaxDetails2018_2019.
                        when {
                            totalTaxableAmount <= 400000 -> {
                                fixTax = 0.0
                                percentageTax = 0.0
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Any yearly amount above 400000 and up to 800000 pays the same 1000,
                            // and the next slab pays a flat 2000. Neither slab has a percentage
                            // part.
                            totalTaxableAmount <= 800000 -> {
                                fixTax = 1000.0
                                percentageTax = 0.0
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 1200000 -> {
                                fixTax = 2000.0
                                percentageTax = 0.0
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Tax is 5% of the amount above 1200000, but never less than the flat
                            // 2000 of the slab below. When the percentage comes out under 2000, it
                            // is replaced by a fixed 2000; otherwise fixTax keeps its initial 0.0.
                            totalTaxableAmount <= 2500000 -> {
                                percentageTax = (((totalTaxableAmount - 1200000) / 100) * 5.0)
                                // Example: 1230000 gives (30000 / 100) * 5 = 1500, which is below
                                // 2000, so the tax becomes a fixed 2000. 1300000 gives 5000, which
                                // is kept. The switch happens at 1240000, where 5% of 40000 is
                                // exactly 2000 and the percentage is kept.
                                if (percentageTax < 2000) {
                                    fixTax = 2000.0
                                    percentageTax = 0.0
                                }
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // 65000 is 5% of the 1300000 between 1200000 and 2500000, so the total
                            // carries on from the slab above. Example: 3000000 gives 65000 + 15%
                            // of 500000 = 140000.
                            totalTaxableAmount <= 4000000 -> {
                                fixTax = 65000.0
                                percentageTax = (((totalTaxableAmount - 2500000) / 100) * 15.0)
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 8000000 -> {
                                fixTax = 290000.0
                                percentageTax = (((totalTaxableAmount - 4000000) / 100) * 20.0)
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Top slab, where 1090000 = 290000 + 20% of 4000000. Example: 10000000
                            // gives 1090000 + 25% of 2000000 = 1590000.
                            totalTaxableAmount > 8000000 -> {
                                fixTax = 1090000.0
                                percentageTax = (((totalTaxableAmount - 8000000) / 100) * 25.0)
                                showTaxDetails2018_2019(totalTaxableAmount, fixTax, percentageTax)
                            }
                        }
                    }

                    //2017-2018
                    if (!strTaxableIncome.isNullOrEmpty()) {
                        // Third independent parse of the same text, feeding the
                        // showTaxDetails2017_2018 views.
                        var totalTaxableAmount = strTaxableIncome!!.toDouble()
                        if (isMonthlyTaxableIncome)
                            totalTaxableAmount *= 12

                        var fixTax = 0.0
                        var percentageTax = 0.0

                        // Twelve slabs, and each fixed amount again equals the total at the
                        // previous limit. Example: 1000000 falls in the slab above 750000 and
                        // gives 14500 + (250000 / 100) * 10 = 39500.
                        when {
                            totalTaxableAmount <= 400000 -> {
                                fixTax = 0.0
                                percentageTax = 0.0
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // The first taxed slab has no fixed part. At 500000 it reaches 2% of
                            // 100000 = 2000, which becomes the fixed part of the next slab.
                            totalTaxableAmount <= 500000 -> {
                                fixTax = 0.0
                                percentageTax = (((totalTaxableAmount - 400000) / 100) * 2.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 750000 -> {
                                fixTax = 2000.0
                                percentageTax = (((totalTaxableAmount - 500000) / 100) * 5.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 1400000 -> {
                                fixTax = 14500.0
                                percentageTax = (((totalTaxableAmount - 750000) / 100) * 10.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // A narrow slab of 100000 at 12.5%. At its top the total is 79500 +
                            // 12500 = 92000, the next slab's fixed amount.
                            totalTaxableAmount <= 1500000 -> {
                                fixTax = 79500.0
                                percentageTax = (((totalTaxableAmount - 1400000) / 100) * 12.5)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 1800000 -> {
                                fixTax = 92000.0
                                percentageTax = (((totalTaxableAmount - 1500000) / 100) * 15.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 2500000 -> {
                                fixTax = 137000.0
                                percentageTax = (((totalTaxableAmount - 1800000) / 100) * 17.5)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 3000000 -> {
                                fixTax = 259500.0
                                percentageTax = (((totalTaxableAmount - 2500000) / 100) * 20.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 3500000 -> {
                                fixTax = 359500.0
                                percentageTax = (((totalTaxableAmount - 3000000) / 100) * 22.5)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 4000000 -> {
                                fixTax = 472000.0
                                percentageTax = (((totalTaxableAmount - 3500000) / 100) * 25.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 7000000 -> {
                                fixTax = 597000.0
                                percentageTax = (((totalTaxableAmount - 4000000) / 100) * 27.5)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Top slab, where 1422000 = 597000 + 27.5% of 3000000. Example:
                            // 8000000 gives 1422000 + 30% of 1000000 = 1722000.
                            totalTaxableAmount > 7000000 -> {
                                fixTax = 1422000.0
                                percentageTax = (((totalTaxableAmount - 7000000) / 100) * 30.0)
                                showTaxDetails2017_2018(totalTaxableAmount, fixTax, percentageTax)
                            }
                        }
                    }

                } else if (incomeType == TYPE_NON_SALARIED) {
                    // Non-salaried runs a single chain, and its result goes to both the
                    // showTaxDetails2020_2021 and showTaxDetails2019_2020 views. The other two
                    // result groups are not touched.
                    if (!strTaxableIncome.isNullOrEmpty()) {
                        var totalTaxableAmount = strTaxableIncome!!.toDouble()
                        if (isMonthlyTaxableIncome)
                            totalTaxableAmount *= 12

                        var fixTax = 0.0
                        var percentageTax = 0.0

                        // The tax-free limit is 400000, lower than the salaried table's, and the
                        // top rate is 35% above 6000000. Example: 1000000 gives 10000 + (400000 /
                        // 100) * 10 = 50000.
                        when {
                            totalTaxableAmount <= 400000 -> {
                                fixTax = 0.0
                                percentageTax = 0.0

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 600000 -> {
                                fixTax = 0.0
                                percentageTax = (((totalTaxableAmount - 400000) / 100) * 5.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 1200000 -> {
                                fixTax = 10000.0
                                percentageTax = (((totalTaxableAmount - 600000) / 100) * 10.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Example: 2400000, the top of this slab, gives 70000 + 15% of 1200000
                            // = 250000, which is the next slab's fixed amount.
                            totalTaxableAmount <= 2400000 -> {
                                fixTax = 70000.0
                                percentageTax = (((totalTaxableAmount - 1200000) / 100) * 15.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 3000000 -> {
                                fixTax = 250000.0
                                percentageTax = (((totalTaxableAmount - 2400000) / 100) * 20.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 4000000 -> {
                                fixTax = 370000.0
                                percentageTax = (((totalTaxableAmount - 3000000) / 100) * 25.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 6000000 -> {
                                fixTax = 620000.0
                                percentageTax = (((totalTaxableAmount - 4000000) / 100) * 30.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount > 6000000 -> {
                                fixTax = 1220000.0
                                percentageTax = (((totalTaxableAmount - 6000000) / 100) * 35.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                        }
                    }
                } else if (incomeType == TYPE_RENTAL) {
                    // Rental works like non-salaried, with one chain shown in two places, but it
                    // uses its own table.
                    if (!strTaxableIncome.isNullOrEmpty()) {
                        var totalTaxableAmount = strTaxableIncome!!.toDouble()
                        if (isMonthlyTaxableIncome)
                            totalTaxableAmount *= 12

                        var fixTax = 0.0
                        var percentageTax = 0.0

                        // Tax-free up to 200000 a year. Example: a monthly 50000 becomes 600000
                        // and gives (400000 / 100) * 5 = 20000, which is the next slab's fixed
                        // part.
                        when {
                            totalTaxableAmount <= 200000 -> {
                                fixTax = 0.0
                                percentageTax = 0.0

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 600000 -> {
                                fixTax = 0.0
                                percentageTax = (((totalTaxableAmount - 200000) / 100) * 5.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 1000000 -> {
                                fixTax = 20000.0
                                percentageTax = (((totalTaxableAmount - 600000) / 100) * 10.0)

                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 2000000 -> {
                                fixTax = 60000.0
                                percentageTax = (((totalTaxableAmount - 1000000) / 100) * 15.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 4000000 -> {
                                fixTax = 210000.0
                                percentageTax = (((totalTaxableAmount - 2000000) / 100) * 20.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 6000000 -> {
                                fixTax = 610000.0
                                percentageTax = (((totalTaxableAmount - 4000000) / 100) * 25.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            totalTaxableAmount <= 8000000 -> {
                                fixTax = 1110000.0
                                percentageTax = (((totalTaxableAmount - 6000000) / 100) * 30.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                            // Top slab, where 1710000 = 1110000 + 30% of 2000000. Example: 9000000
                            // gives 1710000 + 35% of 1000000 = 2060000.
                            totalTaxableAmount > 8000000 -> {
                                fixTax = 1710000.0
                                percentageTax = (((totalTaxableAmount - 8000000) / 100) * 35.0)
                                showTaxDetails2020_2021(totalTaxableAmount, fixTax, percentageTax)
                                showTaxDetails2019_2020(totalTaxableAmount, fixTax, percentageTax)
                            }
                        }
                    }
                }
            }

            // Opens the slab screen with an intent built from baseContext. No extras are passed,
            // so the typed income is not handed over.
            btnTaxSlabs.setOnClickListener { view ->
                Utilities.hideKeyboard(view, this)

                val intent = Intent(baseContext, TaxSlabsActivity::class.java)
                startActivity(intent)
            }

            // Same pattern for the sales tax screen, again with no extras.
            btnSalesTaxCalculator.setOnClickListener { view ->
                Utilities.hideKeyboard(view, this)

                val intent = Intent(baseContext, SalesTaxCalculatorActivity::class.java)
                startActivity(intent)
            }

        } catch (ex: Exception) {
            // Any exception during setup is only printed. The screen stays open with whatever was
            // wired before the exception.
            ex.printStackTrace()
        }
    }

    /**
     * Turns one slab result into six figures under the _2020_2021 views and a two-slice chart. It
     * takes the annual amount and the two tax parts already chosen by the caller, and reads
     * neither incomeType nor the duration flag. The three sibling methods repeat this body for
     * their own views and chart label.
     */
    private fun showTaxDetails2020_2021(inputAmt: Double, fixTax: Double, percentageTax: Double) {
        try {
            // Example: 1500000 salaried gives a total of 30000 + 30000 = 60000. That is 5000 tax a
            // month, 1440000 a year after tax, 125000 monthly income and 120000 a month after tax.
            val totalTax = fixTax + percentageTax
            val monthlyTax = (totalTax / 12)

            val yearlyIncome = inputAmt
            val taxAfterYearlyIncome = inputAmt - totalTax

            val monthlyIncome = inputAmt / 12
            // Monthly after-tax income is derived from the two monthly values rather than by
            // dividing the yearly after-tax figure. Both give the same amount before rounding.
            val taxAfterMonthlyIncome = monthlyIncome - monthlyTax

            // Reveals the label and the list. The chart is revealed further down, after the table
            // is filled.
            tvLabel_2020_2021.visibility = View.VISIBLE
            listTaxDetails_2020_2021.visibility = View.VISIBLE

            // Has its own try, so a failure while formatting or filling the list still lets the
            // chart below be drawn.
            try {
                val label = arrayOf("Annual Income", "Annually Payable Tax", "Annual Income After Tax",
                        "Monthly Income", "Monthly Payable Tax", "Monthly Income After Tax")
                // Each figure is rounded with roundToLong, which goes to the nearest whole number
                // with halves rounding up, then turned into text for getFormatedAmount. Rounding
                // happens per figure, so a total tax of 100 shows a monthly tax of 8, and 8 × 12
                // is not 100.
                val data = arrayOf(Utilities.getFormatedAmount(yearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(totalTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterYearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterMonthlyIncome.roundToLong().toString()))
                // The labels and values are parallel arrays of six, and populateData pairs them by
                // index.
                populateData(listTaxDetails_2020_2021, label, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // With percent values off, the slices show the raw amounts.
            pieChart_20_21.visibility = View.VISIBLE
            pieChart_20_21.setUsePercentValues(false)

            // Two slices: after-tax income first, tax second. When the tax is zero, the second
            // slice has value 0.
            val yvalues = ArrayList<PieEntry>()
            yvalues.add(PieEntry(taxAfterYearlyIncome.toFloat(), 0f))
            yvalues.add(PieEntry(totalTax.toFloat(), 1f))

            // The string passed here is the data set's label, separate from the chart description
            // that is cleared below.
            val dataSet = PieDataSet(yvalues, "Income/Tax Pie Chart(2020-2021)")

            //create pie data set
            val data = PieData(dataSet)
            // Replaces whatever data the chart held from an earlier Calculate press. The
            // description text is then set empty.
            pieChart_20_21.data = data
            pieChart_20_21.description.text = ""
            pieChart_20_21.isDrawHoleEnabled = true
            pieChart_20_21.setTransparentCircleRadius(30f)
            pieChart_20_21.holeRadius = 30f

            // The spread operator expands the MATERIAL_COLORS int array into setColors's vararg
            // parameter.
            dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
            dataSet.valueTextSize = 14f
            dataSet.valueTextColor = Color.WHITE

            // Animates both axes over 1400 ms on each call, so every Calculate press replays the
            // chart animation.
            pieChart_20_21.animateXY(1400, 1400)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same computation as showTaxDetails2020_2021, but writing to the _2019_2020 label, list and
     * chart. Every call site passes it the same arguments as its paired showTaxDetails2020_2021
     * call.
     */
    private fun showTaxDetails2019_2020(inputAmt: Double, fixTax: Double, percentageTax: Double) {
        try {
            val totalTax = fixTax + percentageTax
            val monthlyTax = (totalTax / 12)

            val yearlyIncome = inputAmt
            val taxAfterYearlyIncome = inputAmt - totalTax

            val monthlyIncome = inputAmt / 12
            val taxAfterMonthlyIncome = monthlyIncome - monthlyTax

            tvLabel_2019_2020.visibility = View.VISIBLE
            listTaxDetails_2019_2020.visibility = View.VISIBLE

            try {
                val label = arrayOf("Annual Income", "Annually Payable Tax", "Annual Income After Tax",
                        "Monthly Income", "Monthly Payable Tax", "Monthly Income After Tax")
                val data = arrayOf(Utilities.getFormatedAmount(yearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(totalTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterYearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterMonthlyIncome.roundToLong().toString()))
                populateData(listTaxDetails_2019_2020, label, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            pieChart_19_20.visibility = View.VISIBLE
            pieChart_19_20.setUsePercentValues(false)

            val yvalues = ArrayList<PieEntry>()
            yvalues.add(PieEntry(taxAfterYearlyIncome.toFloat(), 0f))
            yvalues.add(PieEntry(totalTax.toFloat(), 1f))

            val dataSet = PieDataSet(yvalues, "Income/Tax Pie Chart(2019-2020)")

            //create pie data set
            val data = PieData(dataSet)
            pieChart_19_20.data = data
            pieChart_19_20.description.text = ""
            pieChart_19_20.isDrawHoleEnabled = true
            pieChart_19_20.setTransparentCircleRadius(30f)
            pieChart_19_20.holeRadius = 30f

            dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
            dataSet.valueTextSize = 14f
            dataSet.valueTextColor = Color.WHITE

            pieChart_19_20.animateXY(1400, 1400)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same computation for the _2018_2019 views. Only the second salaried chain calls it, with
     * that chain's own slab table.
     */
    private fun showTaxDetails2018_2019(inputAmt: Double, fixTax: Double, percentageTax: Double) {
        try {
            val totalTax = fixTax + percentageTax
            val monthlyTax = (totalTax / 12)

            val yearlyIncome = inputAmt
            val taxAfterYearlyIncome = inputAmt - totalTax

            val monthlyIncome = inputAmt / 12
            val taxAfterMonthlyIncome = monthlyIncome - monthlyTax

            tvLabel_2018_2019.visibility = View.VISIBLE
            listTaxDetails_2018_2019.visibility = View.VISIBLE

            try {
                val label = arrayOf("Annual Income", "Annually Payable Tax", "Annual Income After Tax",
                        "Monthly Income", "Monthly Payable Tax", "Monthly Income After Tax")
                val data = arrayOf(Utilities.getFormatedAmount(yearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(totalTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterYearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterMonthlyIncome.roundToLong().toString()))
                populateData(listTaxDetails_2018_2019, label, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            pieChart_18_19.visibility = View.VISIBLE
            pieChart_18_19.setUsePercentValues(false)

            val yvalues = ArrayList<PieEntry>()
            yvalues.add(PieEntry(taxAfterYearlyIncome.toFloat(), 0f))
            yvalues.add(PieEntry(totalTax.toFloat(), 1f))

            val dataSet = PieDataSet(yvalues, "Income/Tax Pie Chart(2018-2019)")

            //create pie data set
            val data = PieData(dataSet)
            pieChart_18_19.data = data
            pieChart_18_19.description.text = ""
            pieChart_18_19.isDrawHoleEnabled = true
            pieChart_18_19.setTransparentCircleRadius(30f)
            pieChart_18_19.holeRadius = 30f

            dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
            dataSet.valueTextSize = 14f
            dataSet.valueTextColor = Color.WHITE

            pieChart_18_19.animateXY(1400, 1400)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same computation for the _2017_2018 views, called only from the third salaried chain.
     */
    private fun showTaxDetails2017_2018(inputAmt: Double, fixTax: Double, percentageTax: Double) {
        try {
            val totalTax = fixTax + percentageTax
            val monthlyTax = (totalTax / 12)

            val yearlyIncome = inputAmt
            val taxAfterYearlyIncome = inputAmt - totalTax

            val monthlyIncome = inputAmt / 12
            val taxAfterMonthlyIncome = monthlyIncome - monthlyTax

            tvLabel_2017_2018.visibility = View.VISIBLE
            listTaxDetails_2017_2018.visibility = View.VISIBLE

            try {
                val label = arrayOf("Annual Income", "Annually Payable Tax", "Annual Income After Tax",
                        "Monthly Income", "Monthly Payable Tax", "Monthly Income After Tax")
                val data = arrayOf(Utilities.getFormatedAmount(yearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(totalTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterYearlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyIncome.roundToLong().toString()),
                        Utilities.getFormatedAmount(monthlyTax.roundToLong().toString()),
                        Utilities.getFormatedAmount(taxAfterMonthlyIncome.roundToLong().toString()))
                populateData(listTaxDetails_2017_2018, label, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            pieChart_17_18.visibility = View.VISIBLE
            pieChart_17_18.setUsePercentValues(false)

            val yvalues = ArrayList<PieEntry>()
            yvalues.add(PieEntry(taxAfterYearlyIncome.toFloat(), 0f))
            yvalues.add(PieEntry(totalTax.toFloat(), 1f))

            val dataSet = PieDataSet(yvalues, "Income/Tax Pie Chart(2017-2018)")

            //create pie data set
            val data = PieData(dataSet)
            pieChart_17_18.data = data
            pieChart_17_18.description.text = ""
            pieChart_17_18.isDrawHoleEnabled = true
            pieChart_17_18.setTransparentCircleRadius(30f)
            pieChart_17_18.holeRadius = 30f

            dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
            dataSet.valueTextSize = 14f
            dataSet.valueTextColor = Color.WHITE

            pieChart_17_18.animateXY(1400, 1400)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds one row map per value, with the keys label and data, and binds the rows to list_item
     * through a SimpleAdapter. A new adapter replaces the old one on every call.
     */
    fun populateData(listView: ListViewExpanded, labels: Array<String>, data: Array<String>) {
        val feedList = ArrayList<HashMap<String, String>>()
        // Loops over data's indices, so labels must have at least as many entries. The callers
        // pass two arrays of six.
        for (i in data.indices) {
            val item = HashMap<String, String>()
            item["label"] = labels[i]
            item["data"] = data[i]

            feedList.add(item)
        }
        // from and to are matched by position: the key label goes to R.id.tvLabel and the key data
        // goes to R.id.txtData.
        val from = arrayOf("label", "data")
        val to = intArrayOf(R.id.tvLabel, R.id.txtData)
        val adapter = SimpleAdapter(baseContext, feedList, R.layout.list_item, from, to)

        listView.adapter = adapter
    }

    /**
     * Has two modes, depending on the stored IS_RATED flag. Before rating, every back press builds
     * the rate dialog instead of leaving. After rating, back has to be pressed twice within two
     * seconds to exit.
     */
    override fun onBackPressed() {
        if (!PreferenceManager.readBoolean(this, "IS_RATED", false)) {
            // The first listener dismisses the dialog and finishes the activity. Leaving this way
            // does not set IS_RATED, so a later back press in a new session builds the dialog
            // again.
            rateAppDialog = PopupDialogs.createRateAppDialog(this, View.OnClickListener {
                rateAppDialog!!.dismiss()
                finish()
            }, object : PopupDialogs.OnCustomClickListener {
                override fun onClick(v: View, rating: Float) {
                    // A rating of 4.5 or more opens the store page for this package, and lower
                    // ratings only get a thank-you toast.
                    if (rating >= 4.5) {
                        openPlayStorePage()
                    } else {
                        Toast.makeText(this@MainActivity, "Thank you for rating Income Tax Calculator Pakistan!", Toast.LENGTH_LONG).show()
                    }

                    // Any rating marks the app as rated, so later back presses use the
                    // double-press path. The dialog is dismissed, but the activity stays open.
                    PreferenceManager.writeBoolean(this@MainActivity, "IS_RATED", true)
                    rateAppDialog!!.dismiss()
                }
            })
        } else {
            // A second press within the window defers to the default back handling.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }

            // The first press only arms the flag and shows a hint toast.
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()

            // Clears the flag after 2000 ms, so a press after that counts as a new first press.
            Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * Returning true is what lets the inflated menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main, menu)
        return true
    }

    /**
     * Handles the three known menu ids and still returns the superclass result for every item,
     * including these three.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_send_feedback -> sendFeedback()
            R.id.menu_share_invite -> shareOrInvite()
            R.id.menu_view_more -> viewMoreApps()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shares plain text made of the invitation string resource and a store link built from
     * packageName, through a chooser titled with the app name.
     */
    private fun shareOrInvite() {
        ShareCompat.IntentBuilder.from(this)
                .setText(getString(R.string.invitation_message)
                        + "\n\nPlease download/install from:\n"
                        + "https://play.google.com/store/apps/details?id=$packageName")
                .setType("text/plain")
                .setChooserTitle("Share " + getString(R.string.app_name))
                .startChooser()
    }

    /**
     * Opens the store listing for this app's own package with a plain view intent. It is called
     * after a rating of 4.5 or more.
     */
    private fun openPlayStorePage() {
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    /**
     * Opens a store search for a publisher's apps through a plain view intent.
     */
    fun viewMoreApps() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/search?q=pub:ExamplePublisher")
        startActivity(intent)
    }

    /**
     * Sends feedback through any app that handles the mailto scheme.
     */
    private fun sendFeedback() {
        val intent = Intent(Intent.ACTION_SENDTO)

        // A bare mailto URI with ACTION_SENDTO limits the choices to apps that handle email. The
        // recipient goes in EXTRA_EMAIL instead of in the URI.
        intent.data = Uri.Builder().scheme("mailto").build()
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@apps.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getString(R.string.app_name))
        // Pre-fills the body with a fixed version string and headings for the user to complete. No
        // device details are gathered by the code.
        intent.putExtra(Intent.EXTRA_TEXT, "\nMy device info: \n\n"
                + "App version: 1.7.1"
                + "\nFeedback:\n")

        // If no app can take the intent, a short toast with the about_no_email string is shown
        // instead.
        try {
            startActivity(Intent.createChooser(intent, "Send feedback"))
        } catch (ignored: ActivityNotFoundException) {
            Toast.makeText(this, R.string.about_no_email, Toast.LENGTH_SHORT).show()
        }

    }

}
