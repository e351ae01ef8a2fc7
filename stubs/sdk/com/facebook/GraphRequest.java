// Stand-in for the Facebook SDK's GraphRequest: answers the "/me" path for the token's user from
// the profile fields the token carries (id, email, first_name, last_name, name, and picture as
// picture.data.url), the way Graph shapes them. Other paths answer an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A request to the Graph API.
 */
public class GraphRequest {

    /** Fields answered when the request names none, as Graph does. */
    private static final String DEFAULT_FIELDS = "id,name";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Makes a GET request for a Graph path.
     *
     * @param accessToken the token the request is made with
     * @param graphPath   the path, such as "/me"
     * @param callback    told the answer
     */
    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /**
     * Sets the request's parameters; "fields" is a comma-separated list of the fields wanted.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Runs the request; the callback gets the answer on the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(2500,
                    "An active access token must be used to query information about the current user."));
        }
        String path = graphPath == null ? "" : graphPath.trim();
        if (!path.equals("/me") && !path.equals("me")) {
            return new GraphResponse(null, new FacebookRequestError(803,
                    "Unknown path components: " + graphPath));
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = DEFAULT_FIELDS;
        }
        Map<String, String> profile = accessToken.getProfile();
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("name")) {
                    String name = joinName(profile.get("first_name"), profile.get("last_name"));
                    if (name != null) {
                        json.put("name", name);
                    }
                } else if (field.equals("picture")) {
                    String url = profile.get("picture");
                    if (url != null) {
                        json.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
                    }
                } else if (profile.containsKey(field)) {
                    json.put(field, profile.get(field));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.toString()));
        }
        return new GraphResponse(json, null);
    }

    private static String joinName(String first, String last) {
        if (first == null) {
            return last;
        }
        return last == null ? first : first + " " + last;
    }

    /**
     * Told the answer to a request.
     */
    public interface Callback {
        /**
         * Called with the answer.
         */
        void onCompleted(GraphResponse response);
    }
}
