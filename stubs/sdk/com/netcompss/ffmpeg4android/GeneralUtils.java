// Stand-in for ffmpeg4android's GeneralUtils: copies the library's licence file from the app's
// assets to the work folder when the app ships one. It makes no licence key of its own.
package com.netcompss.ffmpeg4android;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers around the ffmpeg work folder.
 */
public class GeneralUtils {

    private static final String TAG = "ffmpeg4android";

    /** Name of the licence file, both in the app's assets and in the work folder. */
    private static final String LICENSE_FILE_NAME = "ffmpeglicense.lic";

    /**
     * Copies the licence file from the app's assets into workFolder, unless the app ships none or
     * the folder already has one.
     *
     * @param workFolder the work folder path, ending with a slash
     */
    public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
        File target = new File(workFolder, LICENSE_FILE_NAME);
        if (target.exists()) {
            return;
        }
        InputStream in;
        try {
            in = activity.getAssets().open(LICENSE_FILE_NAME);
        } catch (IOException noLicenseShipped) {
            return;
        }
        try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not copy the licence file to " + target, e);
        }
    }
}
