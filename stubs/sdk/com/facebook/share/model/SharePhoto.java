// Stand-in for the Facebook SDK's SharePhoto: a photo with a caption, made by its Builder.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * A photo to share.
 */
public final class SharePhoto {

    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.caption = builder.caption;
    }

    /**
     * Builds a SharePhoto.
     */
    public static final class Builder {

        private Bitmap bitmap;
        private String caption;

        /**
         * Sets the photo's image.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Sets the photo's caption.
         */
        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        /**
         * @return the photo
         */
        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
