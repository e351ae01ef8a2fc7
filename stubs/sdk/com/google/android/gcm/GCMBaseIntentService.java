// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that handles the
// REGISTRATION and RECEIVE intents started by GCMBroadcastReceiver and calls the app's
// onRegistered, onUnregistered, onError and onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Base of the app's GCM service.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /**
     * @param senderIds the sender ids the app registers with
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    /**
     * Called with a push message.
     */
    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Called when registration or unregistration failed.
     */
    protected abstract void onError(Context context, String errorId);

    /**
     * Called with the new registration id, after it is stored.
     */
    protected abstract void onRegistered(Context context, String registrationId);

    /**
     * Called after the app was unregistered, with the id it held.
     */
    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Dispatches REGISTRATION results (storing or clearing the registration id) and RECEIVE
     * pushes.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
