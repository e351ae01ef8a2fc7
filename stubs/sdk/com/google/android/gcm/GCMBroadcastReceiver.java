// Stand-in for the GCM client library's GCMBroadcastReceiver: receives the REGISTRATION and
// RECEIVE intents and starts the app's GCMBaseIntentService with the same intent.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands GCM intents on to the app's intent service.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts the service named by {@link #getGCMIntentServiceClassName(Context)} with the
     * received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    /**
     * @return the full class name of the app's GCMBaseIntentService subclass; by default
     * GCMIntentService in the app's package
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
