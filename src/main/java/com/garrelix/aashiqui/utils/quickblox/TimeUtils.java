package com.garrelix.aashiqui.utils.quickblox;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for the chat list and the message bubbles.
 */
public class TimeUtils {

    TimeUtils() {
    }

    /**
     * Turns a message's send time into a short readable text: the hour and minute ("14:05") for
     * a time on the current day, otherwise the day and month ("03 Mar"), with the year added
     * ("03 Mar 2015") when it is not the current year.
     *
     * @param millis the send time in milliseconds since the epoch
     * @return the text to show next to the message
     */
    @NonNull
    public static String formatSentTime(long millis) {
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();

        String pattern;
        if (sent.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "dd MMM yyyy";
        } else if (sent.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "dd MMM";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
