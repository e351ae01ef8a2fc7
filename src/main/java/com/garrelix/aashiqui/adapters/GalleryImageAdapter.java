/*
 * Shows a grid of the device's images or videos, read from MediaStore through one cursor opened in
 * the constructor and kept for the adapter's life. mList holds one selection flag per cursor row.
 * getView moves the cursor to the row's position to read the file path, loads a thumbnail, and
 * shows the highlight frame when that row's flag is set. A tap sends the file path to
 * IUpdatePhotoFragmentListener.tapFilePath and makes the tapped cell the single selected one.
 */
package com.garrelix.aashiqui.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IUpdatePhotoFragmentListener;
import com.garrelix.aashiqui.models.UploadPhotoGalleryModel;

import java.util.ArrayList;

public class GalleryImageAdapter extends AppBaseAdapter {
    private final IUpdatePhotoFragmentListener tabViewListener;
    private final ArrayList<UploadPhotoGalleryModel> mList;
    /**
     * Queried once and shared by all rows. getCount and getView move it by position, so every read
     * must come right after moveToPosition.
     */
    @Nullable
    private final Cursor mMediaCursor;

    /**
     * The last tapped cell view, kept so the next tap can hide its highlight directly.
     */
    private View mSelectedImage;
    private boolean mIsVideoAdapter;

    /**
     * The cursor is queried through the passed activity before mContext is set, and mList is then
     * sized from it. isVideo picks the video or the image collection.
     */
    public GalleryImageAdapter(@NonNull Activity mActivity, IUpdatePhotoFragmentListener mListener, boolean isVideo) {
        mMediaCursor = getGalleryImages(mActivity, isVideo);
        mList = createGridSelectionModel(mMediaCursor);
        tabViewListener = mListener;
        mContext = mActivity;
        mIsVideoAdapter = isVideo;
        init();
    }

    @NonNull
    private ArrayList<UploadPhotoGalleryModel> createGridSelectionModel(@NonNull Cursor mediaCursor) {
        ArrayList<UploadPhotoGalleryModel> gridModelList = new ArrayList<>();
        for (int i = 0; i < mediaCursor.getCount(); i++) {
            gridModelList.add(new UploadPhotoGalleryModel());
        }
        return gridModelList;
    }

    @Nullable
    private Cursor getGalleryImages(@NonNull Activity mActivity, boolean isVideo) {

        // Column constants from MediaStore.Video serve both queries. _ID and DATA name the same
        // columns in the image collection.
        String[] mProjection = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.SIZE};
        return mActivity.getContentResolver().query(
                isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, null);
    }

    @Override
    public int getCount() {
        return mMediaCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View mView, ViewGroup parent) {
        ViewHolder mHolder;
        if (mView == null) {
            mView = inflater.inflate(R.layout.item_upload_photo_gallery_adapter, null);
            mHolder = new ViewHolder();
            mHolder.mThumbnail = (ImageView) mView
                    .findViewById(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv);
            mHolder.mHighLightedView = (FrameLayout) mView.findViewById(R.id.item_upload_photo_gallery_adapter_fl);
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }

        mHolder.mThumbnail.setId(position);
        mHolder.mHighLightedView.setId(position);
        // The cursor is shared by all rows, so it is moved to this position before any column is
        // read.
        mMediaCursor.moveToPosition(position);
        if (mIsVideoAdapter) {
            // The video thumbnail is decoded from the file each time a row is bound. When decoding
            // returns null, the ImageView is left unchanged.
            @SuppressWarnings("deprecation")
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mMediaCursor.getString(mMediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                mHolder.mThumbnail.setImageBitmap(bitmap);
            }
        } else {
            // Image paths are prefixed with the device_root_path string resource before going to
            // the image loader.
            mImageLoader.displayImage(mContext.getResources().getString(R.string.device_root_path) + mMediaCursor.getString(mMediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)), mHolder.mThumbnail,
                    mOptions);
        }
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // Moved again because binds of other rows have repositioned the shared cursor
                // since this row was drawn.
                mMediaCursor.moveToPosition(position);

                if (mIsVideoAdapter) {
                    tabViewListener.tapFilePath(mMediaCursor.getString(mMediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                } else {
                    tabViewListener.tapFilePath(mMediaCursor.getString(mMediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                }
                // Hides the previous cell's highlight at once, before the redraw, through the
                // holder tagged on that view.
                if (mSelectedImage != null) {
                    ViewHolder mHolder = (ViewHolder) mSelectedImage.getTag();
                    mHolder.mHighLightedView.setVisibility(View.GONE);
                }
                mSelectedImage = mView;

                // Every flag is cleared first, so the check below always finds the tapped flag
                // false and sets it. After any tap exactly one cell is selected, and tapping the
                // same cell again keeps it selected.
                for (UploadPhotoGalleryModel gridModel : mList) {
                    gridModel.setIsSelected(false);
                }
                if (mList.get(position).isSelected()) {
                    mList.get(position).setIsSelected(false);
                } else {
                    mList.get(position).setIsSelected(true);
                }
                notifyDataSetChanged();
            }
        });

        // Runs on every bind, so a recycled cell shows the highlight only when its current
        // position is the selected one.
        if (mList.get(position).isSelected()) {
            mHolder.mHighLightedView.setVisibility(View.VISIBLE);
        } else {
            mHolder.mHighLightedView.setVisibility(View.GONE);
        }
        return mView;
    }

    private class ViewHolder {
        ImageView mThumbnail;
        FrameLayout mHighLightedView;
    }
}
