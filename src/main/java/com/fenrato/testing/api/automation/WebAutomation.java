package com.fenrato.testing.api.automation;

import com.fenrato.testing.api.JavascriptException;
import com.fenrato.testing.api.UnsupportedControlException;

/**
 * Automation of web content shown in the app.
 */
public interface WebAutomation {

	/**
	 * Wraps one view that shows web content.
	 */
	interface WebViewWrapper {
		/**
		 * Evaluates toEval in the wrapped view and returns its result as a string.
		 */
		String evaluateJavascript(String toEval) throws JavascriptException, UnsupportedControlException;
	}
}
