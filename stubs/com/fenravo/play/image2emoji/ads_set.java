package com.fenravo.play.image2emoji;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service (not rebuilt): it logs the banner and interstitial ads it would show.
 */
public class ads_set {
    private static boolean interstitial_loaded;

    public static void ads_show_banner(Activity activity) {
        Log.i("ads_set", "banner on " + activity.getLocalClassName());
    }

    /** Loads an interstitial ad for a later ads_show_int_show. */
    public static void ads_show_int(Activity activity) {
        interstitial_loaded = true;
        Log.i("ads_set", "interstitial loaded on " + activity.getLocalClassName());
    }

    /** Shows the loaded interstitial ad, if any. */
    public static void ads_show_int_show(Activity activity) {
        if (interstitial_loaded) {
            interstitial_loaded = false;
            Log.i("ads_set", "interstitial shown on " + activity.getLocalClassName());
        }
    }
}
