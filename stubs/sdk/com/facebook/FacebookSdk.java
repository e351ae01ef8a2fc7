// Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize only keeps the application context;
// the stand-in SDK needs no other set-up.
package com.facebook;

import android.content.Context;

/**
 * Set-up of the Facebook SDK.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Initialises the SDK with the application's context.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
