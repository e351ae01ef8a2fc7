// Stand-in for the QuickBlox SDK's QBEntityCallback: the callback every request of the stand-in
// answers through. A request with a result calls onSuccess(result, params) once, a request without
// one calls onSuccess(), and a failed request calls onError with a non-empty list of messages.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public interface QBEntityCallback<T> {

    /**
     * Called once with the result of a request that has one.
     */
    void onSuccess(T result, Bundle params);

    /**
     * Called once when a request without a result succeeded.
     */
    void onSuccess();

    /**
     * Called once when a request failed; the list is never empty.
     */
    void onError(List<String> errors);
}
