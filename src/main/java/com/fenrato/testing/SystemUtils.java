package com.fenrato.testing;

import android.os.Build;

/**
 * Facts about the device the library runs on.
 */
public class SystemUtils {

	/**
	 * Returns the API level of the running system, for example 19 on Android 4.4.
	 */
	public int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}
}
