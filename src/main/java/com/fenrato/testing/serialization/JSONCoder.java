package com.fenrato.testing.serialization;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.api.query.Query;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the fields a descriptor encodes into one JSON object.
 */
public class JSONCoder {
	private final JSONObject mObject = new JSONObject();

	/**
	 * @param dependencyProvider the recorder's provider; the values this coder encodes need
	 * nothing from it
	 */
	public JSONCoder(DependencyProvider dependencyProvider) {
	}

	/**
	 * Sets key to value, replacing an earlier value of key.
	 */
	public void encodeString(String key, String value) throws JSONException {
		mObject.put(key, value);
	}

	/**
	 * Puts the fields of the query's JSON form (see Query.toJSONObject) next to the other fields.
	 */
	public void encodeQuery(Query query) throws JSONException {
		JSONObject json = query.toJSONObject();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			mObject.put(key, json.get(key));
		}
	}

	/**
	 * Returns the object holding everything encoded so far.
	 */
	public JSONObject toJSONObject() {
		return mObject;
	}
}
