package com.fenrato.testing.api;

/**
 * A script evaluated in a WebView threw; the message is the browser's text of the error.
 */
public class JavascriptException extends Exception {

	private JavascriptException(String message) {
		super(message);
	}

	/**
	 * Creates the exception for the browser's error text, which may be null when the browser sent
	 * none.
	 */
	public static JavascriptException createWithMessage(String message) {
		return new JavascriptException(message);
	}
}
