// Stand-in for Fabric's Kit: the common type of the kits (Crashlytics, TwitterCore, TweetComposer)
// handed to Fabric.with. It carries nothing of its own.
package io.fabric.sdk.android;

/**
 * A kit that Fabric.with starts.
 */
public abstract class Kit {
}
