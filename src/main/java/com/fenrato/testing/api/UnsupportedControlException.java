package com.fenrato.testing.api;

import com.fenrato.testing.api.query.Query;

/**
 * The view a query found cannot be automated the way the caller asked, for example a query given
 * to a WebView wrapper that finds no WebView.
 */
public class UnsupportedControlException extends Exception {
	private final transient Query mQuery;

	/**
	 * @param message what was wrong with the view
	 * @param query the query that found it
	 */
	public UnsupportedControlException(String message, Query query) {
		super(message);
		mQuery = query;
	}
}
