// Stand-in for the QuickBlox SDK's QBProgressCallback: upload progress in percent (0-100).
package com.quickblox.core;

public interface QBProgressCallback {

    /**
     * Called on the main thread as the stored copy of an upload grows.
     */
    void onProgressUpdate(int progress);
}
