/*
 * Stand-in for slidr's com.r0adkll.slidr.Slidr (swipe-to-close for activities). Only the call that
 * attaches a configuration exists; no swipe gesture is installed.
 */
package com.r0adkll.slidr;

import android.app.Activity;

import com.r0adkll.slidr.model.SlidrConfig;

public final class Slidr {
    private Slidr() {
    }

    public static void attach(Activity activity, SlidrConfig config) {
    }
}
