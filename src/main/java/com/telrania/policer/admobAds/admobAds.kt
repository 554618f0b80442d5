package com.telrania.policer.admobAds

import android.app.Activity
import android.app.ProgressDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Shows progressDialog while an interstitial for adUnitId loads, then shows the ad. action runs
 * once the ad is dismissed, or at once when no ad loads or it cannot be shown.
 */
fun showInterOnDemand(
    activity: Activity,
    adUnitId: String,
    progressDialog: ProgressDialog,
    action: () -> Unit
) {
    progressDialog.setMessage("Loading Ad...")
    progressDialog.setCancelable(false)
    progressDialog.show()
    InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            progressDialog.dismiss()
            interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    action()
                }

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    action()
                }
            })
            interstitialAd.show(activity)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            progressDialog.dismiss()
            action()
        }
    })
}
