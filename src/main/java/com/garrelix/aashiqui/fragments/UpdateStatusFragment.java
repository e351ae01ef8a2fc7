/*
 * Builds a status post from typed text, one picture picked from a grid of bundled drawables,
 * optional friend tags and an optional sound clip, then sends it through AppController with the
 * user's location. The tab icons switch which panel is visible, and tapFilePath uses that
 * visibility to decide whether a tapped path is a drawable name or an audio file. A picked
 * drawable is saved as a JPEG file, and a chosen audio file is sent to AudioTrimActivity; the
 * trimmed result is previewed with a MediaPlayer and a waveform Visualizer. That player is
 * released in onPause and prepared again from trimmedPath in onResume or onActivityResult. Tagged
 * friends are kept in tap order and turned into display names and an id string when posting.
 */
package com.garrelix.aashiqui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.AudioTrimActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FriendListAdapter;
import com.garrelix.aashiqui.adapters.SoundAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IUpdatePhotoFragmentListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;
import com.garrelix.aashiqui.models.UploadPhotoGalleryModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.garrelix.aashiqui.widgets.VisualizerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The type Update photo status fragment.
 */
public class UpdateStatusFragment extends BaseFragment implements View.OnClickListener,
        IUpdatePhotoFragmentListener, IWebServicesUrl, IJsonAppTag {

    /**
     * onActivityResult matches this code to pick up the trimmed clip path.
     */
    private static final int AUDIO_TRIM_REQUEST_CODE = 111;
    private GridView mGalleryImageGridList;
    /**
     * Null when no clip is loaded; created by prepareMediaPlayer and released and nulled in
     * onPause and when the sound is removed.
     */
    @Nullable
    private MediaPlayer mediaPlayerInstance;
    private VisualizerView mVisualizerView;
    private FrameLayout flTopLayout;
    private EditText postMessage;
    /**
     * Set only by listEmpty and never cleared; audiosListCase uses it to show the no-audio message
     * instead of the music list.
     */
    private boolean isAudioListEmpty;
    /**
     * Set by the onPrepared callback after prepareAsync and cleared in onPause;
     * updateAudioViewStatus refuses to play until it is true.
     */
    private boolean isMediaPrepared;
    /**
     * Maps a friend list position to the tagged name; LinkedHashMap keeps tap order, so names and
     * ids come out in the order they were tagged. Null until the first tag.
     */
    private LinkedHashMap<Integer, String> tagFriendsList;
    private TextView tagFriendsName;
    private ImageView deleteAllTagFriendBtn;
    private ListView mFriendLV;
    private ListView mMusicLV;
    private FriendListAdapter mFriendListAdapter;
    private LinearLayout tagFriendsListLL;
    private ImageView captureImage;
    private ImageView galleryBtn;
    private ImageView friendListBtn;
    private ImageView musicListBtn;
    private ImageView ivStaticView;
    private TextView noResultTv;
    /**
     * Bound to the audio session of the current mediaPlayerInstance; a new one is made only when a
     * new player is created.
     */
    private Visualizer mVisualizer;
    /**
     * Last audio path chosen in the music list or returned by the trim screen; set to an empty
     * string when the sound is removed.
     */
    private String soundFilePath;
    /**
     * Path returned by the trim screen; this is the audio that is posted and re-prepared on
     * resume. Null means no clip is attached.
     */
    private String trimmedPath;

    @NonNull
    private static final String UPDATE_STATUS_KEY = "1";
    /**
     * JPEG written by saveBitmapOnSDCard; null until a grid picture is saved, and posting is
     * refused while it is null.
     */
    private File updateStatusImageFile;

    /**
     * Set just before updateStatus so that call reads the device location; updateStatus clears it,
     * so any later call without it uses an empty location.
     */
    private boolean firstTimeCheckGPSSetting;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_update_photo_n_status, container, false);
        // The host must be a HomeActivity, otherwise this cast throws; the tab bar hidden here is
        // shown again on back.
        homeActivity = ((HomeActivity) mActivity);
        homeActivity.hideTabBar();
        return mFragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the update_status item that onOptionsItemSelected handles.
        mActivity.getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onBackPressed() {
        // Restores the tab bar hidden in onCreateView before normal back handling.
        homeActivity.showTabBar();
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar has to exist before its back icon can be wired to the toolbar_back_iv case
        // in onClick.
        prepareToolBar(mActivity.getResources().getString(R.string.update_status), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        initialization();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful trim returns the new file under the "path" extra; a non-empty path is
        // prepared for preview, the sound frame is shown and the path becomes the current sound.
        if (requestCode == AUDIO_TRIM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            trimmedPath = data.getStringExtra("path");

            if (trimmedPath != null && !trimmedPath.equalsIgnoreCase("")) {
                prepareMediaPlayer(trimmedPath);
                flTopLayout.setVisibility(View.VISIBLE);
                soundFilePath = trimmedPath;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && trimmedPath != null) {
            prepareMediaPlayer(trimmedPath);
        }
    }

    /**
     * Finds the views, wires the click listeners and attaches the adapters; the SoundAdapter gets
     * this fragment as its listener.
     */
    private void initialization() {
        postMessage = (EditText) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_et);
        postMessage.setHint(mActivity.getResources().getString(R.string.add_status_here));

        setEditTextWatcher(postMessage);
        mFriendLV = (ListView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_friend_lv);

        mMusicLV = (ListView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status__music_lv);
        mGalleryImageGridList = (GridView) mFragmentView.findViewById(R.id
                .fragment_update_photo_n_status_gallery_image__gv);
        captureImage = (ImageView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_capture_image_iv);
        // The shared layout also has a profile photo tab, which this screen hides.
        mFragmentView.findViewById(R.id.fragment_user_profile_photo_tab_iv).setVisibility(View.GONE);

        galleryBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv);
        galleryBtn.setOnClickListener(this);
        friendListBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_friends_iv);
        friendListBtn.setOnClickListener(this);
        musicListBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_audio_iv);
        musicListBtn.setOnClickListener(this);
        tagFriendsListLL = (LinearLayout) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_tag_friend_ll);
        tagFriendsName = (TextView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_tag_friend_tv);
        noResultTv = (TextView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_no_result_tv);
        deleteAllTagFriendBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_tag_friend_delete_all_iv);
        deleteAllTagFriendBtn.setOnClickListener(this);

        // Grid of bundled status pictures; tapping one ends in tapFilePath.
        mGalleryImageGridList.setAdapter(new ImageAdapter(mActivity));
        mMusicLV.setAdapter(new SoundAdapter(mActivity, this));
        // The visualizer view, the static sound icon and flTopLayout form the clip preview;
        // visualizer visibility doubles as the playing state.
        mVisualizerView = (VisualizerView) mFragmentView.findViewById(R.id.item_feed_adapter_visualizer_view);
        flTopLayout = (FrameLayout) mFragmentView.findViewById(R.id.item_feed_adapter_sound_fl);
        flTopLayout.setOnClickListener(this);

        ivStaticView = (ImageView) mFragmentView.findViewById(R.id.item_feed_adapter_sound_iv);
        // Remove-sound button handled in onClick.
        mFragmentView.findViewById(R.id.fragment_update_photo_n_status_remove_sound_iv).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visualizer is released before the player because it is attached to that player's
        // audio session; mVisualizer is always set once a player exists, since
        // setupVisualizerFxAndUI runs right after the player is created. The sound view goes back
        // to its static, not prepared state until onResume prepares the clip again.
        if (mediaPlayerInstance != null) {
            mVisualizer.release();
            mediaPlayerInstance.release();
            mediaPlayerInstance = null;
            isMediaPrepared = false;
            mVisualizerView.setVisibility(View.GONE);
            ivStaticView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prepares the trimmed clip again after onPause released it; skipped when onActivityResult
        // has already created the player.
        if (mediaPlayerInstance == null && trimmedPath != null) {
            prepareMediaPlayer(trimmedPath);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Each case maps one clickable view to its action; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.item_feed_adapter_sound_fl:
                // Tapping the preview frame toggles between playing and paused.
                updateAudioViewStatus();
                break;

            case R.id.fragment_update_photo_n_status_remove_sound_iv:
                // Clearing both paths means the post carries no audio and onResume does not
                // prepare the clip again; the visualizer is released before its player, as in
                // onPause.
                flTopLayout.setVisibility(View.GONE);
                soundFilePath = "";
                trimmedPath = null;
                if (mediaPlayerInstance != null) {
                    mVisualizer.release();
                    mediaPlayerInstance.release();
                    mediaPlayerInstance = null;
                }
                break;

            case R.id.fragment_update_photo_n_status_tag_friend_delete_all_iv:
                // Removes every tag at once.
                clearTaggedFriendsCase();
                break;

            case R.id.fragment_update_photo_n_status_photo_gallery_tab_iv:
                // Switches to the picture grid panel.
                galleryGridCase();
                break;

            case R.id.fragment_update_photo_n_status_friends_iv:
                // Switches to the friend panel and requests the friend list.
                friendsListCase();
                break;

            case R.id.fragment_update_photo_n_status_audio_iv:
                // Switches to the music panel.
                audiosListCase();
                break;

            case R.id.toolbar_back_iv:
                // Keyboard and tab bar are restored before the fragment is popped.
                homeActivity.hideKeyBoard(mActivity);
                homeActivity.showTabBar();
                fragmentPushPopListener.popFragmentInFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when nothing was ever tagged, since the map is created only by the first tag;
     * otherwise clears names, adapter tags and hides the tag row.
     */
    private void clearTaggedFriendsCase() {
        if (tagFriendsList != null) {
            tagFriendsList.clear();
            tagFriendsName.setText("");
            mFriendListAdapter.unTagFriendFromAdapter();
            tagFriendsListLL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the music list or the no-audio message, depending on isAudioListEmpty, and
     * highlights only the sound icon.
     */
    private void audiosListCase() {
        mGalleryImageGridList.setVisibility(View.GONE);
        captureImage.setVisibility(View.GONE);
        mFriendLV.setVisibility(View.GONE);
        if (isAudioListEmpty) {
            noResultTv.setVisibility(View.VISIBLE);
            noResultTv.setText(mActivity.getResources().getString(R.string.no_audio_file_found));
            mMusicLV.setVisibility(View.GONE);
        } else {
            mMusicLV.setVisibility(View.VISIBLE);
            noResultTv.setVisibility(View.GONE);
        }
        galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.gallery_pic_inactive));
        friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tag_friend_inactive));
        musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.upload_sound));
    }

    /**
     * Shows the friend list and, when online, shows progress and requests page 1; the response
     * arrives through setFriendList. Offline, only the panel switch happens.
     */
    private void friendsListCase() {
        mGalleryImageGridList.setVisibility(View.GONE);
        captureImage.setVisibility(View.GONE);
        mFriendLV.setVisibility(View.VISIBLE);
        mMusicLV.setVisibility(View.GONE);
        noResultTv.setVisibility(View.GONE);
        galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.gallery_pic_inactive));
        friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tag_friend));
        musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.upload_sound_inactive));

        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getFriendList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), 1);
        }
    }

    /**
     * Shows the picture grid; while it is visible, tapFilePath treats taps as picture picks.
     */
    private void galleryGridCase() {
        mGalleryImageGridList.setVisibility(View.VISIBLE);
        captureImage.setVisibility(View.GONE);
        mFriendLV.setVisibility(View.GONE);
        mMusicLV.setVisibility(View.GONE);
        noResultTv.setVisibility(View.GONE);
        galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.gallery_pic));
        friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tag_friend_inactive));
        musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.upload_sound_inactive));
    }

    /**
     * Visualizer visibility is used as the play state: visible means playing, so a tap pauses and
     * shows the static icon; hidden means a tap enables the visualizer and starts or resumes
     * playback. Before onPrepared fires, only a toast is shown.
     */
    private void updateAudioViewStatus() {
        if (isMediaPrepared) {
            if (mVisualizerView.getVisibility() == View.VISIBLE) {
                mVisualizer.setEnabled(false);
                mVisualizerView.setVisibility(View.GONE);
                ivStaticView.setVisibility(View.VISIBLE);
                // Guards the pause call against a player that has already stopped playing.
                if (mediaPlayerInstance.isPlaying())
                    mediaPlayerInstance.pause();
            } else {
                mVisualizer.setEnabled(true);
                mVisualizerView.setVisibility(View.VISIBLE);
                ivStaticView.setVisibility(View.GONE);
                mediaPlayerInstance.start();
            }
        } else
            CustomToast.show(getActivity(), mActivity.getResources().getString(R.string.media_not_prepared_yet));
    }

    /**
     * The first response creates the adapter and later ones are appended to it; when the adapter
     * has no rows, a prompt to add friends replaces the list.
     */
    @Override
    public void setFriendList(@NonNull FriendsResponseModel friendList) {
        if (mFriendListAdapter == null) {
            mFriendListAdapter = new FriendListAdapter(mActivity, friendList.friendsList, this);
            mFriendLV.setAdapter(mFriendListAdapter);
        } else {
            mFriendListAdapter.addFeed(friendList.friendsList);
        }
        if (mFriendListAdapter.isEmpty()) {
            noResultTv.setVisibility(View.VISIBLE);
            noResultTv.setText(mActivity.getResources().getString(R.string.Please_add_friend_for_tag));
            mFriendLV.setVisibility(View.GONE);
        }
    }

    /**
     * A null name untags that position, any other name tags it; the display text is then rebuilt
     * from the map. Example: tag position 3 as "Ana", then position 1 as "Bo" gives "Ana, Bo";
     * untagging 3 leaves "Bo". Re-tagging a position already present keeps its original place in
     * the order.
     */
    @Override
    public void setTagFriendName(@Nullable String tagFriendName, int position) {
        tagFriendsListLL.setVisibility(View.VISIBLE);
        if (tagFriendsList == null)
            tagFriendsList = new LinkedHashMap<>();
        String tagFriends = "";
        if (tagFriendName == null) {
            tagFriendsList.remove(position);
        } else {
            tagFriendsList.put(position, tagFriendName);
        }
        Set<Integer> keys = tagFriendsList.keySet();
        Iterator itr = keys.iterator();
        while (itr.hasNext()) {

            // The first name is added without a separator, every later one after ", ".
            if (tagFriends.length() >= 1)
                tagFriends = tagFriends + ", " + tagFriendsList.get(itr.next());
            else
                tagFriends = tagFriends + tagFriendsList.get(itr.next());

        }
        tagFriendsName.setText(tagFriends);
    }

    @Override
    public void tabUser(FriendModel model) {
        // No needed any action
    }

    /**
     * With the grid visible the path is a drawable name, which is looked up, decoded and saved as
     * the post picture; otherwise it is an audio file path that goes to the trim check.
     */
    @Override
    public void tapFilePath(String path) {
        if (mGalleryImageGridList.getVisibility() == View.VISIBLE) {

            Resources resources = mActivity.getResources();
            final int resourceId = resources.getIdentifier(path, "drawable",
                    mActivity.getPackageName());
            // Decode the selected drawable into a bitmap using its resource id
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceId);

            // Each pick overwrites the same JPEG file.
            saveBitmapOnSDCard(bm);
        } else {
            soundFilePath = path;
            openAudioTrimScreen(soundFilePath);
        }
    }


    /**
     * A throwaway MediaPlayer reads the file's length, then is released. Clips longer than 20
     * seconds open the trim screen with their duration and path; shorter ones get only a toast and
     * are not attached. Example: 45000 ms gives 45 and opens the trim screen; 20999 ms gives 20
     * because of integer division, so only the toast appears.
     */
    private void openAudioTrimScreen(String originalFilePath) {
        MediaPlayer mp = new MediaPlayer();
        try {
            FileInputStream fs = new FileInputStream(originalFilePath);
            FileDescriptor fd = fs.getFD();
            mp.setDataSource(fd);
            mp.prepare();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int durationInSeconds = mp.getDuration() / 1000;
        mp.release();

        // When a preview player exists and is not playing while the visualizer is showing, the
        // visualizer is turned off and the static icon shown.
        if (mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying())
            if (mVisualizerView.getVisibility() == View.VISIBLE) {
                mVisualizer.setEnabled(false);
                mVisualizerView.setVisibility(View.GONE);
                ivStaticView.setVisibility(View.VISIBLE);
                if (mediaPlayerInstance.isPlaying())
                    mediaPlayerInstance.pause();
            }

        if (durationInSeconds > 20) {
            Intent audioTrimActivityIntent = new Intent(getActivity(), AudioTrimActivity.class);
            audioTrimActivityIntent.putExtra("duration", durationInSeconds);
            audioTrimActivityIntent.putExtra("path", originalFilePath);
            // Started from the host activity under AUDIO_TRIM_REQUEST_CODE.
            getActivity().startActivityForResult(audioTrimActivityIntent, AUDIO_TRIM_REQUEST_CODE);
        } else
            Toast.makeText(getActivity(), "Audio file is not greater than 20 seconds", Toast
                    .LENGTH_SHORT).show();
    }

    /**
     * Sets the flag that makes audiosListCase show the no-audio message.
     */
    @Override
    public void listEmpty() {
        isAudioListEmpty = true;
    }

    /**
     * Writes the picture into the external storage root as the app name plus ".jpg", JPEG quality
     * 50, through a 512-byte buffer. The buffered stream is flushed and closed before the file
     * stream, in finally.
     */
    private void saveBitmapOnSDCard(@NonNull Bitmap bm) {
        File sdcard = Environment.getExternalStorageDirectory( );
        updateStatusImageFile = new File(sdcard + "/", getResources().getString(R.string.app_name) + ".jpg");
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            // A file that cannot be opened lands in the FileNotFoundException branch below.
            out = new FileOutputStream(updateStatusImageFile);
            bos = new BufferedOutputStream(out, 512);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        } catch (FileNotFoundException ex) {
            // No image was written, so posting asks for a picture again.
            updateStatusImageFile = null;
            Crashlytics.logException(ex);
            ex.printStackTrace();
        } finally {
            try {
                // bos is set only after out was opened, so out is non-null whenever this block
                // runs.
                if (bos != null) {
                    bos.flush();
                    bos.close();
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the player through reset, which returns it to the idle state needed for a new data
     * source, and hides the visualizer; without a player, a new one and its visualizer are made.
     * prepareAsync returns at once, and isMediaPrepared turns true only in the onPrepared
     * callback.
     */
    private void prepareMediaPlayer(String path) {

        if (mediaPlayerInstance == null) {
            mediaPlayerInstance = new MediaPlayer();
            mediaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setupVisualizerFxAndUI();
        } else {
            mVisualizer.setEnabled(false);
            mVisualizerView.setVisibility(View.GONE);
            ivStaticView.setVisibility(View.VISIBLE);
            mediaPlayerInstance.reset();
        }


        try {
            mediaPlayerInstance.setDataSource(path);
            mediaPlayerInstance.prepareAsync();
        } catch (IOException e) {
            // Data source failures are passed to the host activity's onException.
            homeActivity.onException(e);
        }

        mediaPlayerInstance.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isMediaPrepared = true;
            }
        });

        // On completion the preview returns to the static icon; since a started MediaPlayer
        // replays from the start after completion, the next tap plays the clip again.
        mediaPlayerInstance.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVisualizer.setEnabled(false);
                mVisualizerView.setVisibility(View.GONE);
                ivStaticView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Attaches a Visualizer to the player's audio session at the largest capture size, requesting
     * waveform data only at half the maximum capture rate; each waveform buffer is drawn by the
     * VisualizerView. FFT capture is off, so onFftDataCapture is empty.
     */
    private void setupVisualizerFxAndUI() {
        mVisualizer = new Visualizer(mediaPlayerInstance.getAudioSessionId());
        // getCaptureSizeRange returns the minimum and maximum, and index 1 picks the maximum.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mVisualizerView.updateVisualizer(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * The update_status item is always reported as handled, even when offline or when checks fail;
     * other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean mIsHandled = true;
        switch (item.getItemId()) {
            case R.id.update_status:
                if (homeActivity.isInternetWorking()) {
                    // Posting needs both non-empty text and a picked image; updateStatusImageFile
                    // is set only by saveBitmapOnSDCard, and is null again when it could not write.
                    if (postMessage.getText().toString().isEmpty())
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.enter_text),
                                Toast.LENGTH_SHORT).show();
                    else if(updateStatusImageFile == null){
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.tab_image_from_gallery),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        progressBarListener.showProgressDialog();
                        // Makes updateStatus read the current location for this post.
                        firstTimeCheckGPSSetting = true;
                        homeActivity.hideKeyBoard(mActivity);
                        item.setEnabled(true);
                        updateStatus();
                    }
                }
                break;
            default:
                mIsHandled = super.onOptionsItemSelected(item);
                break;
        }
        return mIsHandled;
    }

    /**
     * A null location or the location-not-found text stops the post and only dismisses the
     * progress dialog. Otherwise the picture file, trimmed audio path (null when none), user id,
     * message and tag ids are sent; the message is trimmed and newlines become spaces, so "
     * hi\nthere " becomes "hi there".
     */
    private void updateStatus() {
        String location;
        if (firstTimeCheckGPSSetting) {
            firstTimeCheckGPSSetting = false;
            location = AppUtil.getLocation(mActivity);
        } else {
            location = "";
        }
        if (location != null && !location.equalsIgnoreCase(mActivity.getResources().getString(R.string
                .location_not_found)))
            AppController.getInstance(mActivity).updateStatusNPhoto(location, updateStatusImageFile, trimmedPath,
                    homeActivity.getLoggedInUserId(),
                    postMessage.getText().toString().trim().replace("\n", " "), UPDATE_STATUS_KEY, getTagFriendId(),
                    homeActivity.getUserAuthToken());
        else
            progressBarListener.progressBarDismiss();
    }

    /**
     * Joins the friend ids the adapter reports for each tagged position, in tap order, with ", ";
     * returns an empty string when nothing was tagged. Example: tagging positions 4 then 2 gives
     * the id for 4, then ", ", then the id for 2.
     */
    private String getTagFriendId() {
        String tagString = "";
        if (tagFriendsList != null) {
            for (Map.Entry<Integer, String> entry : tagFriendsList.entrySet()) {
                if (tagString.length() >= 1)
                    tagString = tagString + ", " + mFriendListAdapter.getTagFriendId(entry.getKey());
                else
                    tagString = tagString + mFriendListAdapter.getTagFriendId(entry.getKey());
            }
        }
        return tagString;
    }

    /**
     * The type Image adapter.
     */
    private class ImageAdapter extends BaseAdapter {

        private final DisplayImageOptions mImageOptions;
        private final Context mContext;
        private final ImageLoader mImageLoader;
        private final LayoutInflater mInflater;
        private final ArrayList<UploadPhotoGalleryModel> mList;
        /**
         * Replaced in the constructor by the resource array, so the count comes from that array.
         */
        private String[] mThumbIds = new String[22];
        /**
         * Last clicked cell, whose highlight is hidden on the next click.
         */
        private View mSelectedImage;

        /**
         * Instantiates a new Image adapter.
         *
         * @param context the context
         */
        public ImageAdapter(@NonNull Context context) {
            mContext = context;
            mThumbIds = mActivity.getResources().getStringArray(R.array.update_status_images);
            mList = createGridSelectionModel(mThumbIds);
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Thumbnails are cached in memory and on disk and decoded as RGB_565.
            mImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(
                            true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            mImageLoader = ImageLoader.getInstance();
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return mThumbIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates one selection model per grid element, used to track
         * its selected or unselected status.
         *
         * @param list The drawable names of the grid elements.
         * @return The list model
         */
        @NonNull
        private ArrayList<UploadPhotoGalleryModel> createGridSelectionModel(@NonNull String[] list) {
            ArrayList<UploadPhotoGalleryModel> gridModelList = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                UploadPhotoGalleryModel model = new UploadPhotoGalleryModel();
                gridModelList.add(model);
            }

            return gridModelList;
        }


        /**
         * Recycles cells through ViewHolder; the highlight is set from the model on every call so
         * a recycled cell does not keep an old highlight.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            ViewHolder mHolder;

            if (mView == null) {
                mView = mInflater.inflate(R.layout.item_upload_photo_gallery_adapter, null);
                mHolder = new ViewHolder();
                mHolder.mThumbnail = (ImageView) mView
                        .findViewById(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv);
                mHolder.mHighLightedView = (FrameLayout) mView
                        .findViewById(R.id.item_upload_photo_gallery_adapter_fl);
                mView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) mView.getTag();
            }

            // Add mImages into ImageViews
            mImageLoader.displayImage("drawable://" + getResourceId(
                            mThumbIds[position], "drawable",
                            mActivity.getApplicationContext().getPackageName(), mContext),
                    mHolder.mThumbnail, mImageOptions, null, null);

            // Add a mClickListener to each image so when clicked an event is
            // raised.
            mView.setOnClickListener(new View.OnClickListener() {

                // Hides the previous highlight, clears every model, then flips this one; because
                // all were just cleared, the flip always selects this position.
                public void onClick(View mView) {
                    if (mSelectedImage != null) {
                        ViewHolder mHolder = (ViewHolder) mSelectedImage.getTag();
                        mHolder.mHighLightedView.setVisibility(View.GONE);
                    }
                    mSelectedImage = mView;
                    for (UploadPhotoGalleryModel gridModel : mList) {
                        gridModel.setIsSelected(false);
                    }
                    if (mList.get(position).isSelected()) {
                        mList.get(position).setIsSelected(false);
                    } else {
                        mList.get(position).setIsSelected(true);
                    }
                    // Redraws the grid so getView shows the new highlight.
                    notifyDataSetChanged();

                    // tapFilePath runs on a later main-thread message, 5 ms after this click
                    // handler returns.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            tapFilePath(mThumbIds[position]);
                        }
                    }, 5);
                }
            });

            if (mList.get(position).isSelected()) {
                mHolder.mHighLightedView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mHighLightedView.setVisibility(View.GONE);
            }
            return mView;
        }

        /**
         * getIdentifier gives 0 for an unknown name; -1 is returned only when the lookup throws.
         */
        public int getResourceId(String variableName, String resourceType, String packageName,
                                 @NonNull Context mContext) {
            try {
                return mContext.getResources().getIdentifier(variableName,
                        resourceType, packageName);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return -1;
            }
        }

        /**
         * Caches the thumbnail and highlight views of one cell.
         */
        private class ViewHolder {
            ImageView mThumbnail;
            FrameLayout mHighLightedView;
        }

    }

}
