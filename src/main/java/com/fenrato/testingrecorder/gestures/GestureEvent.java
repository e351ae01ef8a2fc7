package com.fenrato.testingrecorder.gestures;

import android.view.View;

/**
 * A finished touch gesture as the recorder saw it.
 */
public class GestureEvent {
	/** The view the gesture started on. */
	public View view;
	/** The most fingers down at once. */
	public int pointerCount;
	/** Milliseconds from the first finger down to the last finger up. */
	public long duration;
	/** The NavHashGenerator hash of the screen the gesture happened on. */
	public String navHash;
}
