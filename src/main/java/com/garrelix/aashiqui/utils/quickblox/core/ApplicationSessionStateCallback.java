package com.garrelix.aashiqui.utils.quickblox.core;

/**
 * Hooks around the chat login that an activity redoes when it is restored after its process was
 * killed (BaseActivity implements both with empty defaults).
 */
public interface ApplicationSessionStateCallback {

    /**
     * Called before the chat login is attempted again.
     */
    void onStartSessionRecreation();

    /**
     * Called after each login attempt.
     *
     * @param success true when the chat login succeeded
     */
    void onFinishSessionRecreation(boolean success);
}
