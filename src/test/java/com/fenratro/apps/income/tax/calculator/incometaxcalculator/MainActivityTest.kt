/*
 * Drives MainActivity under Robolectric as a user would: a test launches a fresh activity, picks
 * the income type and duration, types an amount, presses Calculate and reads back each year's
 * amount column, pie entries, started intents, toasts and dialogs. In the tax tables each adapter
 * item is a map whose data entry holds a formatted amount, and row 1 is the annual tax. Stored
 * preferences such as IS_RATED outlast an activity within one test, so tests that rely on them set
 * them first.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RatingBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities.MainActivity
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.activities.TaxSlabsActivity
import com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils.PreferenceManager
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The screen's banner: the ad view that AdsManager put into the shared container. */
fun AppCompatActivity.bannerUnitId() = (findViewById<ViewGroup>(R.id.adViewContainer).getChildAt(0) as AdView).adUnitId

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Uses the package's launch intent and setup, which runs create, start and resume, so views,
     * toolbar and posted tasks exist before any assertion.
     */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    /**
     * Radio buttons are clicked before the amount is typed and Calculate is pressed last, so the
     * chosen type and duration are in force for the calculation.
     */
    private fun MainActivity.calculate(amount: String, incomeType: Int = R.id.rbSalaried, duration: Int = R.id.rbMonthly) {
        findViewById<RadioButton>(incomeType).performClick()
        findViewById<RadioButton>(duration).performClick()
        findViewById<EditText>(R.id.etTaxableIncome).setText(amount)
        findViewById<Button>(R.id.btnCalculate).performClick()
    }

    /** The amounts of a year's table, or null when the year is hidden. */
    private fun MainActivity.amounts(listId: Int): List<Any?>? {
        val list = findViewById<ListView>(listId)
        if (list.visibility != View.VISIBLE) return null
        // Items are read by position, so the list keeps the table's row order.
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as Map<*, *>)["data"] }
    }

    /**
     * Rows run annual income, annual tax, annual net, then the same three per month, so index 1 is
     * the annual tax; !! fails the test for a hidden year.
     */
    private fun MainActivity.annualTax(listId: Int) = amounts(listId)!![1]

    /**
     * Values follow entry order, which the salaried test expects as net first, then tax.
     */
    private fun MainActivity.pieValues(pieId: Int) = findViewById<PieChart>(pieId).data!!.dataSet.entries.map { it.value }

    @Test
    fun mainScreenOpensFromLauncher() {
        // Robolectric's main-looper clock stands still until idled, so a task posted during launch
        // for 10 s later is due exactly at start + 10000.
        val start = SystemClock.uptimeMillis()
        val activity = launch()
        val actionBar = activity.supportActionBar!!
        assertTrue(actionBar.isShowing)
        assertTrue(actionBar.displayOptions and ActionBar.DISPLAY_SHOW_HOME != 0)
        assertTrue(activity.findViewById<Toolbar>(R.id.action_bar).logo != null)
        assertTrue(activity.findViewById<View>(R.id.etTaxableIncome).isShown)
        assertTrue(activity.findViewById<View>(R.id.btnCalculate).isShown)
        // The banner must carry the unit ID resource of this screen, not another screen's.
        assertEquals(activity.getString(R.string.admob_banner_main_screen), activity.bannerUnitId())
        // the interstitial request is the last task, 10 s after the start; running it must not fail
        assertEquals(start + 10000, ShadowLooper.shadowMainLooper().lastScheduledTaskTime.toMillis())
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
    }

    /**
     * Worked example: 100,000 a month is 1,200,000 a year; the 2020-21 tax of 30,000 leaves
     * 1,170,000, and per month 2,500 of tax leaves 97,500.
     */
    @Test
    fun salariedMonthlyAmountFillsAllFourYears() {
        val activity = launch()
        activity.calculate("100000")
        assertEquals(listOf("1,200,000.00", "30,000.00", "1,170,000.00", "100,000.00", "2,500.00", "97,500.00"),
                activity.amounts(R.id.listTaxDetails_2020_2021))
        assertEquals("30,000.00", activity.annualTax(R.id.listTaxDetails_2019_2020))
        assertEquals("2,000.00", activity.annualTax(R.id.listTaxDetails_2018_2019))
        assertEquals("59,500.00", activity.annualTax(R.id.listTaxDetails_2017_2018))
        assertEquals(listOf(1170000f, 30000f), activity.pieValues(R.id.pieChart_20_21))
        // Pie entries are net then tax: 1,200,000 less the 2018-19 tax of 2,000 is 1,198,000.
        assertEquals(listOf(1198000f, 2000f), activity.pieValues(R.id.pieChart_18_19))
        // A lone dot is not an amount; the earlier results and all pies must stay as they were.
        activity.calculate(".")
        assertEquals("30,000.00", activity.annualTax(R.id.listTaxDetails_2020_2021))
        for (pie in listOf(R.id.pieChart_19_20, R.id.pieChart_17_18)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(pie).visibility)
        }
    }

    /**
     * Each pass first calculates as salaried so all four years show, then switches type, so the
     * hidden older years are due to the type alone; 1,200,000 a year is taxed 70,000 as
     * non-salaried and 90,000 as rental.
     */
    @Test
    fun nonSalariedAndRentalFillTwoYearsAndHideTheOlderTwo() {
        val activity = launch()
        for ((type, tax) in listOf(R.id.rbNonSalaried to "70,000.00", R.id.rbRental to "90,000.00")) {
            activity.calculate("100000", R.id.rbSalaried)
            activity.calculate("100000", type)
            assertEquals(tax, activity.annualTax(R.id.listTaxDetails_2020_2021))
            assertEquals(tax, activity.annualTax(R.id.listTaxDetails_2019_2020))
            assertNull(activity.amounts(R.id.listTaxDetails_2018_2019))
            assertNull(activity.amounts(R.id.listTaxDetails_2017_2018))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.pieChart_17_18).visibility)
        }
    }

    @Test
    fun annualChoiceChangesTheHintAndTakesTheAmountAsItIs() {
        val activity = launch()
        val field = activity.findViewById<EditText>(R.id.etTaxableIncome)
        // As an annual amount, 1,200,000 enters the table unchanged rather than multiplied by 12.
        activity.calculate("1200000", duration = R.id.rbAnually)
        assertEquals(activity.getString(R.string.annually_taxable_income), field.hint)
        assertEquals("1,200,000.00", activity.amounts(R.id.listTaxDetails_2020_2021)!![0])
        activity.findViewById<RadioButton>(R.id.rbMonthly).performClick()
        assertEquals(activity.getString(R.string.monthly_taxable_income), field.hint)
    }

    /** At a bracket's top the tax equals the next bracket's fixed tax; half a rupee or one more keeps it. */
    @Test
    fun slabTablesChainAtEachBracketTop() {
        val activity = launch()
        val tables = listOf(
                Triple(R.id.rbSalaried, R.id.listTaxDetails_2020_2021, listOf(600000L to 0L, 1200000L to 30000L,
                        1800000L to 90000L, 2500000L to 195000L, 3500000L to 370000L, 5000000L to 670000L,
                        8000000L to 1345000L, 12000000L to 2345000L, 30000000L to 7295000L,
                        50000000L to 13295000L, 75000000L to 21420000L)),
                Triple(R.id.rbSalaried, R.id.listTaxDetails_2018_2019, listOf(2500000L to 65000L,
                        4000000L to 290000L, 8000000L to 1090000L)),
                Triple(R.id.rbSalaried, R.id.listTaxDetails_2017_2018, listOf(400000L to 0L, 500000L to 2000L,
                        750000L to 14500L, 1400000L to 79500L, 1500000L to 92000L, 1800000L to 137000L,
                        2500000L to 259500L, 3000000L to 359500L, 3500000L to 472000L, 4000000L to 597000L,
                        7000000L to 1422000L)),
                Triple(R.id.rbNonSalaried, R.id.listTaxDetails_2020_2021, listOf(400000L to 0L, 600000L to 10000L,
                        1200000L to 70000L, 2400000L to 250000L, 3000000L to 370000L, 4000000L to 620000L,
                        6000000L to 1220000L)),
                Triple(R.id.rbRental, R.id.listTaxDetails_2020_2021, listOf(200000L to 0L, 600000L to 20000L,
                        1000000L to 60000L, 2000000L to 210000L, 4000000L to 610000L, 6000000L to 1110000L,
                        8000000L to 1710000L)))
        for ((type, list, tops) in tables) {
            for ((top, tax) in tops) {
                // For top 600000 the inputs are 600000.5, 600000 and 600001; a dot and digit
                // cannot continue a template name, so "$top.5" appends .5.
                for (amount in listOf("$top.5", "$top", "${top + 1}")) {
                    activity.calculate(amount, type, R.id.rbAnually)
                    // The message names the type's resource id and the amount to pin a failure;
                    // "%,d.00" turns 30000 into 30,000.00.
                    assertEquals("$type at $amount", "%,d.00".format(tax), activity.annualTax(list))
                }
            }
        }
    }

    /**
     * One rupee over 400,000 moves the tax from 0 to 1,000; from 800,001 to 1,220,000 it stays
     * 2,000, and 1,300,000 gives 5,000.
     */
    @Test
    fun salaried2018HasFlatBracketsAndAFloorOf2000() {
        val activity = launch()
        for ((amount, tax) in listOf(400000 to 0, 400001 to 1000, 800001 to 2000, 1220000 to 2000, 1300000 to 5000)) {
            activity.calculate(amount.toString(), duration = R.id.rbAnually)
            assertEquals("at $amount", "%,d.00".format(tax), activity.annualTax(R.id.listTaxDetails_2018_2019))
        }
    }

    @Test
    fun taxSlabsButtonOpensTheSlabsScreen() {
        val activity = launch()
        activity.findViewById<Button>(R.id.btnTaxSlabs).performClick()
        // Robolectric records started intents without launching them, so the intent is fed to a
        // new controller to build TaxSlabsActivity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TaxSlabsActivity::class.java.name, started.component!!.className)
        val slabs = Robolectric.buildActivity(TaxSlabsActivity::class.java, started).setup().get()
        assertEquals(slabs.getString(R.string.admob_banner_tax_slab_screen), slabs.bannerUnitId())
    }

    @Test
    fun feedbackStartsAnEmailChooserOrShowsAToast() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menu_send_feedback)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the email intent in EXTRA_INTENT, which is where its fields are
        // checked.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertEquals(listOf("feedback@apps.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Feedback for " + activity.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App version"))

        // From here startActivity throws for intents that no activity resolves, as on a device
        // with no email app, so the second click must end in the about_no_email toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.menu_send_feedback)
        assertEquals(activity.getString(R.string.about_no_email), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsAChooserWithTheInvitationAndStoreLink() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menu_share_invite)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(activity.getString(R.string.invitation_message)))
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=" + activity.packageName))
    }

    @Test
    fun viewMoreAppsOpensTheStoreSearch() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menu_view_more)
        val view = shadowOf(activity).nextStartedActivity
        // Opened directly with ACTION_VIEW, with no chooser around it.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://play.google.com/store/search?q=pub:ExamplePublisher", view.dataString)
    }

    @Test
    fun backShowsTheRateDialogWhoseFirstButtonFinishes() {
        val activity = launch()
        // Nothing is stored yet in a fresh test, so back opens the rate dialog instead of exiting.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btnLater).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        assertFalse(PreferenceManager.readBoolean(activity, "IS_RATED", false))
    }

    @Test
    fun ratingOpensTheStoreFromFourAndAHalfAndIsStored() {
        for ((rating, opensStore) in listOf(4.5f to true, 4f to false)) {
            val activity = launch()
            // Preferences outlast the activity within a test, so the true stored by the first pass
            // is reset to bring the dialog back.
            PreferenceManager.writeBoolean(activity, "IS_RATED", false)
            activity.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<RatingBar>(R.id.ratingBar).rating = rating
            dialog.findViewById<Button>(R.id.btnSubmit).performClick()
            val started = shadowOf(activity).nextStartedActivity
            // Of the two ratings tried, 4.5 opens the store listing and 4 starts nothing and shows
            // a thank-you toast; both store IS_RATED.
            if (opensStore) {
                assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, started.dataString)
            } else {
                assertNull(started)
                assertEquals("Thank you for rating Income Tax Calculator Pakistan!", ShadowToast.getTextOfLatestToast())
            }
            assertFalse(dialog.isShowing)
            assertTrue(PreferenceManager.readBoolean(activity, "IS_RATED", false))
        }
    }

    @Test
    fun onceRatedTwoBackPressesWithinTwoSecondsLeave() {
        val activity = launch()
        PreferenceManager.writeBoolean(activity, "IS_RATED", true)
        activity.onBackPressed()
        // 2,001 ms is past the two-second window, so this press counts as a first press and only
        // shows the toast.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        // Presses at 0, 2,001 and 3,001 ms: the last is 1,000 ms after the previous one, inside
        // the window, so the activity finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
