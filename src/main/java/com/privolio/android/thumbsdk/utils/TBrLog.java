package com.privolio.android.thumbsdk.utils;

import android.util.Log;

/**
 * The control's log. The level is the caller's detail level (0 = main); every level is logged.
 */
public class TBrLog {
    private static final String TAG = "ThumbrSDK";

    /**
     * Toast debugging switch; ThumbrView keeps it off.
     */
    public static boolean bToastDebug = false;

    /**
     * Logs a line.
     */
    public static void l(int level, String text) {
        Log.d(TAG, text);
    }

    /**
     * Logs a failure, as an error.
     */
    public static void fl(int level, String text) {
        Log.e(TAG, text);
    }
}
