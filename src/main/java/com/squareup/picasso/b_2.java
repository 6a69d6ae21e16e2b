package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import ga.g0_2;

import java.io.IOException;

class b_2 extends v_2 {
  private static final int d = (ContentResolver.SCHEME_FILE + ":///android_asset/").length();

  private final Context a;
  private AssetManager c;
  private final Object b = new Object();

  b_2(Context context) {
    this.a = context;
  }

  /**
   * An empty path is rejected before indexing segment 0.
   */
  @Override public boolean c(t_2 data) {
    Uri uri = data.d;
    return ContentResolver.SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0));
  }

  @Override public v_2.a_2 f(t_2 data, int networkPolicy) throws IOException {
    // The AssetManager is fetched on first use and then reused; the lock on b keeps two threads
    // from both fetching it.
    if (c == null) {
      synchronized (b) {
        if (c == null) {
          c = a.getAssets();
        }
      }
    }
    g0_2 source = ga.u_2.l(c.open(j(data)));
    return new v_2.a_2(source, q_2.e_2.DISK);
  }

  static String j(t_2 data) {
    return data.d.toString().substring(d);
  }
}
