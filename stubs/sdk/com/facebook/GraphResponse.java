// Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest, either a JSON
// object or an error.
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a Graph request.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /**
     * @return the answered object, or null when the request failed
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * @return why the request failed, or null when it succeeded
     */
    public FacebookRequestError getError() {
        return error;
    }
}
