/*
 * Shows a grid of profile photo thumbnails loaded by URL and reports taps to a listener. The
 * listener receives the whole photo list and the tapped index. The display options are replaced
 * after init() to cache in memory and on disk and to decode as RGB_565. New photos are merged in
 * by URL, so the same picture is not shown twice.
 */
package com.garrelix.aashiqui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.UserProfilePhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserProfilePhotoAdapter extends AppBaseAdapter {
    private final List<UserProfilePhotoModel> mUploadedPhotoUrlList;
    private final UserProfilePhotoAdapterListener mListener;

    public UserProfilePhotoAdapter(Activity mActivity,
                                   List<UserProfilePhotoModel> list,
                                   ImageLoader imageLoader,
                                   UserProfilePhotoAdapterListener listener) {
        mUploadedPhotoUrlList = list;
        mListener = listener;
        mContext = mActivity;
        init();
        // Assigned after init(), so these options replace whatever mOptions held after the base
        // setup. RGB_565 uses two bytes per pixel, half of ARGB_8888, and considerExifParams
        // applies the orientation stored in the file.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mUploadedPhotoUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the photo model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        ViewHolder mHolder;
        if (mView == null) {
            mView = inflater.inflate(R.layout.item_upload_photo_gallery_adapter, null);
            mHolder = new ViewHolder();
            mHolder.mThumbnail = (ImageView) mView.findViewById(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv);
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }

        // A final copy so the delayed Runnable can reach the holder.
        final ViewHolder holder = mHolder;
        // Starts the load 100 ms later on the current thread's Looper, capturing this row's holder
        // and position. new Handler() needs a Looper, which the UI thread calling getView has.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageLoader.displayImage(
                        mUploadedPhotoUrlList.get(position).photoUrl,
                        holder.mThumbnail, mOptions);
            }
        }, 100L);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full list so the listener can move through the photos starting at the
                // tapped index.
                mListener.tapImage(mUploadedPhotoUrlList, position);
            }
        });
        return mView;
    }

    /**
     * Adds each photo whose URL does not already appear, comparing without regard to case. A URL
     * repeated within photos is added only once, because the first copy is already listed when the
     * next is checked.
     */
    public void addFeed(@NonNull List<UserProfilePhotoModel> photos) {
        for (UserProfilePhotoModel photo : photos) {
            boolean alreadyListed = false;
            for (UserProfilePhotoModel photoModel : mUploadedPhotoUrlList) {
                if (photoModel.photoUrl.equalsIgnoreCase(photo.photoUrl)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                mUploadedPhotoUrlList.add(photo);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Implemented by the screen that opens a photo when one is tapped.
     */
    public interface UserProfilePhotoAdapterListener {
        void tapImage(List<UserProfilePhotoModel> photoUrl, int position);
    }
    private class ViewHolder {
        ImageView mThumbnail;
    }
}
