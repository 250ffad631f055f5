package com.obvovik.dialer.helpers;

import com.obvovik.dialer.activities.DialerActivity;

/**
 * Keeps the dialer activity that a page was last set up with.
 */
public final class ActivityHelper {
    private static DialerActivity activity;

    private ActivityHelper() {
    }

    public static void initialize(DialerActivity dialerActivity) {
        activity = dialerActivity;
    }
}
