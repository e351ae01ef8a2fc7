package com.garrelix.aashiqui.utils.quickblox.call;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.crashlytics.android.Crashlytics;

/**
 * Plays one raw sound resource for the call screens: the dialling tone of an outgoing call and
 * the ring of an incoming one. Each play starts the sound again from the beginning.
 */
public class RingtonePlayer {

    @NonNull
    private final Context context;
    private final int resource;
    @Nullable
    private MediaPlayer mediaPlayer;

    /**
     * @param context  any context; its application context is kept
     * @param resource the raw resource to play, such as R.raw.beep
     */
    public RingtonePlayer(@NonNull Context context, @RawRes int resource) {
        this.context = context.getApplicationContext();
        this.resource = resource;
    }

    /**
     * Starts the sound, stopping any sound this player was playing first. When the resource
     * cannot be opened nothing plays.
     *
     * @param looping true to repeat the sound until stop is called
     */
    public synchronized void play(boolean looping) {
        stop();
        mediaPlayer = MediaPlayer.create(context, resource);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
    }

    /**
     * Stops and releases the sound. Does nothing when nothing plays, so it may be called any
     * number of times.
     */
    public synchronized void stop() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
