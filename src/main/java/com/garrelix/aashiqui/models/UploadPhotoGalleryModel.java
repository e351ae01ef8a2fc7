/*
 * Holds one selection flag, which is false until setIsSelected is called.
 */
package com.garrelix.aashiqui.models;

public class UploadPhotoGalleryModel {
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
