// Stand-in for the QuickBlox SDK's QBCallbackImpl: the older callback style, answered with one
// Result (for QBContent.getFile a QBFileResult). The default does nothing.
package com.quickblox.core;

import com.quickblox.core.result.Result;

public class QBCallbackImpl {

    /**
     * Called once with the outcome of the request; check Result.isSuccess().
     */
    public void onComplete(Result result) {
    }
}
