/*
 * Reports whether a network connection is currently up, through ConnectivityManager's active
 * network; each getInstance call replaces the shared context that isOnline uses.
 */
package com.garrelix.aashiqui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus{

    private static NetworkStatus instance = null;
    private static Context mainContext;

    private NetworkStatus(Context context){
        mainContext = context;
    }

    public static NetworkStatus getInstance(Context context) {
        mainContext = context;
        if (instance == null) {
            instance = new NetworkStatus(mainContext);
        }
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline; a network that is
        // still connecting also counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
}
