package com.garrelix.aashiqui.controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkStatus is used to check whether
 * mobile have an Internet connection or not
 */
public class NetworkStatus {

    /**
     * A single shared instance is kept for the process and is created on the first call only.
     */
    private static NetworkStatus instance;
    private static Context mainContext;

    private NetworkStatus (Context aContext)
    {
        mainContext = aContext;
    }

    public static NetworkStatus getInstance (Context aContext)
    {
        // The context is replaced on every call, so isOnline uses the context from the most recent
        // call.
        mainContext = aContext;
        if (instance == null)
        {
            instance = new NetworkStatus(mainContext);
        }
        return instance;
    }

    /**
     * This will return a boolean value if mobile have an Internet connection.
     *
     * @return boolean
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) mainContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        // This returns false when no network is active, or when one exists but is not yet
        // connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
