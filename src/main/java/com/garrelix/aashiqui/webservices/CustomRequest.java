package com.garrelix.aashiqui.webservices;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request that sends a JSON text body with optional headers and delivers the raw response
 * body to the listener as a String.
 */
public class CustomRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    @Nullable
    private final Map<String, String> mHeaders;
    private final String mJsonBody;

    /**
     * @param method        the HTTP method, see Request.Method
     * @param url           the URL of the API
     * @param headers       header key value pairs, may be null
     * @param jsonBody      the JSON text sent as the body
     * @param listener      receives the response body
     * @param errorListener receives the error
     */
    public CustomRequest(int method, String url, @Nullable Map<String, String> headers, String jsonBody,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mHeaders = headers;
        mJsonBody = jsonBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Nullable
    @Override
    public byte[] getBody() throws AuthFailureError {
        return mJsonBody == null ? null : mJsonBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
