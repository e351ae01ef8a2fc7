package com.garrelix.aashiqui.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.AashiquiApplication;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.utils.NetworkStatus;
import com.quickblox.core.QBEntityCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * getInstance lazily creates one shared instance, but the public constructor still allows separate
 * instances.
 */
public class WebResponse {

    /**
     * 100000 ms, so each request waits up to 100 seconds and is never retried.
     */
    private final int API_RESPONSE_TIME = 100000;
    private static WebResponse instance = null;

    public WebResponse() {
    }

    public static WebResponse getInstance() {
        if (instance == null) {
            instance = new WebResponse();
        }
        return instance;
    }

    /**
     * Downloads the image at the given URL into the app's temp folder and reports the result
     * through the callback.
     *
     * @param imageURL         The URL of the image
     * @param fileName         The name of the file to write
     * @param qbEntityCallback Receives a bundle with the "bool" result
     * @param context          The app context
     * @throws IOException
     */
    public static void saveImageToFile(final String imageURL, final String fileName, @NonNull final QBEntityCallback qbEntityCallback, @NonNull final Context context) throws IOException {
        // The task reads the URL and file name from this captured array, not from the params
        // passed to doInBackground.
        final String[] values = {imageURL, fileName};

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @NonNull
            @Override
            protected Boolean doInBackground(String[] params) {

                final String imageURL1 = values[0];
                final String fileName1 = values[1];

                int count;

                byte data[] = new byte[2048];

                // The target is <external storage>/Android/data/<package>/temp/<fileName>. The
                // mkdirs result is not checked; if the folder is missing, opening the output
                // stream fails and the task returns false.
                File sdcard = Environment.getExternalStorageDirectory();

                File folder = new File(sdcard.getAbsolutePath() +
                        "/Android/data/" +
                        context.getApplicationContext().getPackageName() + "/temp/");

                folder.mkdirs();

                File imageFile = new File(folder, fileName1);

                URL url;
                // Every failure below is logged and turns into a false result rather than an
                // exception.
                try {
                    url = new URL(imageURL1);
                } catch (MalformedURLException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    return false;
                }
                InputStream input;
                try {
                    input = url.openStream();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    return false;
                }

                OutputStream output;
                try {
                    output = new FileOutputStream(imageFile);
                } catch (FileNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    return false;
                }
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    input.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    return false;
                }
                return true;
            }

            // Runs on the main thread. The callback always receives onSuccess with a null first
            // argument; the real outcome is the "bool" entry in the bundle.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Bundle bundle = new Bundle();
                bundle.putBoolean("bool", aBoolean);
                qbEntityCallback.onSuccess(null, bundle);
            }
        };
        task.execute(values);
    }


    /**
     * The method used to post Extra files to the server.
     *
     * @param apiUrl        The URL of the API
     * @param file          Array List file to be passed
     * @param object        The JSON Object that contains the key and value pair
     * @param headerDetails Header details key value pair
     * @param stringPart    String Part Name
     * @param filePartName  FilePart Name
     * @param context       The app context
     * @param CurrentAPI    The current API for success/Failure Response
     */
    public void postJsonWithExtraFileOnServer(String apiUrl, ArrayList file, @NonNull JSONObject object, HashMap<String, String> headerDetails, String stringPart, ArrayList filePartName, @NonNull final Context context, final String CurrentAPI) {


        // The context must implement ServerResponse, or this cast throws ClassCastException. Each
        // call keeps its own listener, so a response goes back to the context that posted it.
        final ServerResponse listener = (ServerResponse) context;

        RequestQueue queue = AashiquiApplication.getQueue(context);
        MultiPartRequest jsObjRequest = new MultiPartRequest(apiUrl, file, object.toString(), headerDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onServerSuccessResponse(response, CurrentAPI);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("json ", "error   " + error.toString());
                // Offline the listener hears the internet error; any other failure is a server issue.
                if (!NetworkStatus.getInstance(context).isOnline())
                    listener.onServerFailedResponse(context.getResources().getString(R.string.internet_error));
                else
                    listener.onServerFailedResponse(context.getResources().getString(R.string.server_issue_try_again));
            }
        }, stringPart, filePartName);
        // Zero retries means one attempt, bounded by the 100-second timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(API_RESPONSE_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }


    /**
     * The method used to post multiple header values to the server.
     *
     * @param object        The JSON Object that contains the key and value pair
     * @param context       The app context
     * @param url           The URL of the API
     * @param headerDetails Header details key value pair
     * @param CurrentAPI    The current API for success/Failure Response
     */
    public void postJsonOnServerMultipleHeader(String object, @NonNull final Context context, String url, HashMap<String, String> headerDetails, final String CurrentAPI) {


        final ServerResponse listener = (ServerResponse) context;

        RequestQueue queue = AashiquiApplication.getQueue(context);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, headerDetails, object, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onServerSuccessResponse(response, CurrentAPI);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("json ", "error   " + error.toString());
                if (!NetworkStatus.getInstance(context).isOnline())
                    listener.onServerFailedResponse(context.getResources().getString(R.string.internet_error));
                else
                    listener.onServerFailedResponse(context.getResources().getString(R.string.server_issue_try_again));
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(API_RESPONSE_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }


    /**
     * The method used to post the data to the server.
     *
     * @param object      The JSON Object that contains the key and value pair
     * @param context     The app context
     * @param Url         The URL of the API
     * @param headerId    Header key
     * @param headerToken Header value
     * @param CurrentAPI  The current API for success/Failure Response
     */
    public void postJsonOnServer(String object, @NonNull final Context context, String Url, @Nullable String headerId, @Nullable String headerToken, final String CurrentAPI) {


        final ServerResponse listener = (ServerResponse) context;

        RequestQueue queue = AashiquiApplication.getQueue(context);
        // Headers are sent only when both key and value are non-null; otherwise null is handed to
        // CustomRequest.
        HashMap<String, String> headers = null;
        if (headerId != null && headerToken != null) {
            headers = new HashMap<>();
            headers.put(headerId, headerToken);
        }
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, Url, headers, object, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("json ", "success   " + response);
                listener.onServerSuccessResponse(response, CurrentAPI);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                Log.e("json ", "error   " + error.toString());
                if (!NetworkStatus.getInstance(context).isOnline())
                    listener.onServerFailedResponse(context.getResources().getString(R.string.internet_error));
                else
                    listener.onServerFailedResponse(context.getResources().getString(R.string.server_issue_try_again));
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(API_RESPONSE_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);

    }


    /**
     * The ServerResponse interface for server response
     */
    public interface ServerResponse {
        /**
         * ResponseType receives the CurrentAPI tag given to the post call, so one listener can
         * tell which request answered.
         */
        public void onServerSuccessResponse(String result, String ResponseType);

        public void onServerFailedResponse(String reason);
    }


}
