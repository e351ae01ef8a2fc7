/*
 * Sets up process-wide services when the app starts. Multidex is installed before anything else
 * loads. onCreate then starts crash reporting, configures QuickBlox with the app credentials,
 * swaps the platform's default typefaces for Lato fonts from assets and builds the shared Volley
 * queue. Push setup runs only when pushNotificationQbCode is called: it makes sure a GCM
 * registration exists and, once a token is known, subscribes this device to QuickBlox pushes.
 */
package com.garrelix.aashiqui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBSubscription;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AashiquiApplication extends MultiDexApplication {
    public static final String QUICKBLOX_PROJECT_ID = "YOUR_QUICKBLOX_APP_ID";
    public static final String QUICKBLOX_AUTH_SECRET = "YOUR_QUICKBLOX_AUTH_SECRET";
    private static final String QUICKBLOX_AUTH_KEY = "YOUR_QUICKBLOX_AUTH_KEY";
    /**
     * Shared Volley queue for the whole process; onCreate fills it, so getQueue normally returns
     * it without building anything.
     */
    private static RequestQueue queue;


    /**
     * Builds the queue lazily from the application context, so an Activity passed in is not held
     * by the static field; returns null only when no queue exists yet and context is null.
     */
    public static RequestQueue getQueue(@Nullable Context context) {
        if (queue == null && context != null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * Replaces any existing queue unconditionally.
     */
    void initiateVolley() {
        queue = Volley.newRequestQueue(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed here, before onCreate, so classes from them can load
        // in the startup code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Configured at startup so QuickBlox calls made later, such as the push subscription
        // below, find the credentials set.
        initializeQuickBloxFramework();
        // A failure here is reported but does not stop startup, and Volley is still initialised
        // afterwards.
        try {
            setDefaultFonts();
        } catch (NoSuchFieldException e) {
            Log.e("Exception Occurred ", "Exception is: " + e);
            Crashlytics.logException(e);
        } catch (IllegalAccessException e) {
            Crashlytics.logException(e);
        }
        initiateVolley();
    }


    public void pushNotificationQbCode() {
        GCMRegistrar.checkDevice(getApplicationContext());
        GCMRegistrar.checkManifest(getApplicationContext());
        String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
        // An empty ID means the device has no GCM token yet, so one is requested; otherwise the
        // stored token goes straight to QuickBlox.
        if (regId.equals("")) {
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        } else {
            com.garrelix.aashiqui.utils.Log.i("Push", "Already registered");
            subscribeToPushNotifications(regId);
        }
    }

    public void subscribeToPushNotifications(String registrationID) {
        TelephonyManager mTelephonyManager = (TelephonyManager) getBaseContext().getSystemService(
                Context.TELEPHONY_SERVICE
        );
        String deviceId = null;
        // The hardware device ID is sent alongside the token, and the subscription targets the
        // production push environment.
        deviceId = mTelephonyManager.getDeviceId();
        // Send Android registration Token to QuickBlox
        QBMessages.subscribeToPushNotificationsTask(registrationID, deviceId, QBEnvironment.PRODUCTION, new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
                Log.i("push", "subscribed");
            }

            @Override
            public void onError(List<String> errors) {
                Log.i("push", "error in  subscription");
            }
        });
    }

    private void initializeQuickBloxFramework() {
        QBSettings.getInstance().fastConfigInit(QUICKBLOX_PROJECT_ID, QUICKBLOX_AUTH_KEY, QUICKBLOX_AUTH_SECRET);
    }

    /**
     * Works by reflection on Typeface's static fields, so views that fall back to a default or
     * generic family draw in Lato. A missing field throws and leaves the later fields unchanged.
     */
    private void setDefaultFonts() throws NoSuchFieldException, IllegalAccessException {
        final String boldFontFileName = "fonts/lato_bold.TTF", italicFontFileName = "fonts/lato_light.TTF",
                regularFontFileName = "fonts/lato_regular.TTF";

        final Typeface latoBold = Typeface.createFromAsset(getAssets(), boldFontFileName);
        final Typeface latoLight = Typeface.createFromAsset(getAssets(), italicFontFileName);
        final Typeface latoRegular = Typeface.createFromAsset(getAssets(), regularFontFileName);


        final Field defaultFront = Typeface.class.getDeclaredField("DEFAULT");
        defaultFront.setAccessible(true);
        defaultFront.set(null, latoRegular);
        final Field defaultBold = Typeface.class.getDeclaredField("DEFAULT_BOLD");
        defaultBold.setAccessible(true);
        defaultBold.set(null, latoBold);

        final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
        sDefaults.setAccessible(true);
        // The array is indexed by style (NORMAL, BOLD, ITALIC, BOLD_ITALIC), so italic text gets
        // Lato Light and bold-italic text gets Lato Bold.
        sDefaults.set(null, new Typeface[]{latoRegular, latoBold, latoLight, latoBold});

        // Sans-serif, serif and monospace each get their own Lato Regular instance, so all three
        // generic families render the same face.
        final Typeface latoRegular2 = Typeface.createFromAsset(getAssets(), regularFontFileName);
        final Field sansSerifDefaultFront = Typeface.class.getDeclaredField("SANS_SERIF");
        sansSerifDefaultFront.setAccessible(true);
        sansSerifDefaultFront.set(null, latoRegular2);

        final Typeface latoRegular3 = Typeface.createFromAsset(getAssets(), regularFontFileName);
        final Field serifDefaultFront = Typeface.class.getDeclaredField("SERIF");
        serifDefaultFront.setAccessible(true);
        serifDefaultFront.set(null, latoRegular3);

        final Typeface latoRegular4 = Typeface.createFromAsset(getAssets(), regularFontFileName);
        final Field monospaceDefaultFront = Typeface.class.getDeclaredField("MONOSPACE");
        monospaceDefaultFront.setAccessible(true);
        monospaceDefaultFront.set(null, latoRegular4);
    }

}
