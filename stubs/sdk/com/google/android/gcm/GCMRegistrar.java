// Stand-in for the GCM client library's GCMRegistrar, together with the part of the device's
// push service it talks to. Registration ids are made here (UUID-based) and kept in this JVM;
// results and pushes reach the app as Android delivers them: a broadcast to the app's package
// (its GCMBroadcastReceiver subclass), which starts the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the app for pushes and reads the registration id it was given.
 */
public final class GCMRegistrar {

    /** Action of the intent carrying a registration result. */
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** Action of the intent carrying a push message. */
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Extra with the new registration id. */
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    /** Extra present when the app was unregistered. */
    static final String EXTRA_UNREGISTERED = "unregistered";
    /** Extra with a registration error. */
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    /** The push service's side: valid registration ids and the application that holds each. */
    private static final Map<String, Context> registeredApps = new HashMap<>();

    private GCMRegistrar() {
    }

    /**
     * Checks that the device supports GCM. A working device always does.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks that the app's manifest declares what GCM needs. Nothing is checked here.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * Registers the app with the push service under a new registration id, which replaces any id
     * the app held. The result arrives later as a REGISTRATION intent to the app.
     */
    public static void register(Context context, String... senderIds) {
        Context app = context.getApplicationContext();
        String registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        synchronized (registeredApps) {
            removeApp(app);
            registeredApps.put(registrationId, app);
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        sendToApp(app, intent);
    }

    /**
     * Unregisters the app: its registration id stops receiving pushes, and a REGISTRATION intent
     * with the "unregistered" extra is delivered to the app.
     */
    public static void unregister(Context context) {
        Context app = context.getApplicationContext();
        synchronized (registeredApps) {
            removeApp(app);
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, app.getPackageName());
        sendToApp(app, intent);
    }

    /**
     * @return the registration id the app's service stored, or "" when not registered
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * @return whether the app has a stored registration id
     */
    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Delivers a push to the app holding registrationId, as the push service would: a RECEIVE
     * intent with the given extras sent to that app. Ids not currently registered get nothing.
     *
     * @param extras the push's data
     */
    public static void deliverMessage(String registrationId, Bundle extras) {
        Context app;
        synchronized (registeredApps) {
            app = registeredApps.get(registrationId);
        }
        if (app == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendToApp(app, intent);
    }

    /**
     * Stores the registration id the app's service received; null or "" clears it.
     */
    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId == null ? "" : registrationId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Drops the registration ids held by the app's package. Call with registeredApps locked. */
    private static void removeApp(Context app) {
        registeredApps.values().removeIf(held -> held.getPackageName().equals(app.getPackageName()));
    }

    /** Broadcasts to the app's own package, under its package category, as GCM does. */
    private static void sendToApp(Context app, Intent intent) {
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
    }
}
