// Stand-in for the Facebook SDK's FacebookCallback: receives the outcome of a login or a share.
package com.facebook;

/**
 * Outcome of a Facebook operation; exactly one method is called.
 *
 * @param <RESULT> the result of a successful operation
 */
public interface FacebookCallback<RESULT> {

    /**
     * The operation succeeded.
     */
    void onSuccess(RESULT result);

    /**
     * The user cancelled the operation.
     */
    void onCancel();

    /**
     * The operation failed.
     */
    void onError(FacebookException error);
}
