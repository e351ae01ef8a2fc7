/*
 * Draws the most recent waveform capture as a chain of line segments, one segment between each
 * pair of neighbouring samples. updateVisualizer stores the capture and asks for a redraw. onDraw
 * then turns the stored bytes into coordinates in a reused float buffer and draws them with one
 * drawLines call. The two methods share mBytes, and onDraw draws nothing until a capture of at
 * least two samples has arrived.
 */
package com.garrelix.aashiqui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the audio being played, as lines between consecutive samples captured by
 * android.media.audiofx.Visualizer.
 */
public class VisualizerView extends View {
    /**
     * Latest capture, kept by reference. It stays null until the first updateVisualizer call.
     */
    @Nullable
    private byte[] mBytes;
    /**
     * Coordinate buffer, four floats per segment, kept between frames so that each redraw does not
     * allocate.
     */
    @Nullable
    private float[] mPoints;
    private final Paint mForePaint = new Paint();

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * Shows a new waveform capture: 8-bit unsigned samples, 128 being silence.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than two samples there is no pair to join, so nothing is drawn.
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // The buffer is only replaced when a larger capture arrives. A buffer left over from a
        // longer capture is reused as it is.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < mBytes.length - 1; i++) {
            // Samples are spread evenly across the width. For 3 samples on a 100 px wide view, x
            // takes the values 0, 50 and 100.
            mPoints[i * 4] = width * i / (float) (mBytes.length - 1);
            // Adding 128 and casting back to byte recentres the unsigned sample around 0. On a 200
            // px high view, 128 maps to y 100, 0 maps to y 0 and 255 maps to about y 199.
            mPoints[i * 4 + 1] = height / 2f + ((byte) (mBytes[i] + 128)) * (height / 2f) / 128;
            mPoints[i * 4 + 2] = width * (i + 1) / (float) (mBytes.length - 1);
            mPoints[i * 4 + 3] = height / 2f + ((byte) (mBytes[i + 1] + 128)) * (height / 2f) / 128;
        }
        // Only (n-1)*4 floats are drawn, so a larger buffer from an earlier capture contributes no
        // stale segments.
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
    }
}
