/*
 * Builds its single view in code: a black ImageView that scales the picture to fit without
 * cropping. The URL goes to the process-wide Universal Image Loader, which loads the image
 * asynchronously into that view.
 */
package com.garrelix.aashiqui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows a chat image full screen. The image URL comes in the "qbImageUrl" extra.
 */
public class FullScreenImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // init must run before displayImage, and this check leaves an existing configuration
        // untouched.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
        }
        // RGB_565 uses two bytes per pixel instead of four. EXIF orientation is applied so that
        // camera photos appear upright.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(getIntent().getStringExtra("qbImageUrl"), imageView, options);
    }
}
