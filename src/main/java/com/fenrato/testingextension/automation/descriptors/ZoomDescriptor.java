package com.fenrato.testingextension.automation.descriptors;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.api.query.Query;
import com.fenrato.testing.serialization.JSONCoder;
import com.fenrato.testingextension.HandlesCommand;
import com.fenrato.testingextension.automation.Descriptor;

import org.json.JSONException;

/**
 * A tap on a ZoomControls: the query of the controls and the direction, "in" or "out".
 */
@HandlesCommand("zoom")
public class ZoomDescriptor implements Descriptor {
	private Query mQuery;
	private String mDirection;

	/**
	 * @param dependencyProvider the recorder's provider; a zoom step needs nothing from it
	 */
	public ZoomDescriptor(DependencyProvider dependencyProvider) {
	}

	/**
	 * Sets the query of the ZoomControls, encoded in JSON form.
	 */
	public void setJsonQuery(Query query) {
		mQuery = query;
	}

	/**
	 * Records a tap on the zoom-in button.
	 */
	public void setZoomIn() {
		mDirection = "in";
	}

	/**
	 * Records a tap on the zoom-out button.
	 */
	public void setZoomOut() {
		mDirection = "out";
	}

	/**
	 * Writes the query's fields and "direction".
	 */
	@Override
	public void encodeWithJsonCoder(JSONCoder coder) throws JSONException {
		coder.encodeQuery(mQuery);
		coder.encodeString("direction", mDirection);
	}
}
