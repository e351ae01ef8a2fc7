/*
 * Handles push messages delivered through GCM and turns them into system notifications or in-app
 * broadcasts. onMessage first looks for a JSON string in the "data" extra: its "type" drives a
 * friend-request counter on HomeActivity, and its "alert" text becomes a notification when the
 * "appRunning" preference is false, or otherwise a broadcast to BaseActivity. Pushes without
 * "data" are treated as chat messages read from plain extras and split the same way, except that
 * the in-app popup dismisses itself. onRegistered stores the registration token and hands it to
 * the application on the UI thread.
 */
package com.garrelix.aashiqui.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.AashiquiApplication;
import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.SplashActivity;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements IAppConstants, IJsonAppTag {

    public GCMIntentService() {
        // The superclass receives the sender id that this service registers under.
        super("YOUR_GCM_SENDER_ID");
    }
    @Override
    protected void onError(Context ctx, String sError) {

    }

    @Override
    protected void onMessage(@NonNull Context ctx, @NonNull Intent intent) {

        //Shared Preference to check if app is running or not
        SharedPreferences mPreferences=getSharedPreferences("com.garrelix.aashiqui", Context.MODE_PRIVATE);
        final String DATA="data";
        Log.i("push testing time","push not working");
        String message=intent.getStringExtra(DATA);

        if (message != null)
        {
            // Text that is not JSON, or a missing "type" or "alert" key, throws JSONException,
            // which is logged and skips the rest of this block; the HomeActivity broadcast below
            // is still sent.
            try {
                JSONObject reader = new JSONObject(message);
                final String TYPE="type";
                String noti_type=reader.getString(TYPE);

                final String FRIEND_REQUEST="FR";
                // The comparison ignores case, so "fr" counts too; the static counter grows
                // whether or not the app is running.
                if(noti_type.equalsIgnoreCase(FRIEND_REQUEST))
                    HomeActivity.unreadFriendsCount++;

                final String ALERT="alert";
                // The flag defaults to false when it was never written, so a missing value is
                // handled as the app being in the background.
                if (!mPreferences.getBoolean("appRunning", false)) {
                    createNotification(ctx, reader.getString(ALERT));
                }

                else {
                    final String VIEW_POST="VP";
                    final String MESSAGE_ALERT="MM";

                    // While the app runs, "VP" and "MM" pushes get no popup; any other type,
                    // including "FR", is broadcast without a "dismiss" extra.
                    if(!noti_type.equalsIgnoreCase(VIEW_POST) && !noti_type.equalsIgnoreCase(MESSAGE_ALERT)) {
                        Intent intentMessage = new Intent();
                        intentMessage.setAction("com.garrelix.aashiqui.BaseActivity");
                        intentMessage.putExtra("message", reader.getString(ALERT));
                        sendBroadcast(intentMessage);
                    }
                }
            }
            catch (JSONException e) {
                Crashlytics.logException(e);
            }

            //Notifies HomeActivity after reading the push content
            Intent intentMessage = new Intent();
            // This is sent after every push that carried "data", even when parsing failed.
            intentMessage.setAction("com.garrelix.aashiqui.HomeActivity");
            sendBroadcast(intentMessage);
        }
        else {
            Bundle extras = intent.getExtras();
            // Send-error and deleted message types are ignored; only regular messages are acted
            // on.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                }
                else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    String msg = extras.getString("message");
                    String name = extras.getString("name");
                    String userId = extras.getString("from");
                    // A notification needs both the app in the background and a "from" sender;
                    // otherwise a popup is broadcast, but only when a name is present.
                    if (!mPreferences.getBoolean("appRunning", false) && userId != null) {
                        // Id 1 is also the id of the JSON path's notifications, so each new
                        // notification replaces the one still showing.
                        createNotification(ctx, msg, name, 1);

                    } else {

                        if (name != null) {
                            Intent intentMessage = new Intent();
                            // With name "X", the popup text is "X has sent you a message", and it
                            // closes on its own.
                            intentMessage.putExtra("dismiss", true);
                            intentMessage.setAction("com.garrelix.aashiqui.BaseActivity");
                            intentMessage.putExtra("message", name + " has sent you a message");
                            sendBroadcast(intentMessage);
                        }
                    }
                    Log.i("GCMBaseIntentService",
                            "Received: " + extras.toString());
                }

            }
        }
    }

    /**
     * Posts an auto-cancelling notification titled with the app name, with the default sound,
     * whose tap opens SplashActivity.
     */
    private void createNotification(@NonNull Context context, String pushMessage) {
        final int UNIQUE_ID_NOTIFY = 1;
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(pushMessage)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, SplashActivity.class);
        // With request code 0 and no flags, repeated calls match the same PendingIntent, because
        // the target intent never changes.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));

        mNotificationBuilder.setContentIntent(resultPendingIntent);

        //set default sound
        mNotificationBuilder.setSound(RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(UNIQUE_ID_NOTIFY, mNotificationBuilder.build());

    }


    /**
     * Same as the form above, but titled with the sender's name, given a caller-chosen id and no
     * sound.
     */
    private void createNotification(@NonNull Context context, String pushMessage, String userName, int notificationId) {
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(userName)
                .setContentText(pushMessage)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, SplashActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        mNotificationBuilder.setContentIntent(resultPendingIntent);


        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mNotificationBuilder.build());
    }

    @Override
    protected void onRegistered(@NonNull Context context, final String regId) {

        // The token is saved under "token", the same key as AppUtil.GCM_TOKEN.
        new SharedPreferenceUtil(context,null).setString("token",regId);

        Log.i("push key    :   ", regId);

        // Registration runs on the intent service's worker thread, so the subscription is posted
        // to the UI thread; this needs BaseActivity.getInstance() to return an activity.
        BaseActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AashiquiApplication) getApplication()).subscribeToPushNotifications(regId);
            }
        });
    }
    @Override
    protected void onUnregistered(Context ctx, String sRegId) {

    }
}
