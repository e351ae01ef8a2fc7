/*
 * Callback that hands over one picture both as a decoded Bitmap and as a File.
 */
package com.garrelix.aashiqui.interfaces;

import android.graphics.Bitmap;

import java.io.File;

public interface ICircleImage {

    void userPic(Bitmap bitmap, File mFile);
}
