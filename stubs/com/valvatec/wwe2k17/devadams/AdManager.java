package com.valvatec.wwe2k17.devadams;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads. The pages call it at
 * each step of their lifecycle.
 */
public final class AdManager {

    private AdManager() {
    }

    /** Places no banner: NONE, the only position there is, asks for none. */
    public static void addBanner(Activity activity, LinearLayout layout, AdSettings.BannerPosition position) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
