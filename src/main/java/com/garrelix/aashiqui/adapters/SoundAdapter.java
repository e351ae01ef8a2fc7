/*
 * Lists the device's WAV and MP3 files from the shared MediaStore as rows and lets the user pick
 * one. The constructor runs the queries, builds audioList, and then builds mList, a selection flag
 * for each file at the same index. It tells the listener when nothing was found. Tapping a row
 * sends that file's path to the listener and leaves the tapped row as the only one shown as
 * selected. Every row reuses two icon bitmaps that are decoded once.
 */
package com.garrelix.aashiqui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IUpdatePhotoFragmentListener;
import com.garrelix.aashiqui.models.AudioModel;
import com.garrelix.aashiqui.models.UploadPhotoGalleryModel;
import com.garrelix.aashiqui.widgets.RoundedImageView;

import java.util.ArrayList;

public class SoundAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final Bitmap mSoundTagBitmap;
    private final Bitmap mUnTagSoundBitmap;
    /**
     * Parallel to audioList: entry i holds the selection state of audio file i, so both lists must
     * keep the same size and order.
     */
    private final ArrayList<UploadPhotoGalleryModel> mList;
    private final IUpdatePhotoFragmentListener tabViewListener;
    private ArrayList<AudioModel> audioList;

    public SoundAdapter(@NonNull Activity mActivity, IUpdatePhotoFragmentListener updateStatusFragment) {
        this.mActivity = mActivity;
        // Must run before createGridSelectionModel and the empty check, because both read
        // audioList, which this call creates.
        getAudioFiles(mActivity);
        mList = createGridSelectionModel(audioList);
        this.tabViewListener = updateStatusFragment;
        mSoundTagBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.tag);
        mUnTagSoundBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.un_tag);
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Lets the listener react when neither query returned a file.
        if(audioList.isEmpty()){
            tabViewListener.listEmpty();
        }
    }
    @NonNull
    private ArrayList<UploadPhotoGalleryModel> createGridSelectionModel(
            @NonNull ArrayList audioModels) {
        ArrayList<UploadPhotoGalleryModel> gridModelList = new ArrayList<>();
        for (int i = 0; i < audioModels.size(); i++) {
            gridModelList.add(new UploadPhotoGalleryModel());
        }
        return gridModelList;
    }

    private void getAudioFiles(@NonNull Activity mActivity) {
        audioList = new ArrayList<>();
        // The column order fixes the indices read in createAudioList: 1 is DATA and 2 is
        // DISPLAY_NAME.
        String[] audioProjection = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE
        };

        // Each query filters on an exact MIME type, looked up from the extension held in a string
        // resource. WAV files are therefore listed before MP3 files.
        Cursor cursor = mActivity.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection,
                        MediaStore.Audio.Media.MIME_TYPE + "=?", new String[] {
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                mActivity.getResources().getString(R.string.wav))
                        }, null);
        createAudioList(cursor);
        cursor = mActivity.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection,
                        MediaStore.Audio.Media.MIME_TYPE + "=?", new String[] {
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                mActivity.getResources().getString(R.string.mp3))
                        }, null);
        createAudioList(cursor);
    }

    /**
     * Walks every row from first to last and closes the cursor afterwards, so each cursor can be
     * passed here only once. An empty cursor is already after the last row, so it adds nothing.
     */
    private void createAudioList(@NonNull Cursor audioFilesCursor) {
        audioFilesCursor.moveToFirst();
        while (!audioFilesCursor.isAfterLast()) {
            // Column 1 (DATA) and column 2 (DISPLAY_NAME) are passed in that order to AudioModel.
            audioList.add(new AudioModel(audioFilesCursor.getString(1),
                    audioFilesCursor.getString(2)));
            audioFilesCursor.moveToNext();
        }
        audioFilesCursor.close();
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than an AudioModel.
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
            mView = mInflater.inflate(R.layout.item_tag_friend_adapter, null);
            mHolder = new ViewHolder();
            mHolder.soundName = (TextView) mView
                    .findViewById(R.id.item_friend_adapter_friend_name_tv);
            mHolder.soundBtn = (ImageView) mView
                    .findViewById(R.id.item_tag_friend_adapter_xml_update_status_friend_iv);
            RoundedImageView roundedImageView = (RoundedImageView) mView
                    .findViewById(R.id.item_friend_adapter_profile_pic_iv);
            // The same music icon and transparent paint suit every row, so they are set only when
            // a view is first inflated and not on reuse.
            roundedImageView
                    .createPaint(ContextCompat.getColor(mActivity, R.color.transparent));
            roundedImageView.setImageDrawable(
                    ContextCompat.getDrawable(mActivity, R.drawable.music_icon));
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }
        mView.setId(position);
        mHolder.soundName.setText(audioList.get(position).getName());
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View mView) {
                tabViewListener.tapFilePath(audioList.get(position).getUrl());

                // Every flag is cleared first, so the check below always sees the tapped row as
                // unselected and sets it. The result is that exactly one row is selected.
                for (UploadPhotoGalleryModel gridModel : mList) {
                    gridModel.setIsSelected(false);
                }
                if (mList.get(position).isSelected()) {
                    mList.get(position).setIsSelected(false);
                } else {
                    mList.get(position).setIsSelected(true);
                }
                // Redraws all rows so that the icon of the previously selected row switches back.
                notifyDataSetChanged();
            }
        });
        // Runs on every bind because recycled views keep whichever icon they showed last.
        if (mList.get(position).isSelected()) {
            mHolder.soundBtn.setImageBitmap(mSoundTagBitmap);
        } else {
            mHolder.soundBtn.setImageBitmap(mUnTagSoundBitmap);
        }
        return mView;
    }

    private class ViewHolder {
        TextView soundName;
        ImageView soundBtn;
    }
}
