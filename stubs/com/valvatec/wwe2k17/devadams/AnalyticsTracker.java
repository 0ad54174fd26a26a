package com.valvatec.wwe2k17.devadams;

import android.app.Activity;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it records nothing.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void start(Activity activity) {
    }
}
