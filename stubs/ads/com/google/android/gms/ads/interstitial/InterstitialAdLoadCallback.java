// Stand-in for the ad service's class of the same name (the real ad SDK is not used here): told
// when an interstitial ad has loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(InterstitialAd interstitialAd);
}
