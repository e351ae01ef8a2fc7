package com.garrelix.aashiqui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

/**
 * Runs an ffmpeg command off the main thread. The caller gets back the code it passed in when
 * ffmpeg succeeded, and -1 when the command failed.
 */
public class InvokeFilterAsyncTask extends AsyncTask<String, Integer, Integer> {

    //region Declarations
    private ProgressDialog progressDialog;
    private Context context;
    private String licenceLogPath;
    private FilteringStatus status;
    private String[] command;
    private int code;
    //endregion

    //region Constructor
    public InvokeFilterAsyncTask(Context context, String[] command, FilteringStatus status, int code) {

        this.context = context;
        // License and log files go in the external storage root; the trailing slash is part of the
        // path.
        this.licenceLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        this.status = status;
        this.command = command;
        this.code = code;
    }//endregion

    //region Events
    protected void onPreExecute() {

        // Runs on the main thread before doInBackground and needs the context to be an Activity.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded((Activity) context, licenceLogPath);
    }

    // automatically done on worker thread (separate from UI thread)
    protected Integer doInBackground(String... paths) {
        LoadJNI vk = new LoadJNI();
        try {
            // Each argument is passed as it is, so a path with spaces stays one argument.
            vk.run(command, licenceLogPath, context.getApplicationContext(), false);
        } catch (CommandValidationException e) {
            Crashlytics.logException(e);
            Log.i("exc",e.toString());
            return -1;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("exc",e.toString());
            return -1;
        }
        return code;
    }//endregion

    //region Filtering Response Interface
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A null status is allowed and skips the callback.
        if(status != null)
            status.onFilteringFinished(result);
    }//endregion

    public interface FilteringStatus{
        void onFilteringFinished(int code);
    }
}
