/*
 * Hooks the GCM broadcast receiver up to the intent service that handles pushes, naming that
 * service from the app's own package.
 */
package com.garrelix.aashiqui.receivers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gcm.GCMBroadcastReceiver;

public class C2DMMessageReceiver extends GCMBroadcastReceiver {

    @NonNull
    @Override
    protected String getGCMIntentServiceClassName(@NonNull Context context) {
        return context.getPackageName()+".services.GCMIntentService";
    }
}
