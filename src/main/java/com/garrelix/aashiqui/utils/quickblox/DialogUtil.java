package com.garrelix.aashiqui.utils.quickblox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.garrelix.aashiqui.widgets.CustomToast;

/**
 * Short messages for the call screens. Callers run these on the UI thread.
 */
public class DialogUtil {

    DialogUtil() {
    }

    /**
     * Shows the string resource as a short toast.
     *
     * @param context the context the toast is shown in
     * @param message a string resource id
     */
    public static void showToast(@NonNull Context context, @StringRes int message) {
        CustomToast.show(context, context.getString(message));
    }

    /**
     * Shows the text as a short toast.
     *
     * @param context the context the toast is shown in
     * @param message the text to show
     */
    public static void showToast(@NonNull Context context, String message) {
        CustomToast.show(context, message);
    }
}
