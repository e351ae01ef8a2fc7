/*
 * Turns broadcasts into popups on a BaseActivity: the intent's "message" extra is shown either as
 * a popup that dismisses itself or as a plain one, chosen by the "dismiss" flag.
 */
package com.garrelix.aashiqui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.garrelix.aashiqui.BaseActivity;

public class NotificationReceiver extends BroadcastReceiver {

    private final BaseActivity baseActivity;   //Activity that shows the popups

    public NotificationReceiver(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        // A missing "dismiss" extra counts as false, so the plain popup is the default;
        // GCMIntentService sets the flag to true only for chat messages.
        if(intent.getBooleanExtra("dismiss",false))
            baseActivity.showAutomaticDismissPopup(intent.getStringExtra("message"));
        else baseActivity.showPopup(intent.getStringExtra("message"));
    }
}
