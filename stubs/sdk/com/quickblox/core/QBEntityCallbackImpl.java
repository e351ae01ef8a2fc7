// Stand-in for the QuickBlox SDK's QBEntityCallbackImpl: a QBEntityCallback whose three methods do
// nothing, so subclasses override only what they need (and may call super).
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {

    /**
     * Does nothing.
     */
    @Override
    public void onSuccess(T result, Bundle params) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void onSuccess() {
    }

    /**
     * Does nothing.
     */
    @Override
    public void onError(List<String> errors) {
    }
}
