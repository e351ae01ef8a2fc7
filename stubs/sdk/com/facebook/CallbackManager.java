// Stand-in for the Facebook SDK's CallbackManager: the object a login callback is registered with
// and the activity's results are forwarded to. This stand-in shows no login screen (LoginManager
// hands its result straight to the registered callback), so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results of Facebook screens.
 */
public interface CallbackManager {

    /**
     * Handles an activity result that belongs to a Facebook screen.
     *
     * @return whether the result was handled
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes CallbackManagers.
     */
    class Factory {

        /**
         * @return a new CallbackManager
         */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook screen is ever started, so no result is one of ours.
                    return false;
                }
            };
        }
    }
}
