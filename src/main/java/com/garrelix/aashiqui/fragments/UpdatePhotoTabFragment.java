package com.garrelix.aashiqui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.garrelix.aashiqui.CropImageActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FriendListAdapter;
import com.garrelix.aashiqui.adapters.GalleryImageAdapter;
import com.garrelix.aashiqui.adapters.SoundAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IUpdatePhotoFragmentListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.garrelix.aashiqui.widgets.VisualizerView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Screen for posting a photo with an optional message, an optional audio clip and tagged friends.
 * The camera, gallery, friends and music tabs each show one content panel and hide the others.
 */
public class UpdatePhotoTabFragment extends BaseFragment implements View.OnClickListener,
		IUpdatePhotoFragmentListener, IWebServicesUrl, IJsonAppTag {

	/* declare listview */
	private ListView mFriendLV;
	private ListView mMusicLV;

	private GridView mGalleryImageGridList;
	private ImageView captureImage;
	/* declare tab button */
	private ImageView galleryBtn, cameraBtn, musicListBtn, friendListBtn;

	/* declare edittext */
	private EditText postMessage;

	/* declare friend list adapter */
	private FriendListAdapter mFriendListAdapter;

	/* image capture constant */
	private final int IMAGE_CAPTURE = 2;

	/* image uri varriable */
	private Uri imgUri;

	/* declare feed tab image path variable */
	private String mTabImageUrl;
	private String soundFilePath;
	private String trimmedPath;

	/* set update photo tab constant */
	@NonNull
	private final String UPDATE_PHOTO = "2";

	/* declare tag friend text */
	private TextView tagFriendsName;
	private LinearLayout tagFriendsListLL;

	/* declare first time gps setting check */
	private boolean firstTimeCheckGPSSetting;

	/* declare list */
	private LinkedHashMap<Integer, String> tagFriendsList;

	/* delete selected all friend btn */
	private ImageView deleteAllTagFriendBtn;

	@Nullable
	private MediaPlayer mp;
	private final int AUDIO_TRIM_REQUEST_CODE = 111;
	private boolean isAudioListEmpty;
	private TextView noResultTv;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		/* inflate mFragmentView layout */
		mFragmentView = inflater.inflate(R.layout.fragment_update_photo_n_status,
				container, false);
		// The tab bar stays hidden while this screen is open. It is shown again on back press and
		// on the toolbar back button.
		homeActivity = (HomeActivity) mActivity;
		homeActivity.hideTabBar();
		return mFragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mActivity.getMenuInflater().inflate(R.menu.menu_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the update menu item never
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onBackPressed() {
		homeActivity.showTabBar();
		return super.onBackPressed();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prepareToolBar(mActivity.getResources().getString(R.string.upload_photo),
				mFragmentView, homeActivity, true);

		// mToolbar is set up by prepareToolBar, so this must come after it.
		mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
		initialization();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @NonNull Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

			/* open crop image screen after displaying progress bar */
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The progress dialog appears 1200 ms after the camera returns. It is
					// dismissed when the crop result (944) or a cancelled result comes back.
					progressBarListener.showProgressDialog();
				}
			}, 1200);
			homeActivity.handleImageOrientation(mActivity, imgUri.getPath(), mActivity
					.getResources().getString(R.string.rect), false);

		} else if (requestCode == 944 && resultCode == Activity.RESULT_OK) {
			progressBarListener.progressBarDismiss();
			mTabImageUrl = result.getStringExtra(mActivity.getResources().getString(
					R.string.image_path));
			captureImage.setImageBitmap(BitmapFactory.decodeFile(mTabImageUrl));
		} else if (requestCode == AUDIO_TRIM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The trim screen returns the trimmed file under "path". A null or empty path leaves
			// the player and audio panel unchanged.
			trimmedPath = result.getStringExtra("path");
			if (trimmedPath != null && !trimmedPath.equalsIgnoreCase("")) {
				playAudioFile(trimmedPath);
				flTopLayout.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			progressBarListener.progressBarDismiss();
			if (trimmedPath != null) {
				playAudioFile(trimmedPath);
			}
		}
	}

	/**
	 * Function for initializing elements.
	 */
	private void initialization() {
		/* get actual edit text reference from xml */
		postMessage = (EditText) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_et);
		setEditTextWatcher(postMessage);

		mFriendLV = (ListView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_friend_lv);

		mMusicLV = (ListView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status__music_lv);

		mGalleryImageGridList = (GridView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_gallery_image__gv);

		captureImage = (ImageView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_capture_image_iv);

		/* camera button */
		cameraBtn = (ImageView) mFragmentView
				.findViewById(R.id.fragment_user_profile_photo_tab_iv);
		cameraBtn.setOnClickListener(this);

		/* gallery button */
		galleryBtn = (ImageView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv);
		galleryBtn.setOnClickListener(this);

		/* friend list button */
		friendListBtn = (ImageView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_friends_iv);
		friendListBtn.setOnClickListener(this);

		/* music btn */
		musicListBtn = (ImageView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_audio_iv);
		musicListBtn.setOnClickListener(this);

		/* tag friends list */
		tagFriendsListLL = (LinearLayout) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_tag_friend_ll);

		/* tag friend name text view */
		tagFriendsName = (TextView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_tag_friend_tv);

		/* no result text view */
		noResultTv = (TextView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_no_result_tv);

		/* deleted tag friend*/
		deleteAllTagFriendBtn = (ImageView) mFragmentView
				.findViewById(R.id.fragment_update_photo_n_status_tag_friend_delete_all_iv);
		deleteAllTagFriendBtn.setOnClickListener(this);

		/* set gallery image adapter */
		mGalleryImageGridList.setAdapter(new GalleryImageAdapter(mActivity, this, false));

		/* set audio list adapter */
		mMusicLV.setAdapter(new SoundAdapter(mActivity, this));

		/* initialize visualiser view */
		mVisualizerView = (VisualizerView) mFragmentView
				.findViewById(R.id.item_feed_adapter_visualizer_view);

		/* initialize visualiser fl */
		flTopLayout = (FrameLayout) mFragmentView
				.findViewById(R.id.item_feed_adapter_sound_fl);
		flTopLayout.setOnClickListener(this);

		/* initialise static audio view */
		ivStaticView = (ImageView) mFragmentView
				.findViewById(R.id.item_feed_adapter_sound_iv);

		/* initialize remmove sound btn */
		mFragmentView.
				findViewById(R.id.fragment_update_photo_n_status_remove_sound_iv)
				.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// mVisualizer is created together with mp, so it exists whenever mp is non-null. Setting
		// mp to null makes playAudioFile build a new player and visualizer; the panel goes back to
		// its static, not prepared state until onResume prepares the clip again.
		if (mp != null) {
			mVisualizer.release();
			mp.release();
			mp = null;
			isMediaPrepared = false;
			mVisualizerView.setVisibility(View.GONE);
			ivStaticView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mp == null && trimmedPath != null) {
			playAudioFile(trimmedPath);
		}
	}

	@Override
	public void onClick(@NonNull View v) {
		switch (v.getId()) {

			case R.id.item_feed_adapter_sound_fl:
				updateAudioViewStatus();
				break;

			case R.id.fragment_update_photo_n_status_remove_sound_iv:
				removeSoundCase();
				break;

			case R.id.fragment_update_photo_n_status_tag_friend_delete_all_iv:
				deletePhotoAndStatusCase();
				break;

			/* tab on camera button */
			case R.id.fragment_user_profile_photo_tab_iv:
				captureImageCase();
				break;

			case R.id.fragment_update_photo_n_status_photo_gallery_tab_iv:
				galleryGridCase();
				break;

			case R.id.fragment_update_photo_n_status_friends_iv:
				friendsListCase();
				break;

			case R.id.fragment_update_photo_n_status_audio_iv:
				updateAudioCase();
				break;

			case R.id.toolbar_back_iv:
				if (homeActivity != null) {
					homeActivity.hideKeyBoard(mActivity);
					homeActivity.showTabBar();
				}
				fragmentPushPopListener.popFragmentInFragment();
				break;

		}
	}

	/* below case work when user tab on capture image button on tab */
	private void captureImageCase() {
		// Exactly one content panel is visible per tab, and only the selected tab uses its active
		// icon.
		mGalleryImageGridList.setVisibility(View.GONE);
		captureImage.setVisibility(View.VISIBLE);
		mFriendLV.setVisibility(View.GONE);
		mMusicLV.setVisibility(View.GONE);
		noResultTv.setVisibility(View.GONE);

		/* below set screen and selected button images */
		cameraBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.camera));
		galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.gallery_pic_inactive));
		friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.tag_friend_inactive));
		musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.upload_sound_inactive));

		/* open camera for capture image */
		openCamera();
	}

	/* below case work when user tab on gallery button on tab */
	private void galleryGridCase() {
		mGalleryImageGridList.setVisibility(View.VISIBLE);
		captureImage.setVisibility(View.GONE);
		mFriendLV.setVisibility(View.GONE);
		mMusicLV.setVisibility(View.GONE);
		noResultTv.setVisibility(View.GONE);
		/* below set screen and selected button images */
		cameraBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.camera_inactive));
		galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.gallery_pic));
		friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.tag_friend_inactive));
		musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.upload_sound_inactive));
	}

	/* below case work when user tab on friend list button on tab */
	private void friendsListCase() {
		mGalleryImageGridList.setVisibility(View.GONE);
		captureImage.setVisibility(View.GONE);
		mFriendLV.setVisibility(View.VISIBLE);
		mMusicLV.setVisibility(View.GONE);
		noResultTv.setVisibility(View.GONE);
		/* below set screen and selected button images */
		cameraBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.camera_inactive));
		galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.gallery_pic_inactive));
		friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.tag_friend));
		musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.upload_sound_inactive));

		/* get friends using web service */
		if (homeActivity.isInternetWorking()) {
			progressBarListener.showProgressDialog();
			AppController.getInstance(mActivity).getFriendList(
					homeActivity.getLoggedInUserId(),
					homeActivity.getUserAuthToken(),
					1);
		}
	}

	/**
	 * below case work when user tab on music list button on tab
	 */
	private void updateAudioCase() {
		mGalleryImageGridList.setVisibility(View.GONE);
		captureImage.setVisibility(View.GONE);
		mFriendLV.setVisibility(View.GONE);

		// isAudioListEmpty is set only by the listEmpty callback and is never reset to false.
		if (isAudioListEmpty) {
			noResultTv.setVisibility(View.VISIBLE);
			noResultTv.setText(mActivity.getResources().getString(R.string.no_audio_file_found));
			mMusicLV.setVisibility(View.GONE);
		} else {
			mMusicLV.setVisibility(View.VISIBLE);
			noResultTv.setVisibility(View.GONE);
		}
		/* below set screen and selected button images */
		cameraBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.camera_inactive));
		galleryBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.gallery_pic_inactive));
		friendListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.tag_friend_inactive));
		musicListBtn.setImageDrawable(ContextCompat.getDrawable(mActivity,
				R.drawable.upload_sound));

	}

	/**
	 * below case work when user tab on music list delete button
	 */
	private void removeSoundCase() {
		flTopLayout.setVisibility(View.GONE);
		soundFilePath = "";
		trimmedPath = null;

        /* release voice player */
		if (mp != null) {
			mVisualizer.release();
			mp.release();
			mp = null;
		}
	}

	/**
	 * below case work when user tab on delete all tag friends button
	 */
	private void deletePhotoAndStatusCase() {
		// tagFriendsList is only created by setTagFriendName. When it is null, nothing was tagged
		// and there is nothing to clear.
		if (tagFriendsList != null) {
			tagFriendsList.clear();
			tagFriendsName.setText("");
			mFriendListAdapter.unTagFriendFromAdapter();
			tagFriendsListLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggle play and pause of the selected audio with its visualizer.
	 */
	private void updateAudioViewStatus() {
		// The visualizer's visibility doubles as the play/pause state. Visible means playing.
		if (isMediaPrepared) {
			if (mVisualizerView.getVisibility() == View.VISIBLE) {
				/* stop visualizer */
				mVisualizer.setEnabled(false);
				/* hide visualizer view */
				mVisualizerView.setVisibility(View.GONE);
				/* show static view */
				ivStaticView.setVisibility(View.VISIBLE);
				/* pause song */
				mp.pause();
			} else {
				/* play visualizer */
				mVisualizer.setEnabled(true);
				/* show visualizer view */
				mVisualizerView.setVisibility(View.VISIBLE);
				/* hide static view */
				ivStaticView.setVisibility(View.GONE);
				mp.start();
			}
		} else {
			CustomToast.show(getActivity(), mActivity.getResources().getString(R.string.media_not_prepared_yet));
		}
	}

	private void openCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to imgUri. The field keeps it so onActivityResult can read
		// the file path.
		imgUri = homeActivity.getImageUri();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		// This is started from the activity, not the fragment. The result reaches the activity
		// with request code 2 unchanged, and the activity must forward it here.
		mActivity.startActivityForResult(cameraIntent, IMAGE_CAPTURE);
	}

	/**
	 * set friend list
	 *
	 * @param friendList update friend list
	 */
	@Override
	public void setFriendList(@NonNull FriendsResponseModel friendList) {
		// The first response creates the adapter. Later responses are appended to it.
		if (mFriendListAdapter == null) {
			mFriendListAdapter = new FriendListAdapter(mActivity,
					friendList.friendsList, this);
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
	 * add or remove a tagged friend and show the tagged names
	 *
	 * @param tagFriendName friend name, null to untag
	 * @param position      friend position in list
	 */
	@Override
	public void setTagFriendName(@Nullable String tagFriendName, int position) {
		tagFriendsListLL.setVisibility(View.VISIBLE);
		// Keys are list positions. LinkedHashMap keeps the order in which friends were tagged, and
		// re-tagging a position replaces the name in place. For example, tagging position 3 "Ann"
		// and then position 1 "Bo" shows "Ann, Bo".
		if (tagFriendsList == null) {
			tagFriendsList = new LinkedHashMap<>();
		}

		if (tagFriendName == null) {
			tagFriendsList.remove(position);
		} else {
			tagFriendsList.put(position, tagFriendName);
		}


		String tagFriends = "";
		Set<Integer> keys = tagFriendsList.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			// The ", " separator goes in front of every name except the first.
			if (tagFriends.length() >= 1) {
				tagFriends = tagFriends + ", " + tagFriendsList.get(itr.next());
			} else {
				tagFriends = tagFriends + tagFriendsList.get(itr.next());
			}
		}
		tagFriendsName.setText(tagFriends);
	}

	/**
	 * tab on profile view
	 *
	 * @param model friend model
	 */
	@Override
	public void tabUser(FriendModel model) {
	}

	/**
	 * Measures the clip length and opens the trim screen only for clips longer than 20 seconds.
	 * Any playing clip is paused first.
	 */
	private void openAudioTrimScreen(String originalFilePath) {
		int durationInSeconds = 0;
		// This local player shadows the field. It is used only to read the duration and is
		// released right after.
		MediaPlayer mp = new MediaPlayer();
        /* get duration of locale audio file */
		try {
			FileInputStream fs = new FileInputStream(originalFilePath);
			FileDescriptor fd = fs.getFD();
			mp.setDataSource(fd);
			mp.prepare();
		} catch (FileNotFoundException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} catch (IOException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		// Integer division drops the remainder. For example, 20999 ms becomes 20 s, which is
		// refused below.
		durationInSeconds = mp.getDuration() / 1000;
		mp.release();

        /* media player is playing then pause it */
		if (this.mp != null && this.mp.isPlaying()) {
            /* pause visualiser view */
			if (mVisualizerView.getVisibility() == View.VISIBLE) {
				/* stop visualizer */
				mVisualizer.setEnabled(false);
				/* hide visualizer view */
				mVisualizerView.setVisibility(View.GONE);
				/* show static view */
				ivStaticView.setVisibility(View.VISIBLE);
				/* pause song */
				if (this.mp.isPlaying()) {
					this.mp.pause();
				}
			}


		}

		// Clips of 20 whole seconds or less never reach the trim screen, so trimmedPath keeps its
		// previous value.
		if (durationInSeconds > 20) {
            /* pass duration and name of audio file */
			Intent audioTrimActivityIntent = new Intent(getActivity(), AudioTrimActivity.class);
			audioTrimActivityIntent.putExtra("duration", durationInSeconds);
			audioTrimActivityIntent.putExtra("path", originalFilePath);
			// Started from the activity with code 111. The result is matched against
			// AUDIO_TRIM_REQUEST_CODE in onActivityResult.
			getActivity().startActivityForResult(audioTrimActivityIntent, AUDIO_TRIM_REQUEST_CODE);
		} else {
			/* show toast message */
			Toast.makeText(getActivity(), "Audio file is not greater than 20 seconds",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * tap on gallery image path and audio file path
	 *
	 * @param path image path
	 */
	@Override
	public void tapFilePath(String path) {
		// The same listener serves both the gallery and sound adapters. A visible gallery grid
		// means the path is an image; otherwise it is audio.
		if (mGalleryImageGridList.getVisibility() == View.VISIBLE) {
			mTabImageUrl = path;
			Intent cropIntent = new Intent(homeActivity, CropImageActivity.class);
			cropIntent.putExtra(mActivity.getResources().getString(R.string.crop_image_url),
					mTabImageUrl);
			cropIntent.putExtra(mActivity.getResources().getString(R.string.shape), mActivity
					.getResources().getString(R.string.rect));
			// The code 944 is checked in onActivityResult. The crop result there replaces
			// mTabImageUrl.
			homeActivity.startActivityForResult(cropIntent, 944);
		} else {
			soundFilePath = path;
			openAudioTrimScreen(soundFilePath);
		}
	}

	@Override
	public void listEmpty() {
		isAudioListEmpty = true;
	}

	/**
	 * Function used to play audio file.
	 */
	private void playAudioFile(String path) {
		// The first call creates the player and attaches a visualizer to its audio session. Later
		// calls reuse both and reset the player to idle, which it must be in before taking a new
		// data source.
		if (mp == null) {
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			/* initialize and start visualizer */
			setupVisualizerFxAndUI();
		} else {
            /* initialize visualizer without drawing */
			mVisualizer.setEnabled(false);
			mVisualizerView.setVisibility(View.INVISIBLE);
			ivStaticView.setVisibility(View.VISIBLE);
			mp.reset();
		}

		try {
			mp.setDataSource(path);
			// Preparation is asynchronous. Playback waits until onPrepared sets isMediaPrepared
			// and the user taps the audio panel.
			mp.prepareAsync();
		} catch (IOException e) {
			homeActivity.onException(e);
		}
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isMediaPrepared = true;
			}
		});

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
            /* stop visualizer */
				mVisualizer.setEnabled(false);
            /* hide visualizer view */
				mVisualizerView.setVisibility(View.INVISIBLE);
            /* show static view */
				ivStaticView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Step 1: Set up the MediaPlayer AudioSessionId
	 * Step 2: Create and attach Visualizer to that session
	 */
	private void setupVisualizerFxAndUI() {
        /* create the Visualizer object and attach it to the media player */
		mVisualizer = new Visualizer(mp.getAudioSessionId());
		// Uses the largest capture size the platform allows.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

		// Captures waveform data only, not FFT, at half the maximum capture rate.
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
					int samplingRate) {
				mVisualizerView.updateVisualizer(bytes);
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);

	}

	/* when user tab on update photo option menu, so that application update
	 * user photo and status oon server
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		boolean isMenuItemClick = true;
		switch (item.getItemId()) {
			case R.id.update_status:
				if (homeActivity.isInternetWorking()) {
					/* prevent user to click again within 2 seconds */
					final MenuItem tempItem = item;
					// The item is disabled for 2000 ms so a double tap cannot send the post twice.
					item.setEnabled(false);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							tempItem.setEnabled(true);
						}
					}, 2000);

					/* check user already capture image or not */
					if (mTabImageUrl == null) {
						Toast.makeText(mActivity,
								mActivity.getResources().getString(R.string.tab_image_from_gallery),
								Toast.LENGTH_SHORT).show();
					} else {
						/* when user first time tab on update status than check
						 * gps setting
						 */
						firstTimeCheckGPSSetting = true;
						progressBarListener.showProgressDialog();
						homeActivity.hideKeyBoard(mActivity);
						updatePhoto();
					}
				}
				break;
			default:
				isMenuItemClick = super.onOptionsItemSelected(item);
		}
		return isMenuItemClick;
	}

	/**
	 * Function used to update user photo and status on server
	 */
	private void updatePhoto() {
		String location = "";
		// If the flag were false, location would stay "" and still pass the check below.
		if (firstTimeCheckGPSSetting) {
			firstTimeCheckGPSSetting = false;
			location = AppUtil.getLocation(mActivity);
		}

		// A null location, or the location-not-found text, cancels the upload and only dismisses
		// the progress dialog.
		if (location != null && !location.equalsIgnoreCase(mActivity.getResources().getString(
				R.string.location_not_found))) {
			/* update photo and status using web service */
			AppController.getInstance(mActivity).updateStatusNPhoto(location,
					new File(mTabImageUrl),
					trimmedPath,
					homeActivity.getLoggedInUserId(), postMessage.getText().toString().trim(),
					UPDATE_PHOTO, getTagFriendId(), homeActivity.getUserAuthToken());
		} else {
			progressBarListener.progressBarDismiss();
		}

	}

	/**
	 * create ids of tag friends
	 *
	 * @return tag friends
	 */
	private String getTagFriendId() {
		// Builds friend ids in the same order as the tagged names, joined by ", " (for example "7,
		// 12"), or "" when nobody is tagged. Positions are mapped to ids through
		// mFriendListAdapter.
		String tagFriends;
		if (tagFriendsList == null) {
			tagFriends = "";
		} else {
			tagFriends = "";
			for (Map.Entry<Integer, String> entry : tagFriendsList.entrySet()) {
				/* get friend id */
				if (tagFriends.length() >= 1) {
					tagFriends = tagFriends + ", " + mFriendListAdapter
							.getTagFriendId(entry.getKey());
				} else {
					tagFriends = tagFriends + mFriendListAdapter
							.getTagFriendId(entry.getKey());
				}
			}
		}
		return tagFriends;
	}
}
