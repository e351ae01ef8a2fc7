// Stand-in for the Facebook SDK's FacebookException: the error handed to FacebookCallback.onError.
package com.facebook;

/**
 * A Facebook operation failed.
 */
public class FacebookException extends RuntimeException {

    /**
     * @param message what failed
     */
    public FacebookException(String message) {
        super(message);
    }
}
