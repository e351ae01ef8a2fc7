package com.fenrato.testing.api.query;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.api.ActivityWatcher;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds one view of the current activity: the child indexes from the window's root view down to
 * the view, and the view's class. Made by QueryBuilder.
 */
public class Query {
	private final DependencyProvider mDependencyProvider;
	private final int[] mPath;
	private final String mClassName;

	Query(DependencyProvider dependencyProvider, int[] path, String className) {
		mDependencyProvider = dependencyProvider;
		mPath = path;
		mClassName = className;
	}

	/**
	 * Returns the view at this query's path in the current activity's window, or null when there
	 * is no current activity, the path leads nowhere, or the view found is of another class.
	 */
	public View evaluateQuery() {
		Activity activity = mDependencyProvider.getSingleton(ActivityWatcher.class).getCurrentActivity();
		if (activity == null) {
			return null;
		}
		View view = activity.getWindow().getDecorView();
		for (int index : mPath) {
			if (!(view instanceof ViewGroup) || index >= ((ViewGroup) view).getChildCount()) {
				return null;
			}
			view = ((ViewGroup) view).getChildAt(index);
		}
		return view.getClass().getName().equals(mClassName) ? view : null;
	}

	/**
	 * Returns {"className": ..., "path": [child indexes]}, the form a recorded step keeps.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("className", mClassName);
		JSONArray path = new JSONArray();
		for (int index : mPath) {
			path.put(index);
		}
		json.put("path", path);
		return json;
	}

	@Override
	public String toString() {
		return mClassName + " at " + Arrays.toString(mPath);
	}
}
