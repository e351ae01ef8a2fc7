/*
 * Base list adapter that prepares shared image-loading state for its subclasses. Subclasses set
 * mContext and then call init(), which obtains a layout inflater, initialises the Universal Image
 * Loader singleton and builds the display options they pass when loading pictures. The adapter
 * methods here describe an empty list, so a subclass overrides them to show real rows.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrelix.aashiqui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppBaseAdapter extends BaseAdapter {
    ImageLoader mImageLoader;
    DisplayImageOptions mOptions;
    LayoutInflater inflater;
    Context mContext;

    /**
     * Defaults describe an empty list with no views, so a subclass that does not override these
     * shows nothing.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * mContext must be set before this call, otherwise the first line throws a
     * NullPointerException.
     */
    void init() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
        mImageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is shown while loading, for an empty URL and after a
        // failed load; RGB_565 stores two bytes per pixel instead of four, and resetting the view
        // keeps a recycled row from briefly showing the previous image.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_pic)
                .showImageForEmptyUri(R.drawable.user_pic)
                .showImageOnFail(R.drawable.user_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

}
