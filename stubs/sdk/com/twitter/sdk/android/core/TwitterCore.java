// Stand-in for the Twitter kit's TwitterCore: the Fabric kit configured with a TwitterAuthConfig.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Core Twitter kit, started through Fabric.with.
 */
public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    /**
     * Creates the kit with the app's consumer key and secret.
     */
    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
