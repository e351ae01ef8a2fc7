// Stand-in for the Crashlytics kit: a Fabric kit whose logException and log write to
// android.util.Log instead of a crash-reporting service. It never throws.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash-reporting kit; reports go to the device log under the tag "Crashlytics".
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception: " + throwable, throwable);
    }

    /**
     * Logs a message.
     */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
