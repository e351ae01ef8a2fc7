// Stand-in for the Facebook SDK's ShareApi: a share succeeds when a user is signed in with the
// publish_actions permission and fails otherwise; the outcome reaches the callback on the main
// thread. Nothing is posted anywhere.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

/**
 * Shares content as the signed-in user, without a dialog.
 */
public final class ShareApi {

    private static final String PUBLISH_PERMISSION = "publish_actions";

    private ShareApi() {
    }

    /**
     * Shares the content as the signed-in user.
     *
     * @param callback told the outcome on the main thread
     */
    public static void share(SharePhotoContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onError(new FacebookException("No user is signed in to Facebook"));
                } else if (!token.getPermissions().contains(PUBLISH_PERMISSION)) {
                    callback.onError(new FacebookException("The " + PUBLISH_PERMISSION + " permission was not granted"));
                } else {
                    callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + UUID.randomUUID().toString().replace("-", "")));
                }
            }
        });
    }
}
