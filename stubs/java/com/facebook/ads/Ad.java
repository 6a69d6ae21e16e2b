// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook.ads;

/** An ad, as the listener's callbacks name it. */
public interface Ad {
    void destroy();
}
