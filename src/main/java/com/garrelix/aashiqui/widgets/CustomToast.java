package com.garrelix.aashiqui.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.garrelix.aashiqui.R;

/**
 * Static helpers for short toasts. The constructor is package-private.
 */
public class CustomToast {

    CustomToast() {
    }


    /**
     * @param context The app context
     * @param str     The message to be shown
     */
    public static void show(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * @param context The app context
     */
    public static void showDummyMSG(@NonNull Context context) {
        // Placeholder message for features that are not available yet.
        Toast.makeText(context, context.getResources().getString(R.string.under_construction), Toast.LENGTH_SHORT).show();
    }

}
