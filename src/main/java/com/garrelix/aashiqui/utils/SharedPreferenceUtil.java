package com.garrelix.aashiqui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Reads and writes the app's private preferences. With a null file name it uses the app's default
 * file, "com.garrelix.aashiqui", the one GCMIntentService reads "appRunning" from directly.
 */
public class SharedPreferenceUtil {
    private static final String DEFAULT_FILE_NAME = "com.garrelix.aashiqui";
    private final SharedPreferences mPreferences;

    /**
     * @param context  any context of the app
     * @param fileName preference file name, or null for the app's default file
     */
    public SharedPreferenceUtil(Context context, @Nullable String fileName) {
        mPreferences = context.getSharedPreferences(fileName == null ? DEFAULT_FILE_NAME : fileName,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or defaultValue when the key has none.
     */
    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * Stores a string; a null value removes the key.
     */
    public void setString(String key, @Nullable String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Stores a boolean.
     */
    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every value of this file.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
