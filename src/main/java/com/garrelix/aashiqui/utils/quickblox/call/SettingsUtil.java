package com.garrelix.aashiqui.utils.quickblox.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.R;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCConfig;

import java.util.List;

/**
 * Hands the call settings of xml/preferences to QBRTCConfig before a call is placed or answered.
 */
public class SettingsUtil {

    SettingsUtil() {
    }

    /**
     * Applies the answer time, disconnect time and dialing interval stored in the preferences
     * (in seconds; the defaults of xml/preferences when a value is missing or not a number). The
     * same settings hold for every call, whoever the opponents are.
     *
     * @param opponents the other people of the call
     * @param prefs     the default shared preferences, or null before HomeActivity set them up
     * @param context   used to read the preference keys and defaults
     */
    public static void setSettingsStrategy(@NonNull List<QBUser> opponents, @Nullable SharedPreferences prefs,
                                           @NonNull Context context) {
        QBRTCConfig.setAnswerTimeInterval(getSeconds(prefs, context,
                R.string.pref_answer_time_interval_key,
                R.string.pref_answer_time_interval_default_value));
        QBRTCConfig.setDisconnectTime((int) getSeconds(prefs, context,
                R.string.pref_disconnect_time_interval_key,
                R.string.pref_disconnect_time_interval_default_value));
        QBRTCConfig.setDialingTimeInterval(getSeconds(prefs, context,
                R.string.pref_dialing_time_interval_key,
                R.string.pref_dialing_time_interval_default_value));
    }

    /**
     * EditTextPreference keeps its value as text, so it is parsed here.
     */
    private static long getSeconds(@Nullable SharedPreferences prefs, @NonNull Context context,
                                   @StringRes int keyResource, @StringRes int defaultResource) {
        String defaultValue = context.getString(defaultResource);
        String value = prefs == null ? defaultValue
                : prefs.getString(context.getString(keyResource), defaultValue);
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            return Long.parseLong(defaultValue.trim());
        }
    }
}
