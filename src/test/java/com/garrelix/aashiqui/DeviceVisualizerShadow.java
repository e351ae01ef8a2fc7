package com.garrelix.aashiqui;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's Visualizer limits, which Robolectric's shadow leaves unanswered (null and 0): the
 * capture sizes and rate a visualizer may use. Registered in robolectric.properties.
 */
@Implements(Visualizer.class)
public class DeviceVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
