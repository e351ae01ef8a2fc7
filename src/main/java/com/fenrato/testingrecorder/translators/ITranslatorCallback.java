package com.fenrato.testingrecorder.translators;

import org.json.JSONObject;

/**
 * Receives the steps translators make from the user's gestures.
 */
public interface ITranslatorCallback {
	/**
	 * Called with {"cmd": command, "params": {...}} and the hash of the screen it happened on.
	 */
	void recordDescriptor(JSONObject descriptor, String navHash);
}
