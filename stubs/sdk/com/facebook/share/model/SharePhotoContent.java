// Stand-in for the Facebook SDK's SharePhotoContent: the photos of a share, made by its Builder.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photos to share.
 */
public final class SharePhotoContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    /**
     * Builds a SharePhotoContent.
     */
    public static final class Builder {

        private final List<SharePhoto> photos = new ArrayList<>();

        /**
         * Adds a photo; null is skipped.
         */
        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        /**
         * @return the content
         */
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
