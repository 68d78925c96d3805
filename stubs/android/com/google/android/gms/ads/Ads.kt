/*
 * Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt here, so this holds only the
 * members the app calls. With no ad network, loadAd makes a blank ad ready at once and show() closes
 * it at once through the listener; each step is logged under the tag "ADMOB", so a run can see it.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

private const val TAG = "ADMOB"

object MobileAds {
    fun initialize(context: Context, appId: String) {
        Log.d(TAG, "initialized for $appId")
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

/** The banner: a blank view where the layout puts it. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.d(TAG, "banner ad loaded")
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        Log.d(TAG, "interstitial ad loaded for $adUnitId")
    }

    fun show() {
        isLoaded = false
        Log.d(TAG, "interstitial ad shown")
        adListener?.onAdClosed()
    }
}
