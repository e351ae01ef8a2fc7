/*
 * Sends a multipart POST through Volley and hands the reply body to a listener as text. The
 * constructor stores the files, JSON text and headers, then builds the multipart entity once.
 * Volley later reads the entity's type and bytes through getBodyContentType and getBody. It
 * decodes the reply in parseNetworkResponse and passes the string to deliverResponse, which calls
 * the listener.
 */
package com.garrelix.aashiqui.webservices;

import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class MultiPartRequest extends Request<String> {

    /**
     * Static: each construction overwrites both names, and the constructor sets them just before
     * buildMultipartEntity reads them.
     */
    private static String STRING_PART_NAME;
    private static ArrayList FILE_PART_NAME;
    @NonNull
    private final MultipartEntity entity = new MultipartEntity();
    private final Response.Listener<String> mListener;
    private final ArrayList<File> mFilePart;
    private final String mStringPart;
    private final Map<String, String> mHeader;


    public MultiPartRequest(String url, ArrayList file, String stringPart, Map<String, String> header, Response.Listener<String> listener, Response.ErrorListener errorListener, String stringPartName, ArrayList filePartName) {
        super(Method.POST, url, errorListener);
        STRING_PART_NAME = stringPartName;
        FILE_PART_NAME = filePartName;
        mListener = listener;
        mFilePart = file;
        mStringPart = stringPart;
        mHeader = header;
        buildMultipartEntity();
    }


    private void buildMultipartEntity() {
        if (FILE_PART_NAME != null) {
            // The names list must have at least as many entries as there are files, with entry i
            // naming file i; with two files and one name, get(1) throws IndexOutOfBoundsException.
            for (int i = 0; i < mFilePart.size(); i++) {
                entity.addPart(
                        FILE_PART_NAME.get(i).toString(),
                        new FileBody(mFilePart.get(i)));
            }
        }
        // The JSON text is added after all files as one UTF-8 application/json part, and only when
        // a string part name was given.
        if (STRING_PART_NAME != null) {
            entity.addPart(STRING_PART_NAME, StringBody.create(
                    mStringPart, "application/json", Charset.forName("UTF-8")));
        }
    }

    @Override
    public String getBodyContentType() {
        // The type comes from the entity itself, so it carries the multipart boundary that getBody
        // writes between parts.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // On a write failure the exception is logged, and whatever bytes were already written
            // are still returned as the body.
            Crashlytics.logException(e);
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @NonNull
    @Override
    protected Response<String> parseNetworkResponse(@NonNull NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));

            return Response.success(jsonString,
                    getCacheEntry());
        } catch (Exception je) {
            // Any decoding failure reaches the success listener as the literal text "error parsing
            // response", not the error listener.
            Crashlytics.logException(je);
            return Response.success("error parsing response", getCacheEntry());
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default headers.
        return mHeader == null ? super.getHeaders() : mHeader;
    }


    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
