package com.fenrato.testingextension.automation;

import com.fenrato.testing.serialization.JSONCoder;

import org.json.JSONException;

/**
 * One recorded step's parameters. Implementations are annotated with HandlesCommand.
 */
public interface Descriptor {
	/**
	 * Writes the step's parameters into coder.
	 */
	void encodeWithJsonCoder(JSONCoder coder) throws JSONException;
}
