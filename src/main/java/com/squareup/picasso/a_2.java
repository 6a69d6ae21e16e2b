/*
 * Abstract base holding one request's settings together with an optional target that it keeps only
 * weakly. The wrapper a_3 registers the target with a queue taken from the q_2 argument's field j
 * and keeps a pointer back to this object. Subclasses supply b for a result bitmap and c for an
 * exception.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class a_2<T> {
  final WeakReference<T> c;
  final q_2 a;
  final t_2 b;
  final int e;
  final int f;
  final int g;
  final boolean d;
  final String i;
  final Object j;

  final Drawable h;
  boolean l;
  boolean k;

  a_2(q_2 picasso, T target, t_2 request, int memoryPolicy,
      int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag,
      boolean skipMemoryCache) {
    this.a = picasso;
    this.b = request;
    // A null target leaves c null, and k then returns null, just as for a target that has been
    // collected.
    this.c = target == null ? null : new a_3<>(this, target, picasso.j);
    this.e = memoryPolicy;
    this.f = networkPolicy;
    this.d = skipMemoryCache;
    this.g = errorResId;
    this.h = errorDrawable;
    this.i = key;
    // Without a tag the object serves as its own tag, so j never returns null.
    this.j = (tag != null ? tag : this);
  }

  abstract void b(Bitmap result, q_2.e_2 from);
  abstract void c(Exception e);

  /**
   * Sets the flag that l() reads back; nothing shown here clears it.
   */
  void a() {
    l = true;
  }

  t_2 i() {
    return b;
  }

  T k() {
    return c == null ? null : c.get();
  }

  String d() {
    return i;
  }

  boolean l() {
    return l;
  }

  int e() {
    return e;
  }

  int f() {
    return f;
  }

  q_2 g() {
    return a;
  }

  Object j() {
    return j;
  }

  q_2.f_2 h() {
    return b.t;
  }

  boolean m() {
    return k;
  }

  static class a_3<M> extends WeakReference<M> {
    final a_2 a;

    a_3(a_2 action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.a = action;
    }
  }
}
