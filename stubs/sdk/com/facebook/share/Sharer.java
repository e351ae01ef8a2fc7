// Stand-in for the Facebook SDK's Sharer: only its Result type, what a successful share hands to
// its callback.
package com.facebook.share;

/**
 * Shares content to Facebook.
 */
public interface Sharer {

    /**
     * A successful share.
     */
    class Result {

        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }
    }
}
