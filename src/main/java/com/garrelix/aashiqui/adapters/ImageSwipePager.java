/*
 * Feeds a ViewPager. getCount sizes it from the list, and instantiateItem creates one ImageView
 * per position, adds it to the container and starts an asynchronous load of that photo's URL.
 * destroyItem removes the view when the pager drops the page. The ImageView doubles as the page's
 * key object, which is why isViewFromObject compares by identity.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrelix.aashiqui.models.UserProfilePhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Pager over profile photos: one full-size page per photo URL, loaded with the shared image
 * loader. It keeps the caller's list by reference; a null list shows no pages.
 */
public class ImageSwipePager extends PagerAdapter {
    private final Context mContext;
    @Nullable
    private final List<UserProfilePhotoModel> mPhotoList;
    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mOptions;

    public ImageSwipePager(Context context, @Nullable List<UserProfilePhotoModel> photoList) {
        mContext = context;
        mPhotoList = photoList;
        // The loader is a process-wide singleton, so it is initialised only when no other screen
        // has done it, keeping any existing configuration.
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // Options are built once and reused for every page. Memory and disk caching make
        // revisiting a page cheap, and RGB_565 halves bitmap memory.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only getCount returning zero keeps this line from running on a null list. A list changed
        // after construction needs notifyDataSetChanged.
        mImageLoader.displayImage(mPhotoList.get(position).photoUrl, imageView, mOptions);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
