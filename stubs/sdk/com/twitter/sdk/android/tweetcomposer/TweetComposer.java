// Stand-in for the Twitter kit's TweetComposer: a Fabric kit whose Builder shows the text for a
// tweet by starting an ACTION_SEND share intent carrying that text.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.fabric.sdk.android.Kit;

/**
 * Tweet composer kit, started through Fabric.with.
 */
public class TweetComposer extends Kit {

    /**
     * Builds and shows a tweet.
     */
    public static class Builder {

        private final Context context;
        private String text;

        /**
         * @param context the context the share screen is started from
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the tweet text.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Starts a plain-text ACTION_SEND intent with the tweet text.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
