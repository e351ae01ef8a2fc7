/*
 * Static helpers shared across the app: validation for emails, usernames, passwords and JSON
 * strings, reverse-geocoding the GPS position into readable text, measuring a view's screen
 * rectangle, building the file-transfer auth header, creating the storage root folder, and
 * formatting an age in minutes as relative text. The location path asks GPSTracker for
 * coordinates, then the Android Geocoder for at most one address, then joins selected address
 * lines. It also holds the folder and file name constants.
 */
package com.garrelix.aashiqui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.services.GPSTracker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppUtil implements IWebServicesUrl, IAppConstants {

    @NonNull
    public static final String DEFAULT = "";
    /**
     * Preference key for the push registration token; GCMIntentService.onRegistered writes the
     * same key.
     */
    public static final String GCM_TOKEN = "token";

    private static final String emailValidatorRegex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"; //Email validation regex
    /**
     * Allows letters, digits, underscore and dot only, with at least one character; a space or a
     * hyphen makes the name fail.
     */
    private static final String USERNAME_REGEX = "^[_A-Za-z0-9.]+$";
    private static final short MIN_PASSWORD_LENGTH = 6;

    @NonNull
    public static final String rootFolderName = "Aashiqui";    //Main root folder
    @NonNull
    public static final String bitmap_image = "Aashiquibitmap";
    @NonNull
    public static final String image = "AashiquiImage";
    @NonNull
    public static final String pathDivider = "/";
    @NonNull
    public static final String source_audio_path="source_audio"; //Download and upload original audios path
    @NonNull
    public static final String trim_audio_path ="trimmed_audio"; //Trimmed audios path
    @NonNull
    private static final String trimAudioFileName="aashiqui_audio.";
    @NonNull
    private static final String audioFolder="Audio";
    @NonNull
    public static final String QUICKBLOX_USER_PASSWORD = "YOUR_QUICKBLOX_USER_PASSWORD";
    public static String QUICKBLOX_USER_NAME;   //To be allotted to QuickBlox messaging module

    public static boolean isEmailValid( @NonNull String email) { //To verify email address
        //guaranteeing ^ matches only the beginning
        //guaranteeing $ matches only the end
        return email.matches(emailValidatorRegex);
    }

    public static boolean isUserNameValid(@NonNull String userName) { //To verify username
        //guaranteeing ^ matches only the beginning
        //guaranteeing $ matches only the end
        return userName.matches(USERNAME_REGEX);
    }

    /**
     * Asks for at most one address; getFromLocation throws IOException when the geocoder cannot be
     * reached, and the caller catches it.
     */
    private static List<Address> getLocation(Activity context, double lat, double lng) throws IOException {

        Geocoder geocoder;
        geocoder = new Geocoder(context, Locale.getDefault());

        // Call the synchronous getFromLocation() method by passing in the lat/long values.
        return geocoder.getFromLocation(lat, lng, 1);
    }

    /**
     * Returns the view's on-screen bounds in pixels, or null for a null view or when
     * getLocationOnScreen throws; for example, a 100x40 view at (10,200) gives left 10, top 200,
     * right 110 and bottom 240.
     */
    public static Rect locateView(@Nullable View v)
    {
        int[] loc_int = new int[2];
        Rect location = null;
        if (v != null) {
            try {
                v.getLocationOnScreen(loc_int);
            } catch (NullPointerException npe) {
                Crashlytics.logException(npe);
                return location;
            }

            location = new Rect();
            location.left = loc_int[0];
            location.top = loc_int[1];
            location.right = location.left + v.getWidth();
            location.bottom = location.top + v.getHeight();
        }
        return location;
    }

    /**
     * Always returns text: an address, or the location-not-found string when GPS is off, geocoding
     * throws or no address comes back; with GPS off, the settings prompt is also shown.
     */
    @NonNull
    public static String getLocation(@NonNull Activity activity){       //To fetch current location

        GPSTracker gps;
        double latitude, longitude;
        List <Address> addresses=null;


        gps = new GPSTracker(activity);

        // check if GPS enabled
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            try {
                addresses = getLocation(activity, latitude, longitude);

            } catch (IOException e) {
                Crashlytics.logException(e);
                Log.e(e.getMessage());
            }

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        String location;
        if(addresses != null && addresses.size() > 0) {
            // An address may have fewer lines (often only line 0); missing lines are left out.
            location = joinAddressLines(addresses.get(0).getAddressLine(0), addresses.get(0).getAddressLine(2));

            if(location.contains(activity.getResources().getString(R.string.unnamed))
                    && addresses.get(0).getAddressLine(1) != null)
                location = joinAddressLines(addresses.get(0).getAddressLine(1), addresses.get(0).getAddressLine(2));
        }
        else
            location = activity.getResources().getString(R.string.location_not_found);

        return location;
    }

    /**
     * Joins two address lines with ", ", leaving out a missing (null) one.
     */
    @NonNull
    private static String joinAddressLines(@Nullable String first, @Nullable String second) {
        // For example, ("Main St", null) gives "Main St", and (null, null) gives "".
        if (first == null || second == null)
            return first != null ? first : (second != null ? second : "");
        return first + ", " + second;
    }

    @NonNull
    public static HashMap<String, String> getFileHeader(String userAuthToken) {  //Default header for uploading and downloading file from api
        HashMap<String, String> header = new HashMap<>();
        // The token is sent as the "AUTHTOKEN" header.
        header.put("AUTHTOKEN", userAuthToken);
        return header;
    }

    public static void createAppRootFolder(String externalStorageDirectory, @NonNull String rootFolderName){
        File myDirectory = new File(externalStorageDirectory, rootFolderName);
        // mkdirs also creates any missing parent directories.
        if (!myDirectory.exists())
            myDirectory.mkdirs();
    }

    public static boolean isStringWithValue(@Nullable String item) { //To validate any string which is sent to or received as json
        // Rejects null, "" and the text "null" in any letter case; "  " passes, unlike in
        // isValidString.
        return item != null && !item.equalsIgnoreCase("null") && !item.equalsIgnoreCase("");
    }

    public static boolean isValidString(@Nullable String textString) { //To validate any string data provided by user
        // Text that is blank after trimming is invalid, so "  " fails.
        return textString != null && !textString.trim().equals("");
    }

    public static boolean isValidPassword(@NonNull String textString) { //To validate password with at least 6 characters
        // The length counts the untrimmed text, so " abc  " (6 characters) passes.
        return AppUtil.isValidString(textString) && textString.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Picks the largest nonzero unit: years of 525600 minutes, then days, then hours, then
     * minutes, with singular text for a count of 1.
     */
    public static String getFeedsTime(@NonNull Context mainContext, long minutesCount){   //To get relative time text for a feed

        long dayCount, hoursCount, yearCount;
        String time;
        yearCount=minutesCount/525600L;
        dayCount = (minutesCount % (525600L)) / 1440L;
        // hoursCount is counted across the leftover year, but it is reached only when dayCount is
        // 0, so it is then below 24; for example, 3000 minutes gives 0 years and 2 days, so the
        // text is "2" plus the days-ago string.
        hoursCount = (minutesCount % (525600L)) / 60L;

        if( yearCount == 1 )
            time = yearCount + mainContext.getResources().getString(R.string.space) +  mainContext.getResources().getString(R.string.year_ago);
        else if( yearCount > 1 )
            time = yearCount + mainContext.getResources().getString(R.string.space) +  mainContext.getResources().getString(R.string.years_ago);
        else {
            if (dayCount == 1)
                time = dayCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.day_ago);
            else if (dayCount > 1)
                time = dayCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.days_ago);
            else {
                if (hoursCount == 1)
                    time = hoursCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.hour_ago);
                else if (hoursCount > 1)
                    time = hoursCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.hours_ago);
                else {
                    // Under an hour, the raw minute count is shown; 0 or any negative count gives
                    // the just-now text.
                    if (minutesCount == 1)
                        time = minutesCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.min_ago);
                    else if (minutesCount > 1)
                        time = minutesCount + mainContext.getResources().getString(R.string.space) + mainContext.getResources().getString(R.string.mins_ago);
                    else
                        time = mainContext.getResources().getString(R.string.just_now);
                }
            }
        }

        return time;
    }

}
