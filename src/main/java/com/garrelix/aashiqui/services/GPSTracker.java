package com.garrelix.aashiqui.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

/**
 * Reads the device's last known location from the GPS provider, or from the network provider when
 * GPS has none. The location is read once, when the tracker is created.
 */
public class GPSTracker {
    private final Activity mActivity;
    private boolean mCanGetLocation;
    @Nullable
    private Location mLocation;

    /**
     * @param activity the screen that asks for the location; the settings alert is shown on it
     */
    public GPSTracker(@NonNull Activity activity) {
        mActivity = activity;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            mCanGetLocation = isGPSEnabled || isNetworkEnabled;
            if (isGPSEnabled) {
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (mLocation == null && isNetworkEnabled) {
                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Location permission not granted.
            mCanGetLocation = false;
            Crashlytics.logException(e);
        }
    }

    /**
     * @return true when the GPS or the network provider is enabled
     */
    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    /**
     * @return the latitude of the last known location, or 0 when there is none
     */
    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    /**
     * @return the longitude of the last known location, or 0 when there is none
     */
    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    /**
     * Asks the user to turn location on, and opens the location settings when they agree.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mActivity)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
