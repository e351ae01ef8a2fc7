package com.fenrato.testing.api.query;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fenrato.testing.DependencyProvider;

import java.util.ArrayList;

/**
 * Makes queries for views on screen.
 */
public class QueryBuilder {
	private final DependencyProvider mDependencyProvider;

	QueryBuilder(DependencyProvider dependencyProvider) {
		mDependencyProvider = dependencyProvider;
	}

	/**
	 * Returns a query that finds view again through its position under the window's root view,
	 * as long as the layout above it keeps its shape.
	 */
	public Query buildQueryForView(View view) {
		ArrayList<Integer> reversed = new ArrayList<Integer>();
		View child = view;
		ViewParent parent = view.getParent();
		while (parent instanceof ViewGroup) {
			reversed.add(((ViewGroup) parent).indexOfChild(child));
			child = (View) parent;
			parent = parent.getParent();
		}
		int[] path = new int[reversed.size()];
		for (int i = 0; i < path.length; i++) {
			path[i] = reversed.get(path.length - 1 - i);
		}
		return new Query(mDependencyProvider, path, view.getClass().getName());
	}
}
