// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook.appevents;

import android.content.Context;

/** App event logging; nothing is logged or sent. */
public final class AppEventsLogger {
    private AppEventsLogger() {}

    public static void activateApp(Context context) {}
}
