// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook.ads;

/** The callbacks of a full-screen ad. InterstitialAd here never calls them. */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
