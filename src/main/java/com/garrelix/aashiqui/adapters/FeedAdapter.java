/*
 * Supplies the rows of a post feed list: getView binds each FeedModel to a recycled row through a
 * ViewHolder and forwards row taps to a FeedListener host. The mutation methods edit the same list
 * object in place and then call notifyDataSetChanged. A bookmark tap or an option tap records the
 * row's position, and later calls from the host rely on it: newPostBookMark, deleteBookmark,
 * deleteFeed() and postInAppropriated. Audio clips share one MediaPlayer and one Visualizer across
 * all rows. Tapping a row's sound area starts its clip with a live waveform, or stops it if that
 * clip is the one loaded; onPause releases both.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.FeedModel;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.NetworkStatus;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.garrelix.aashiqui.widgets.VisualizerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.util.List;

public class FeedAdapter extends AppBaseAdapter {

    private final Typeface mFont;
    private final List<FeedModel> mFeedList;
    private final FeedListener mFeedListener;
    /**
     * Static, so one value is shared by every FeedAdapter instance; -1 means no bookmark tap has
     * been recorded. It is set by a bookmark tap and read by newPostBookMark.
     */
    private static int mNewBookMarkPostPosition = -1;
    /**
     * Static like the bookmark position; an option tap sets it to the row index, and
     * postInAppropriated puts it back to -1.
     */
    private static int mInappropriatePostPosition = -1;
    /**
     * Post id of the row whose bookmark was last tapped; deleteBookmark removes the row with this
     * exact id.
     */
    private String currentFocusedPostId;
    /**
     * HTML fragments that Html.fromHtml turns into the coloured "with ..." line under a post that
     * has tagged friends.
     */
    private static final String FONT_BLUE_WITH_TAG = "- with  <font color='blue'>";
    private static final String FONT_CLOSING_TAG = "</font>";
    private static final String FONT_BLUE_TAG = "<font color='blue'>";
    private static final String FONT_BLACK_TAG = "<font color='black'> and </font>";

    /**
     * Decoded once per adapter so that every row shares these bitmaps rather than decoding an icon
     * on each getView.
     */
    private final Bitmap mReasonActiveBitmap;
    private final Bitmap mReasonInActiveBitmap;
    private final Bitmap mFavoriteInActiveBitmap;
    private final Bitmap mFavoriteActiveBitmap;

    /**
     * A single player for the whole list; it is created on the first sound tap and set back to
     * null by onPause.
     */
    @Nullable
    private MediaPlayer mPlayer;
    @Nullable
    private Visualizer mVisualizer;
    private ProgressBar mAudioProgressBar;
    private ImageView mAudioStaticView;
    /**
     * URL of the clip that is loading or playing, or null when none is. A second tap on the same
     * URL stops playback instead of restarting it.
     */
    @Nullable
    private String mAudioUrl;
    /**
     * The waveform view, idle icon and spinner of the row that owns the current clip, so that the
     * player callbacks and the next tap can update that row.
     */
    private VisualizerView mVisualizerView;
    private UserAdapter.UserTapListener userTapListener;

    /**
     * Takes the list by reference, so later edits through this adapter change the caller's list
     * too. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
     * of each cached image.
     */
    public FeedAdapter(Context applicationContext, List<FeedModel> feeds,
                       FeedListener homeFragment, UserAdapter.UserTapListener userTap) {
        mContext = applicationContext;
        mFeedListener = homeFragment;
        mFeedList = feeds;
        userTapListener = userTap;
        init();
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mFont = Typeface.createFromAsset(mContext.getAssets(),
                mContext.getResources().getString(R.string.home_feed_font_path));
        mReasonActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.mane_list_active);
        mReasonInActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.mane_list);
        mFavoriteInActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.favorite);
        mFavoriteActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.favorite_active);
    }

    /**
     * Returns the live backing list, not a copy; changing it without notifyDataSetChanged leaves
     * the rows stale.
     */
    public List<FeedModel> getDataList() {
        return mFeedList;
    }

    /**
     * This constructor leaves userTapListener null, so name taps do nothing.
     */
    public FeedAdapter(Context applicationContext,List<FeedModel> feeds,FeedListener homeFragment){
        // Sets up the same fonts, image options and icons as the four-argument constructor.
        mContext = applicationContext;
        mFeedListener = homeFragment;
        mFeedList = feeds;
        init();
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mFont = Typeface.createFromAsset(mContext.getAssets(),
                mContext.getResources().getString(R.string.home_feed_font_path));
        mReasonActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.mane_list_active);
        mReasonInActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.mane_list);
        mFavoriteInActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.favorite);
        mFavoriteActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.favorite_active);
    }

    /**
     * Delete feed from list.
     */
    public void deleteBookmark(){
        // Removes at most the first row whose postId exactly equals the id saved by the last
        // bookmark tap. If no row matches, or no tap happened yet, nothing is removed but the list
        // still refreshes.
        for (int pos = 0; pos < mFeedList.size(); pos++) {
            if(mFeedList.get(pos).postId.equals(currentFocusedPostId)){
                mFeedList.remove(pos);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Delete feed from list.
     *
     * @param feedId -delete based on feed feed id.
     * @return boolean
     */
    public boolean deleteFeed(String feedId) {
        // Matches ignoring case and removes only the first match. The method refreshes even when
        // nothing matched and returns true only if a row was removed.
        boolean isDeleted = false;
        for (int pos = 0; pos < mFeedList.size(); pos++) {
            if (mFeedList.get(pos).postId.equalsIgnoreCase(feedId)) {
                mFeedList.remove(pos);
                isDeleted = true;
                break;
            }
        }
        notifyDataSetChanged();
        return isDeleted;
    }

    /**
     * Delete feed from list.
     */
    public void deleteFeed() {
        // Must follow an option tap: it removes the row recorded by that tap without checking the
        // recorded position first.
        mFeedList.remove(mInappropriatePostPosition);
        notifyDataSetChanged();
    }

    public String getDeletePostId() {
        // Reads the post id at the position recorded by the last option tap, so the same
        // precondition as deleteFeed() applies.
        return mFeedList.get(mInappropriatePostPosition).postId;
    }

    public String getCurrentFocusedPostId(){
        return currentFocusedPostId;
    }


    @Override
    public int getCount() {
        return mFeedList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so the ids of later rows shift whenever a row is
        // removed.
        return position;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated and its child views are looked up only once; a recycled row gets
        // them back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feed_adapter, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_user_name_tv);
            holder.location = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_user_location_tv);
            holder.minuteAgo = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_minute_ago_tv);
            holder.status = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_status_tv);
            holder.views = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_feeds_view_tv);
            holder.comments = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_feeds_comment_tv);
            holder.postPhoto = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_photo_iv);
            holder.userPhoto = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_user_image_iv);
            holder.commentBtn = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_home_feed_comment_iv);
            holder.bookmarkBtn = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_feed_bookmark_iv);
            holder.optionBtn = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_home_feed_option_iv);
            holder.tags = (TextView) convertView.findViewById(R.id.item_feed_adapter_tags_tv);
            holder.userPostOverlay = (RelativeLayout) convertView
                    .findViewById(R.id.item_feed_adapter_feed_user_post_overlay_rl);
            holder.userPostOverlayPostTv = (TextView) convertView
                    .findViewById(R.id.item_feed_adapter_feed_user_post_text_tv);
            // The font and the spinner tint are fixed per inflated row, so they are applied here
            // and not on each bind.
            holder.userPostOverlayPostTv.setTypeface(mFont);
            holder.soundView = (FrameLayout) convertView
                    .findViewById(R.id.item_feed_adapter_sound_fl);
            holder.mVisualizerView = (VisualizerView) convertView
                    .findViewById(R.id.item_feed_adapter_visualizer_view);
            holder.ivStaticView = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_sound_iv);
            holder.ivFeedView = (ImageView) convertView
                    .findViewById(R.id.item_feed_adapter_home_feed_feedview_iv);
            holder.audioProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.progressBar);
            holder.audioProgressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.login_bg),
                            PorterDuff.Mode.SRC_IN);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * Default bookmark icon
         */
        final int isBookMark = 1;
        // A post counts as bookmarked only when isBookmark is "1" (ignoring case); any other
        // non-null value shows the inactive icon.
        if(mFeedList.get(position).isBookmark
                .equalsIgnoreCase(String.valueOf(isBookMark))){
            holder.bookmarkBtn.setImageBitmap(mFavoriteActiveBitmap);
        }else{
            holder.bookmarkBtn.setImageBitmap(mFavoriteInActiveBitmap);
        }
        // An option tap switches this icon to its active look on the view itself, so each bind
        // resets it for a recycled row.
        holder.optionBtn.setImageBitmap(mReasonInActiveBitmap);

        // The placeholder is set first so that a recycled row doesn't keep the previous user's
        // picture when this post has no profilePic.
        holder.userPhoto.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.user_pic));
        // Hidden by default because a recycled row may have shown a sound area; only a non-null,
        // non-empty audioUrl shows it again.
        holder.soundView.setVisibility(View.GONE);
        if(mFeedList.get(position).audioUrl != null
                && !mFeedList.get(position).audioUrl.isEmpty()){
            holder.soundView.setVisibility(View.VISIBLE);
        }

        // Posts whose feedType equals the status string show their text in the large overlay;
        // every other type shows it in the normal status line.
        if (mFeedList.get(position).feedType.equals(mContext.getResources().getString(R.string.status))) {
            holder.userPostOverlay.setVisibility(View.VISIBLE);
            holder.userPostOverlayPostTv.setText(mFeedList.get(position).statusText);
            holder.status.setVisibility(View.GONE);
        } else {
            holder.userPostOverlay.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mFeedList.get(position).statusText);
        }
        // An empty or one-character photo value is treated as having no photo.
        if(mFeedList.get(position).photo != null
                && mFeedList.get(position).photo.length() > 1){
            mImageLoader.displayImage(mFeedList.get(position).photo,
                    holder.postPhoto, mOptions);
        } else {
            // A recycled row may still show, or still be loading, the previous post's picture.
            mImageLoader.cancelDisplayTask(holder.postPhoto);
            holder.postPhoto.setImageDrawable(null);
        }

        if(mFeedList.get(position).profilePic != null
                && mFeedList.get(position).profilePic.length() > 1){
            mImageLoader.displayImage(mFeedList.get(position).profilePic,
                    holder.userPhoto, mOptions);
        }

        holder.name.setText(mFeedList.get(position).userName);
        holder.location.setText(mFeedList.get(position).location);
        holder.views.setText(String.valueOf(mFeedList.get(position).viewsCount));
        holder.comments.setText(mFeedList.get(position).commentsCount);
        // minutesAgo must hold an integer string; anything else makes parseInt throw
        // NumberFormatException during the bind.
        holder.minuteAgo.setText(AppUtil.getFeedsTime(mContext,
                Integer.parseInt(mFeedList.get(position).minutesAgo)));
        holder.tags.setTag(String.valueOf(position));
        // The listeners are created again on each bind and capture this call's final position. A
        // tap therefore reads the post now shown in the row, not the one the recycled view first
        // held.
        holder.ivFeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFeedListener.openFeedViewsFragment(mFeedList.get(position).postId);
            }
        });
        // Worked example, with friends A, B and C: one friend gives "- with A", two give "- with A
        // and B", and three give "- with A and 2 others", the count being size minus 1.
        if (!mFeedList.get(position).taggedFriendList.isEmpty()) {
            holder.tags.setVisibility(View.VISIBLE);
            if (mFeedList.get(position).taggedFriendList.size() == 1) {
                holder.tags.setText(Html.fromHtml(FONT_BLUE_WITH_TAG
                        + mFeedList.get(position).taggedFriendList.get(0).nickName
                        + FONT_CLOSING_TAG));
            } else if (mFeedList.get(position).taggedFriendList.size() > 2) {
                holder.tags.setText(Html.fromHtml(FONT_BLUE_WITH_TAG
                        + mFeedList.get(position).taggedFriendList.get(0).nickName
                        + FONT_CLOSING_TAG + FONT_BLACK_TAG + FONT_BLUE_TAG
                        + (mFeedList.get(position).taggedFriendList.size() - 1) + " "
                        + mContext.getResources().getString(R.string.others)
                        + FONT_CLOSING_TAG));
            } else if (mFeedList.get(position).taggedFriendList.size() == 2) {
                holder.tags.setText(Html.fromHtml(FONT_BLUE_WITH_TAG
                        + mFeedList.get(position).taggedFriendList.get(0).nickName
                        + FONT_CLOSING_TAG + FONT_BLACK_TAG + FONT_BLUE_TAG
                        + mFeedList.get(position).taggedFriendList.get(1).nickName
                        + FONT_CLOSING_TAG));
            }
        } else {
            holder.tags.setVisibility(View.GONE);
        }

        holder.soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only a toast is shown and the current playback is left untouched.
                if(!NetworkStatus.getInstance(mContext).isOnline()){
                    CustomToast.show(mContext,mContext.getResources().getString(R.string.internet_error));
                }else {
                    tabFeedAudioView(holder.ivStaticView, holder.mVisualizerView,
                            mFeedList.get(position).audioUrl, holder.audioProgressBar);
                }
            }
        });

        holder.tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFeedListener.tagFriendsList(
                        mFeedList.get(position).taggedFriendList);
            }
        });

        /**
         * Comment list
         */
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFeedListener.openCommentList(mFeedList.get(position).postId);
            }
        });

        /**
         * Bookmark
         * Mark as fav / unfav
         */
        holder.bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told first; the position and id saved next are what newPostBookMark
                // and deleteBookmark use once the host reports back.
                mFeedListener.feedBookMark(mFeedList.get(position).postId);
                mNewBookMarkPostPosition = position;
                currentFocusedPostId = mFeedList.get(position).postId;
            }
        });

        /**
         * Post options.
         */
        holder.optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon stays active until this row is bound again. The saved position is the
                // one consumed by deleteFeed(), getDeletePostId and postInAppropriated.
                holder.optionBtn.setImageBitmap(mReasonActiveBitmap);
                mInappropriatePostPosition = position;
                mFeedListener.option(v,mFeedList.get(position).postId,
                        mFeedList.get(position).userId);
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null with the three-argument constructor, so the tap is then
                // ignored.
                if(userTapListener != null) {
                    userTapListener.user(mFeedList.get(position).userId);
                }
            }
        });

        return convertView;
    }

    private void playAudioFile(){

        // The player is created lazily. If it is already playing, it is stopped and reset so that
        // it can take a new data source.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else if (mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }
        // A Visualizer is tied to the player's audio session, so the old one is released and
        // setupVisualizerFxAndUI attaches a fresh one, which needs mPlayer to exist.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }

        setupVisualizerFxAndUI();

        // prepareAsync in tabFeedAudioView leads here: the waveform is shown and the spinner
        // hidden, and playback starts only after preparation ends.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(@NonNull MediaPlayer mp) {
                mVisualizer.setEnabled(true);
                mVisualizerView.setVisibility(View.VISIBLE);
                mAudioProgressBar.setVisibility(View.GONE);
                mp.start();
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVisualizer.setEnabled(false);
                mVisualizerView.setVisibility(View.INVISIBLE);
                mAudioStaticView.setVisibility(View.VISIBLE);
                mAudioProgressBar.setVisibility(View.GONE);
                // The clip has ended, so the next tap on its row plays it again.
                mAudioUrl = null;
            }
        });
    }

    /**
     * Index 1 of getCaptureSizeRange is the largest capture size. Capture runs at half the maximum
     * rate, with waveform on and FFT off, so only onWaveFormDataCapture feeds the view.
     */
    private void setupVisualizerFxAndUI() {

        mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                mVisualizerView.updateVisualizer(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer,
                                         byte[] bytes, int samplingRate) {

                Log.i("","");
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * First puts the previously active row back to its idle icon, then adopts the tapped row's
     * views. playAudioFile stops any clip that is playing before the URL comparison. Example: the
     * first tap on A loads A; a second tap on A matches mAudioUrl, so the player resets and the
     * clip stays stopped. A tap on B while A plays goes down the else branch and loads B.
     */
    private void tabFeedAudioView(ImageView staticView, VisualizerView visualizerView,
                                  String audioUrl, ProgressBar mLoadingProgressBar) {
        if(mVisualizerView != null){
            mVisualizerView.setEnabled(false);
            mVisualizerView.setVisibility(View.INVISIBLE);
            mAudioStaticView.setVisibility(View.VISIBLE);
            mAudioProgressBar.setVisibility(View.GONE);
        }
        mVisualizerView = visualizerView;
        mAudioStaticView = staticView;
        playAudioFile();

        if (mAudioUrl != null && mAudioUrl.equalsIgnoreCase(audioUrl)) {
            mVisualizer.setEnabled(false);
            mVisualizerView.setVisibility(View.INVISIBLE);
            mAudioStaticView.setVisibility(View.VISIBLE);
            mPlayer.reset();
            mAudioUrl=null;
        } else {
            mVisualizer.setEnabled(false);
            mVisualizerView.setVisibility(View.INVISIBLE);
            mAudioStaticView.setVisibility(View.VISIBLE);
            mPlayer.reset();
            mAudioUrl = audioUrl;
            // The previous row's spinner is hidden before the field moves to this row's spinner,
            // which stays visible until onPrepared.
            try {
                if(mAudioProgressBar != null){
                    mAudioProgressBar.setVisibility(View.GONE);
                }
                mAudioStaticView.setVisibility(View.GONE);
                mAudioProgressBar=mLoadingProgressBar;
                mAudioProgressBar.setVisibility(View.VISIBLE);
                mPlayer.setDataSource(audioUrl);
                mPlayer.prepareAsync();
            } catch (IOException e) {
                ((BaseActivity) mContext).onException(e);
            }
        }
    }

    /**
     * New post has been marked as favorite/bookmark.
     */
    public void newPostBookMark(){
        // Toggles the row saved by the last bookmark tap, from "1" to "0" and from anything else,
        // null included, to "1". An unset or out-of-range position leaves the list unchanged but
        // still refreshes it.
        if(mNewBookMarkPostPosition > -1 &&
                mNewBookMarkPostPosition < mFeedList.size()){
            if(String.valueOf(1).equals(mFeedList.get(mNewBookMarkPostPosition).isBookmark)){
                mFeedList.get(mNewBookMarkPostPosition).isBookmark = String.valueOf(0);
            }else{
                mFeedList.get(mNewBookMarkPostPosition).isBookmark = String.valueOf(1);
            }
        }
        notifyDataSetChanged();
    }

    public void syncPostBookMark(String postId) {

        // Finds the first post with this id, ignoring case, and flips its bookmark flag the same
        // way; with no match, only the refresh happens.
        int pos = -1;
        for (int i = 0; i < mFeedList.size(); i++) {
            if (mFeedList.get(i).postId.equalsIgnoreCase(postId)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            if (mFeedList.get(pos).isBookmark.equals(String.valueOf(1))) {
                mFeedList.get(pos).isBookmark = String.valueOf(0);
            } else {
                mFeedList.get(pos).isBookmark = String.valueOf(1);
            }
        }

        notifyDataSetChanged();
    }

    public void postInAppropriated(){
        // Resets the position to -1 after removing, so a repeated call removes nothing more.
        if(mInappropriatePostPosition > -1){
            mFeedList.remove(mInappropriatePostPosition);
            mInappropriatePostPosition=-1;
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks through which getView hands row taps to the host, which does the actual navigation
     * and server work.
     */
    public interface FeedListener {

        /**
         * Options for feed.
         */
        void option(View view, String postId, String userId);

        /**
         * Bookmark feed from list
         */
        void feedBookMark(String feedId);

        /**
         * Start comment fragment/screen.
         */
        void openCommentList(String feedId);

        /**
         * open the view screen
         */
        void openFeedViewsFragment(String feeId);

        /**
         * Friends tag list.
         */
        void tagFriendsList(List<FriendModel> taggedFriendList);
    }

    /**
     * Holds the child views of one inflated row; it is stored as the row's tag so that recycled
     * rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        TextView location;
        TextView minuteAgo;
        TextView status;
        TextView views;
        TextView comments;
        ImageView postPhoto;
        ImageView userPhoto;
        ImageView commentBtn;
        ImageView bookmarkBtn;
        ImageView optionBtn;
        TextView tags;
        RelativeLayout userPostOverlay;
        TextView userPostOverlayPostTv;
        FrameLayout soundView;
        VisualizerView mVisualizerView;
        ImageView ivStaticView;
        ImageView ivFeedView;
        ProgressBar audioProgressBar;
    }

    /**
     * Update list with new data set.
     *
     * @param feeds - new data set.
     */
    public void updateFeed(@NonNull List<FeedModel> feeds) {
        // Clears and refills the existing list object instead of replacing it, so references taken
        // through getDataList or the constructor stay valid. Passing mFeedList itself would empty
        // it before the copy.
        mFeedList.clear();
        for (FeedModel model : feeds) {
            mFeedList.add(model);
        }
        notifyDataSetChanged();
    }

    public void syncWithBookmarksScreen(String postId) {
        // Unlike syncPostBookMark, this always sets "0" (not bookmarked) on the first exact id
        // match rather than toggling.
        for (int pos = 0; pos < mFeedList.size(); pos++) {
                if(mFeedList.get(pos).postId.equals(postId)){
                    mFeedList.get(pos).isBookmark = "0";
                    break;
                }
        }
        notifyDataSetChanged();
    }

    /**
     * Add new fresh feed.
     *
     * @param feeds - new data set.
     */
    public void addFeed(@NonNull List<FeedModel> feeds) {
        // Each incoming post is compared, ignoring case, against the list as it grows. Example: an
        // incoming batch [P1, P2, P1] over an empty list adds P1 and P2 only, since the second P1
        // finds the one just added.
        boolean alreadyListed;
        for (FeedModel model : feeds) {
            alreadyListed = false;
            for (FeedModel feedModel : mFeedList) {
                if (feedModel.postId.equalsIgnoreCase(model.postId)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                mFeedList.add(model);
            }
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        mFeedList.clear();
        notifyDataSetChanged();
    }

    public void onPause() {
        // Releases the visualizer and the player and drops the player reference, so the next sound
        // tap builds a new one through playAudioFile.
        if (mPlayer != null) {
            mVisualizer.release();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public String getFeedId(int currentFirstVisibleItem) {
        // Each call adds one view and marks the post as viewed before returning its id. Calling it
        // twice for one post counts two views, so isFeedView is meant to be checked first.
        mFeedList.get(currentFirstVisibleItem).viewsCount++;
        mFeedList.get(currentFirstVisibleItem).isViewed = String.valueOf(1);
        notifyDataSetChanged();
        return mFeedList.get(currentFirstVisibleItem).postId;
    }

    public boolean isFeedView(int currentFirstVisibleItem) {
        // Returns true when isViewed differs from the R.string._0 resource, the state that
        // getFeedId sets with "1".
        return !mFeedList.get(currentFirstVisibleItem)
                .isViewed
                .equalsIgnoreCase(mContext.getResources().getString(R.string._0));
    }
}
