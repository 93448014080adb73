/*
 * Stand-in for the Google Mobile Ads SDK, which the registries here do not serve and which is not
 * rebuilt: only the members that the app calls, so that its AdsManager runs. It serves no ad and
 * touches no network; a banner is an empty view and an interstitial never loads.
 */
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context) {
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {
    }
}

/**
 * A plain View here; the SDK's AdView is a ViewGroup that hosts the ad.
 */
class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(request: AdRequest) {
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
    }

    fun show() {
    }
}
