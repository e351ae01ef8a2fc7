package com.fenrato.testing.api;

import android.app.Activity;

/**
 * Names the screen a recorded step belongs to, so that a replay can check it is on the same one.
 */
public class NavHashGenerator {

	/**
	 * Returns a hash of the activity's class name as 8 hex digits, the same for every instance of
	 * one activity class, or null for a null activity.
	 */
	public String generate(Activity activity) {
		if (activity == null) {
			return null;
		}
		return String.format("%08x", activity.getClass().getName().hashCode());
	}
}
