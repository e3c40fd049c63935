/*
 * Static wrappers that pass a tag and text straight to android.util.Log at the matching level.
 */
package net.talveren.asdk.core;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public class GLog {
    public static void v(String tag, String text) {
        Log.v(tag, text);
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }

    public static void i(String tag, String text) {
        Log.i(tag, text);
    }

    public static void w(String tag, String text) {
        Log.w(tag, text);
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }

    /**
     * The throwable's full stack trace is turned into text and logged at error level under the
     * given tag.
     */
    public static void printStackTrace(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
