package com.fenrato.testing.api;

import android.app.Activity;
import android.util.Log;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Tells which of the app's activities is in front. It reads the activities the process's
 * ActivityThread holds, so it also sees activities started before this watcher was created.
 */
public class ActivityWatcher {
	private static final String TAG = "TSApi-ActivityWatcher";

	private final DependencyProvider mDependencyProvider;

	ActivityWatcher(DependencyProvider dependencyProvider) {
		mDependencyProvider = dependencyProvider;
	}

	/**
	 * Returns the resumed activity, or null when none is resumed (for example between one
	 * activity's pause and the next one's resume) or the activities cannot be read.
	 */
	public Activity getCurrentActivity() {
		ReflectionUtils reflectionUtils = mDependencyProvider.getSingleton(ReflectionUtils.class);
		try {
			Class<?> activityThreadClass = reflectionUtils.getClassWithName("android.app.ActivityThread");
			Object activityThread = reflectionUtils.getMethod(activityThreadClass, "currentActivityThread").invoke(null);
			if (activityThread == null) {
				return null;
			}
			Field f_mActivities = reflectionUtils.getDeclaredField(activityThreadClass, "mActivities");
			f_mActivities.setAccessible(true);
			Field f_mResumed = reflectionUtils.getDeclaredField(Activity.class, "mResumed");
			f_mResumed.setAccessible(true);
			// Copied first: the map belongs to the main thread and this may run on another one.
			Map<?, ?> records = (Map<?, ?>) f_mActivities.get(activityThread);
			for (Object record : new ArrayList<Object>(records.values())) {
				Field f_activity = reflectionUtils.getDeclaredField(record.getClass(), "activity");
				f_activity.setAccessible(true);
				Activity activity = (Activity) f_activity.get(record);
				if (activity != null && f_mResumed.getBoolean(activity)) {
					return activity;
				}
			}
		} catch (ReflectiveOperationException e) {
			Log.w(TAG, "Unable to read the app's activities", e);
		}
		return null;
	}
}
