/*
 * Forwards every broadcast it receives to the activity that created it, through the message
 * notification interface, and ignores the intent's content.
 */
package com.garrelix.aashiqui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.garrelix.aashiqui.interfaces.IMessageNotificationListener;

public class MessageReceiver extends BroadcastReceiver {

    private final IMessageNotificationListener notification;

    public MessageReceiver(AppCompatActivity mainActivity) {
        // The cast throws ClassCastException at construction if the activity does not implement
        // IMessageNotificationListener.
        this.notification = (IMessageNotificationListener) mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notification.message();
    }
}
