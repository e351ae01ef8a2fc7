// Stand-in for the Facebook SDK's FacebookAuthorizationException: a FacebookException for a
// failed authorization.
package com.facebook;

/**
 * Authorization with Facebook failed.
 */
public class FacebookAuthorizationException extends FacebookException {

    /**
     * @param message what failed
     */
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
