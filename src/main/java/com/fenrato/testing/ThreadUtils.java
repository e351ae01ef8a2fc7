package com.fenrato.testing;

import android.os.Looper;

/**
 * Facts about the calling thread.
 */
public class ThreadUtils {

	/**
	 * Returns true exactly when called on the thread of the main looper.
	 */
	public boolean executingOnUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
