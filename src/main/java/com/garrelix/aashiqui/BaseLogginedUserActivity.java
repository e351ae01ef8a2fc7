package com.garrelix.aashiqui;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.Chronometer;

/**
 * Base of the screens used while a user is logged in. Keeps the call-duration timer: started when
 * a call connects, stopped when its session closes, and shown on whichever Chronometer the call
 * screen hands over with setTimerView.
 */
public abstract class BaseLogginedUserActivity extends BaseActivity {
    @Nullable
    private Chronometer timerChronometer;
    private boolean isTimerStarted;
    private long timerBase;

    /**
     * Sets the view that shows the call duration, or null to detach it. A view attached while the
     * timer runs shows the time since the call connected.
     */
    public void setTimerView(@Nullable Chronometer chronometer) {
        timerChronometer = chronometer;
        if (timerChronometer != null && isTimerStarted) {
            timerChronometer.setBase(timerBase);
            timerChronometer.start();
        }
    }

    /**
     * Starts counting the call duration from now; does nothing while the timer already runs.
     */
    public void startTimer() {
        if (isTimerStarted) {
            return;
        }
        isTimerStarted = true;
        timerBase = SystemClock.elapsedRealtime();
        if (timerChronometer != null) {
            timerChronometer.setBase(timerBase);
            timerChronometer.start();
        }
    }

    /**
     * Stops the call-duration timer; the view keeps the last time shown.
     */
    public void stopTimer() {
        isTimerStarted = false;
        if (timerChronometer != null) {
            timerChronometer.stop();
        }
    }
}
