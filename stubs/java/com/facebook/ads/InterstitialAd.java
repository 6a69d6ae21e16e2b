// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad for a placement. loadAd loads nothing, so the listener is never called and
 * show has nothing to show.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {}

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {}

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
