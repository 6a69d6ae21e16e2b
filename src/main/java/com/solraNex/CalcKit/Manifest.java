/*
 * Exposes one permission name as a constant under Manifest.permission.
 */
package com.solraNex.CalcKit;

public final class Manifest {
    public static final class permission {
        /**
         * As a compile-time constant, this string is inlined into code that references it.
         */
        public static final String C2D_MESSAGE="com.sampleDev.CalcKit.permission.C2D_MESSAGE";
    }
}
