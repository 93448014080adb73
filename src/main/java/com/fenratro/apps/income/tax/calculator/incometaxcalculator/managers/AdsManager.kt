/*
 * Builds Google Mobile Ads objects from a caller's Activity and keeps nothing between calls, so
 * every call makes and requests a new ad. The banner is placed in the activity's layout, while the
 * interstitial is attached nowhere and shows itself from its own load callback.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.managers

import android.app.Activity
import android.widget.FrameLayout

import com.fenratro.apps.income.tax.calculator.incometaxcalculator.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class AdsManager {
    companion object {

        /**
         * Puts a banner of the given ad unit into the screen's adViewContainer and loads it.
         */
        fun showOnlyAdmobSmallBanner(activity: Activity, adUnitId: String) {
            val adView = AdView(activity)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = adUnitId
            // The activity's layout must contain adViewContainer; otherwise findViewById yields
            // null and addView throws.
            activity.findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
            adView.loadAd(AdRequest.Builder().build())
        }

        /**
         * Loads an interstitial of the given ad unit and shows it once it has loaded.
         */
        fun showAdmobInterstitialAd(activity: Activity, adUnitId: String) {
            val interstitialAd = InterstitialAd(activity)
            interstitialAd.adUnitId = adUnitId
            // The listener is set before loadAd, so it is already in place whenever the load
            // finishes.
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    interstitialAd.show()
                }
            }
            interstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
}
