// Stand-in for the Twitter kit's TwitterAuthConfig: holds the consumer key and secret given to
// TwitterCore.
package com.twitter.sdk.android.core;

/**
 * The app's Twitter consumer key and secret.
 */
public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Keeps the consumer key and secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
