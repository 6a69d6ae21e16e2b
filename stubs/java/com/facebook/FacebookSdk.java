// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook;

import android.content.Context;

/** The SDK's start-up; there is nothing to set up. */
public final class FacebookSdk {
    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {}
}
