package com.garrelix.aashiqui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrelix.aashiqui.R;

/**
 * Full-screen dialog that shows only a centered spinner; every title, message and indeterminate
 * argument is ignored.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(@NonNull Context context) {
        super(context, R.style.customDialog);
    }

    /**
     * The method used to call the custom Progress bar
     *
     * @param context The app context
     * @param title   Ignored.
     * @param message Ignored.
     * @return Returns a dialog box
     */
    @NonNull
    public static CustomProgressDialog show(@NonNull Context context, CharSequence title, CharSequence message) {
        // Produces a dialog that cannot be dismissed with BACK.
        return show(context, title, message, false);
    }


    /**
     * Shows an indeterminate progress dialog in the specified
     * context. The progress dialog is modal and will ignore the BACK key.
     *
     * @param context       The context used to create the dialog.
     * @param title         Ignored.
     * @param message       Ignored
     * @param indeterminate Ignored.
     * @return The progress dialog shown.
     */
    @NonNull
    private static CustomProgressDialog show(@NonNull Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate) {
        // Always passes cancelable=false and no cancel listener.
        return show(context, false, null);
    }

    /* non-private methods */

    /**
     * Shows an indeterminate progress dialog in the specified
     * context. The progress dialog's behavior with regard to the BACK key is specified by the
     * cancelable parameter.
     *
     * @param context       The context used to create the dialog.
     * @param title         Ignored.
     * @param message       Ignored.
     * @param indeterminate Ignored.
     * @param cancelable    Whether the dialog can be canceled.
     * @return The progress dialog shown.
     */
    @NonNull
    public static CustomProgressDialog show(@NonNull Context context, CharSequence title, CharSequence message,
                                            boolean indeterminate, boolean cancelable) {
        return show(context, cancelable, null);
    }

    /**
     * Shows an indeterminate progress dialog in the specified
     * context. The progress dialog's behavior with regard to the BACK key is specified by the
     * cancelable parameter.
     *
     * @param context       The context used to create the dialog.
     * @param title         Ignored.
     * @param message       Ignored.
     * @param indeterminate Ignored.
     * @param cancelable    Whether the dialog can be canceled.
     * @param isDark        Ignored.
     * @return The progress dialog shown.
     */
    @NonNull
    public static CustomProgressDialog show(@NonNull Context context, CharSequence title, CharSequence message,
                                            boolean indeterminate, boolean cancelable, boolean isDark) {
        return show(context, cancelable, null);
    }

    /**
     * All public overloads end here, and each passes a null cancel listener. The context must be
     * able to host a window, such as an Activity.
     */
    @NonNull
    private static CustomProgressDialog show(@NonNull Context context, boolean cancelable,
                                             DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);


        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Sized to the display in pixels so the centered spinner sits in the middle of the screen.
        // These params replace the ones set on the layout above.
        dialog.addContentView(ll, new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));

        // The dialog is shown before the spinner is added; the bar appears inside the layout that
        // is already showing.
        dialog.show();

        ProgressBar progressBar = new ProgressBar(context);

        ll.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent background leaves only the spinner visible over the dimmed content.
        ll.setBackgroundColor(Color.TRANSPARENT);
        return dialog;
    }

}
