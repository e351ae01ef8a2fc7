/*
 * Shows one user's profile, which may be the logged-in user's own or someone else's: cover and
 * round profile pictures, name, about text, four counters and four paged lists (photos, posts,
 * paired friends, likes), with one list visible at a time. The host activity feeds it through
 * public methods. updateUserProfileDetail sets the ResponseModel that onResume,
 * onCreateOptionsMenu and most handlers read, and userMoreProfileDetail appends a further page.
 * The update*UI, saveBookMark and deletePost methods apply server results. Scrolling a list to its
 * end asks AppController for the next page of the active tab. On its own profile the user can
 * replace either picture: onActivityResult steps through an option screen, the camera or gallery,
 * a crop screen and an upload, one request code at a time.
 */
package com.garrelix.aashiqui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.aashiqui.CropImageActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.ImageOptionActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FeedAdapter;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.adapters.UserProfilePhotoAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.models.FeedModel;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.ResponseModel;
import com.garrelix.aashiqui.models.UserProfileMoreModel;
import com.garrelix.aashiqui.models.UserProfilePhotoModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.Log;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.garrelix.aashiqui.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.core.QBEntityCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * It implements the listener interfaces of its adapters, so taps on users, feeds and photos inside
 * the lists come back here. One scroll listener serves all four lists.
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener, IAppConstants, UserAdapter.UserTapListener,
        FeedAdapter.FeedListener, UserProfilePhotoAdapter.UserProfilePhotoAdapterListener, AbsListView.OnScrollListener {

    /**
     * The tab ids are kept in activeTab and are also passed as the last argument of
     * loadMoreUserProfileDetail, so each paging request names the tab being paged.
     */
    private static final int PHOTO_TAB = 1;
    private static final int POST_TAB = 2;
    private static final int PAIRED_WITH_TAB = 3;
    private static final int LIKES_TAB = 4;
    /**
     * Milliseconds onActivityResult waits before decoding, showing and uploading a cropped image.
     */
    private static final int DELAY_TIME = 100;
    /**
     * Request code of the image-option screen. It must not equal the codes 922, 933, 944
     * or 9162 used in onActivityResult.
     */
    private static final int IMAGE_OPTION = 1;
    /**
     * Milliseconds before the progress dialog appears after a camera shot returns.
     */
    private static final int DELAY_TIME_HANDLER = 1200;
    /**
     * Static, so every instance shares it. tapImage sets it for the photo viewer, which reads it
     * through getUserUploadedStatsImageList. onResume clears it to null whenever this screen shows
     * again.
     */
    private static List<UserProfilePhotoModel> updatedPostImageList;
    private ListView uploadedPhotoListView;
    private ImageView ivLikesIndicator;
    private ImageView ivPhotoIndicator;
    private ImageView ivPairedIndicator;
    private ImageView ivPostIndicator;
    private ListView uploadedPostListView;
    private ImageView ivUserProfileWall;
    private ImageView ivUserProfileEditBtn;
    private ImageView ivUserProfileLikeBtn;
    private RoundedImageView userProfilePic;
    private TextView tvPhotosCount;
    private TextView tvPostsCount;
    private TextView tvPairedCount;
    private TextView tvLikesCount;
    private TextView tvUserName;
    private ListView pairedWithListView;
    private ListView likesListView;
    private TextView tabListLabelMessage;
    private ProgressBar photoListFooter;
    private FeedAdapter userProfilePhotoAdapter;
    private FeedAdapter feedAdapter;
    private UserAdapter pairedWithAdapter;
    private UserAdapter likesAdapter;
    /**
     * Last page loaded for each tab. All start at 1, because the first page is the profile's own
     * lists, which the adapters are built on.
     */
    private int postPage = 1;
    private int photoPage = 1;
    private int pairedWithPage = 1;
    private int likesPage = 1;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mDefaultOptions;
    private ResponseModel mUserProfile;
    /**
     * Holds one of the four tab constants. It picks the list that paging, load-more results,
     * bookmarks and deletes act on.
     */
    private int activeTab;
    /**
     * True from onActivityCreated until an image edit starts. While it is false, onResume leaves
     * both pictures alone, so the edited picture is not drawn over. Only onActivityCreated sets it
     * to true.
     */
    private boolean isFragmentReplaced;
    /**
     * The last values from onScroll and onScrollStateChanged. All four lists share them, so they
     * describe whichever list reported last.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentTotalItemCount;
    private int currentScrollState;
    /**
     * Tells the picture flow which image is being replaced: true for the cover (wall), false for
     * the profile picture. It is set before the option screen opens and is read in every later
     * step of onActivityResult.
     */
    private boolean isWall;
    /**
     * The camera output location, kept so the CAMERA_CODE result can read its path.
     */
    private Uri imgUri;
    /**
     * Local paths of the last uploaded pictures. When a path is set, the file is decoded and shown
     * in place of the profile's remote URL.
     */
    private String profilePicImageFilePath;
    private String wallImageFilePath;
    /**
     * Assigned only when the menu is built for another user's profile.
     */
    private Menu mMenu;
    private TextView tvAboutMe;
    /**
     * Post id of the last bookmark request, used by saveBookMark() to sync the adapter of the
     * other tab.
     */
    private String currentBookmarkPostId;
    /**
     * True until the first prepareViews, so viewsCompleted is reported once per instance even if
     * the views are rebuilt.
     */
    private boolean isObjectCreated = true;

    /**
     * May be null: it is null before any image tap and again after each onResume.
     */
    @Nullable
    public static List<UserProfilePhotoModel> getUserUploadedStatsImageList() {
        return updatedPostImageList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The root also gets this click listener, and a tap on it only
        // hides the empty-list label.
        mFragmentView = inflater.inflate(R.layout.fragment_user_profile, null);
        // The cast means this fragment can only be hosted by a HomeActivity.
        homeActivity = ((HomeActivity) mActivity);
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragmentView.setOnClickListener(this);
        return mFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set up here, before any view exists, so the loader and both option sets are ready when
        // updateUserProfileDetail first draws the pictures.
        initializeImageLoaderInstance();
    }

    @Override
    public void user(String userId) {
        // Unlike user(FriendModel), this overload sends the request without checking the
        // connection.
        AppController.getInstance(mActivity).getUserProfile(userId, homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }

    private void initializeImageLoaderInstance() {
        mImageLoader = ImageLoader.getInstance();
        // The profile picture shows the user_image placeholder while loading, for an empty URL and
        // on failure. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, but keeps no
        // alpha.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_image).showImageForEmptyUri(R.drawable.user_image).showImageOnFail(R.drawable.user_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The cover uses the same caching and pixel format but no placeholder images.
        mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The photo tab starts active, matching prepareViews, which makes only the photo list
        // visible.
        activeTab = PHOTO_TAB;
        prepareViews();
        // Set once the views exist; onResume reads it to decide whether to load the pictures.
        isFragmentReplaced = true;
        // The toolbar title starts as the space string. tvUserName, found below, is filled with
        // the full name in onResume.
        prepareToolBar(mActivity.getResources().getString(R.string.space), mFragmentView, homeActivity, true);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        tvUserName = (TextView) mFragmentView.findViewById(R.id.toolbar_title);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns true at once; the other cases break and still reach the superclass
                // call.
                fragmentPushPopListener.popFragmentInFragment();
                return true;
            case R.id.action_friend:
                if (homeActivity.isInternetWorking()) {
                    // The dialog is not closed in this method, so the path that handles the
                    // friend-request response has to close it.
                    progressBarListener.showProgressDialog();
                    AppController.getInstance(mActivity).sendFriendRequest(homeActivity.getLoggedInUserId(), mUserProfile.userProfileDetailModel.profileId, homeActivity.getUserAuthToken());
                }
                break;

            case R.id.sendMessage:
                // The tab bar is hidden before the conversation screen is pushed onto the current
                // tab's stack. getDataBundle passes the QuickBlox id and the full name.
                homeActivity.hideTabBar();

                MessageConversationFragment mFragment = new MessageConversationFragment();
                mFragment.setArguments(getDataBundle());

                fragmentPushPopListener.pushFragmentInFragment(currentTab, mFragment);
                break;
            case R.id.action_settings:
                CustomToast.showDummyMSG(mActivity);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    private void prepareViews() {

        // Finds every view and wires the four tab headers and the picture, like and edit buttons
        // to onClick. It also gives all four lists the shared scroll listener, then tells the
        // activity the views exist.
        tabListLabelMessage = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_no_reuslt_list_tv);
        LinearLayout photosTab = (LinearLayout) mFragmentView.findViewById(R.id.fragment_user_profile_photo_tab_ll);
        photosTab.setOnClickListener(this);
        LinearLayout postsTab = (LinearLayout) mFragmentView.findViewById(R.id.fragment_user_profile_post_tab_ll);
        postsTab.setOnClickListener(this);
        LinearLayout pairedWithTab = (LinearLayout) mFragmentView.findViewById(R.id.fragment_user_profile_paired_with_tab_ll);
        pairedWithTab.setOnClickListener(this);
        LinearLayout likesTab = (LinearLayout) mFragmentView.findViewById(R.id.fragment_user_profile_likes_tab_ll);
        likesTab.setOnClickListener(this);
        photoListFooter = (ProgressBar) mFragmentView.findViewById(R.id.progressBar);
        // Tints the photo tab's own spinner. The photo list uses this ProgressBar, while the other
        // lists get loadMoreFooter added as a footer.
        photoListFooter.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.login_bg), PorterDuff.Mode.SRC_IN);
        uploadedPhotoListView = (ListView) mFragmentView.findViewById(R.id.fragment_user_profile_uploaded_photo_lv);
        uploadedPhotoListView.setOnScrollListener(this);
        uploadedPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The photo viewer takes the tab's photos as UserProfilePhotoModel urls.
                List<UserProfilePhotoModel> imageList = new ArrayList<>();
                // Rows are built in adapter order and the photo list gets no header or footer
                // here, so the tapped position is the same index in imageList.
                for (FeedModel feed : userProfilePhotoAdapter.getDataList()) {
                    UserProfilePhotoModel photoModel = new UserProfilePhotoModel();
                    photoModel.photoUrl = feed.photo;
                    imageList.add(photoModel);
                }
                tapImage(imageList, position);
            }
        });
        // Only the photo list is made visible here; the other lists keep their layout visibility
        // until a tab is chosen.
        uploadedPhotoListView.setVisibility(View.VISIBLE);
        uploadedPostListView = (ListView) mFragmentView.findViewById(R.id.fragment_user_profile_post_lv);
        uploadedPostListView.setOnScrollListener(this);
        pairedWithListView = (ListView) mFragmentView.findViewById(R.id.fragment_user_profile_paired_with_lv);
        pairedWithListView.setOnScrollListener(this);
        likesListView = (ListView) mFragmentView.findViewById(R.id.fragment_user_profile_profile_likes_lv);
        likesListView.setOnScrollListener(this);
        userProfilePic = (RoundedImageView) mFragmentView.findViewById(R.id.fragment_user_profile_pic_iv);
        userProfilePic.setOnClickListener(this);
        ivLikesIndicator = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_likes_active_iv);
        ivPhotoIndicator = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_photo_active_iv);
        ivPairedIndicator = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_paired_with_active_iv);
        ivPostIndicator = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_post_active_iv);
        ivUserProfileWall = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_profile_wall_iv);
        ivUserProfileLikeBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_like_btn_iv);
        ivUserProfileLikeBtn.setOnClickListener(this);
        ivUserProfileEditBtn = (ImageView) mFragmentView.findViewById(R.id.fragment_user_profile_edit_iv);
        ivUserProfileEditBtn.setOnClickListener(this);
        tvPhotosCount = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_photo_count_tv);
        tvPostsCount = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_post_count_tv);
        tvPairedCount = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_paired_with_count_tv);
        tvLikesCount = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_likes_count_tv);
        tvAboutMe = (TextView) mFragmentView.findViewById(R.id.fragment_user_profile_about_me_tv);

        // The host activity must implement UserProfileListener or this cast fails. The call marks
        // the point from which updateUserProfileDetail can write to these views.
        if (isObjectCreated) {
            ((UserProfileListener) getActivity()).viewsCompleted();
        }

        isObjectCreated = false;

        initializeLoadMore();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {

        // mUserProfile must already be set when the menu is built. The ids are compared ignoring
        // case. Only another user's profile gets the menu, the like button and possibly the
        // message action.
        if (!mUserProfile.userProfileDetailModel.profileId.equalsIgnoreCase(homeActivity.getLoggedInUserId())) {
            mActivity.getMenuInflater().inflate(R.menu.menu_user_profile, menu);
            mMenu = menu;
            // Already friends, so the friend-request action is hidden.
            if (mUserProfile.userProfileDetailModel.isFriend) {
                menu.findItem(R.id.action_friend).setVisible(false);
            }

            ivUserProfileLikeBtn.setVisibility(View.VISIBLE);

            // The filled like icon marks a profile that is already liked; otherwise the layout's
            // icon stays.
            if (mUserProfile.userProfileDetailModel.isLike) {
                ivUserProfileLikeBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.user_like));
            }

            // A quickBloxId of -1 hides the message action, so no conversation can be opened for
            // that profile.
            if (mUserProfile.userProfileDetailModel.quickBloxId == -1) {
                menu.findItem(R.id.sendMessage).setVisible(false);
            }

            ivUserProfileEditBtn.setVisibility(View.GONE);
        } else {
            ivUserProfileLikeBtn.setVisibility(View.GONE);
            ivUserProfileEditBtn.setVisibility(View.VISIBLE);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Every click first hides the empty-list label. The tab methods show it again if their
        // list is empty.
        hideTabListLabel();
        switch (v.getId()) {
            case R.id.fragment_user_profile_photo_tab_ll:
                photosPostsListVisibleCase();
                break;
            case R.id.fragment_user_profile_post_tab_ll:
                allPostsVisibleCase();
                break;
            case R.id.fragment_user_profile_paired_with_tab_ll:
                pairedListVisibleCase();
                break;
            case R.id.fragment_user_profile_likes_tab_ll:
                likesListVisibleCase();
                break;
            case R.id.fragment_user_profile_pic_iv:
                // Only the owner can change the profile picture; a tap on someone else's picture
                // does nothing.
                if (mUserProfile.userProfileDetailModel.profileId.equalsIgnoreCase(homeActivity.getLoggedInUserId())) {
                    isFragmentReplaced = false;
                    isWall = false;
                    openOptionActivity();
                }
                break;
            case R.id.fragment_user_profile_like_btn_iv:
                if (homeActivity.isInternetWorking()) {
                    // A profile can be liked once. A second tap only shows the liked message, and
                    // nothing happens while offline.
                    if (!mUserProfile.userProfileDetailModel.isLike) {
                        progressBarListener.showProgressDialog();
                        AppController.getInstance(mActivity).likeUserProfile(homeActivity.getLoggedInUserId(), mUserProfile.userProfileDetailModel.profileId, homeActivity.getUserAuthToken());
                    } else {
                        CustomToast.show(mActivity, mActivity.getResources().getString(R.string.liked));
                    }
                }
                break;

            case R.id.fragment_user_profile_edit_iv:
                // The edit button replaces the cover, so isWall is true here. The button is only
                // visible on one's own profile.
                isFragmentReplaced = false;
                isWall = true;
                openOptionActivity();
                break;
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }

    /**
     * Switching tabs shows only that tab's list and indicator; its adapter keeps the pages loaded
     * so far, and so does its page counter.
     */
    private void likesListVisibleCase() {
        activeTab = LIKES_TAB;
        uploadedPhotoListView.setVisibility(View.INVISIBLE);
        uploadedPostListView.setVisibility(View.INVISIBLE);
        pairedWithListView.setVisibility(View.INVISIBLE);
        likesListView.setVisibility(View.VISIBLE);
        ivLikesIndicator.setVisibility(View.VISIBLE);
        ivPhotoIndicator.setVisibility(View.INVISIBLE);
        ivPairedIndicator.setVisibility(View.INVISIBLE);
        ivPostIndicator.setVisibility(View.INVISIBLE);
        // The message depends on the profile's likes list, not on rows added later by paging.
        if (mUserProfile.userProfileDetailModel.likes.size() < 1 && activeTab == LIKES_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_likes_yet));
        }
    }

    private void pairedListVisibleCase() {
        // This tab shows no empty message here; onResume is where the paired list gets one.
        activeTab = PAIRED_WITH_TAB;
        uploadedPhotoListView.setVisibility(View.INVISIBLE);
        uploadedPostListView.setVisibility(View.INVISIBLE);
        pairedWithListView.setVisibility(View.VISIBLE);
        likesListView.setVisibility(View.INVISIBLE);
        ivLikesIndicator.setVisibility(View.INVISIBLE);
        ivPhotoIndicator.setVisibility(View.INVISIBLE);
        ivPairedIndicator.setVisibility(View.VISIBLE);
        ivPostIndicator.setVisibility(View.INVISIBLE);
    }

    private void allPostsVisibleCase() {
        activeTab = POST_TAB;
        uploadedPostListView.setVisibility(View.VISIBLE);
        uploadedPhotoListView.setVisibility(View.INVISIBLE);
        pairedWithListView.setVisibility(View.INVISIBLE);
        likesListView.setVisibility(View.INVISIBLE);
        ivLikesIndicator.setVisibility(View.INVISIBLE);
        ivPhotoIndicator.setVisibility(View.INVISIBLE);
        ivPairedIndicator.setVisibility(View.INVISIBLE);
        ivPostIndicator.setVisibility(View.VISIBLE);
        if (mUserProfile.userProfileDetailModel.posts.size() < 1 && activeTab == POST_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_posts_added_yet));
        }
    }

    private void photosPostsListVisibleCase() {
        activeTab = PHOTO_TAB;
        uploadedPhotoListView.setVisibility(View.VISIBLE);
        uploadedPostListView.setVisibility(View.INVISIBLE);
        pairedWithListView.setVisibility(View.INVISIBLE);
        likesListView.setVisibility(View.INVISIBLE);
        ivLikesIndicator.setVisibility(View.INVISIBLE);
        ivPhotoIndicator.setVisibility(View.VISIBLE);
        ivPairedIndicator.setVisibility(View.INVISIBLE);
        ivPostIndicator.setVisibility(View.INVISIBLE);
        // Uses the profile's photos list, which the photo adapter was built on.
        if (mUserProfile.userProfileDetailModel.photos.size() < 1) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_photos_uploaded_yet));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The option screen answers with a string extra keyed by the choose_option resource,
        // compared case-insensitively with the camera and gallery strings. Any other value starts
        // nothing. This branch checks only that data exists, not the result code.
        if (data != null && requestCode == IMAGE_OPTION) {
            String tabOptionBtn = data.getStringExtra(mActivity.getResources().getString(R.string.choose_option));
            if (tabOptionBtn.equalsIgnoreCase(mActivity.getResources().getString(R.string.camera))) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output URI is chosen with isWall, so the capture location can differ for
                // cover and profile picture.
                imgUri = homeActivity.getImageUri(isWall);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                // Started from the activity, so the result reaches this fragment only if the
                // activity passes it on.
                mActivity.startActivityForResult(cameraIntent, CAMERA_CODE);
            } else if (tabOptionBtn.equalsIgnoreCase(mActivity.getResources().getString(R.string.gallery))) {
                mActivity.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Choose an image"), GALLERY_CODE);
            }
        } else if (requestCode == CAMERA_CODE && (resultCode == Activity.RESULT_OK)) {
            // The dialog appears 1200 ms later while handleImageOrientation works on the file. The
            // rect shape is used for the cover and circle for the profile picture.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressBarListener.showProgressDialog();
                }
            }, DELAY_TIME_HANDLER);
            if (isWall) {
                homeActivity.handleImageOrientation(mActivity, imgUri.getPath(),
                        mActivity.getResources().getString(R.string.rect), isWall);
            } else {
                homeActivity.handleImageOrientation(mActivity, imgUri.getPath(),
                        mActivity.getResources().getString(R.string.circle), isWall);
            }
        } else if (requestCode == GALLERY_CODE && (resultCode == Activity.RESULT_OK)) {
            if (data.getData() != null) {
                String mImagePath;
                // Below API 19 the URI is resolved with getPath, from 19 on with getImagePath. A
                // null or empty path shows the load-error toast instead of cropping.
                if (Build.VERSION.SDK_INT < 19)
                    mImagePath = homeActivity.getPath(data.getData());
                else
                    mImagePath = homeActivity.getImagePath(data.getData());
                if (mImagePath != null && !mImagePath.equalsIgnoreCase("")) {
                    // The crop screen gets the file path, isWall and the shape, and reports back
                    // under GALLERY_CROP_CODE.
                    Intent cropIntent = new Intent(mActivity, CropImageActivity.class);
                    cropIntent.putExtra(mActivity.getResources().getString(R.string.crop_image_url), mImagePath);
                    cropIntent.putExtra(mActivity.getResources().getString(R.string.is_wall), isWall);
                    if (isWall) {
                        cropIntent.putExtra(mActivity.getResources().getString(R.string.shape), mActivity.getResources().getString(R.string.rect));
                    } else {
                        cropIntent.putExtra(mActivity.getResources().getString(R.string.shape), mActivity.getResources().getString(R.string.circle));
                    }
                    mActivity.startActivityForResult(cropIntent, GALLERY_CROP_CODE);
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unable_to_load_gallery_image), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unable_to_load_gallery_image), Toast.LENGTH_SHORT).show();
            }

        } else if ((requestCode == CAMERA_CROP_CODE && (resultCode == Activity.RESULT_OK) || (requestCode == GALLERY_CROP_CODE && (resultCode == Activity.RESULT_OK)))) {

            // Both crop flows end here, with the file path in the image_path extra.
            final String image = data.getStringExtra(mActivity.getResources().getString(R.string.image_path));
            // After 100 ms the file is decoded and shown. Its path is kept, so later onResume and
            // updateUserProfileDetail calls show the local file, and then it is uploaded. Only the
            // profile picture also goes to QuickBlox.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Bitmap myBitmap = BitmapFactory.decodeFile(image);

                    if (isWall) {
                        ivUserProfileWall.setImageBitmap(myBitmap);
                        wallImageFilePath = image;
                        AppController.getInstance(mActivity).updateUserCoverPic(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), image);
                    } else {
                        userProfilePic.setImageBitmap(myBitmap);
                        profilePicImageFilePath = image;
                        AppController.getInstance(mActivity).updateUserProfilePic(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), image);
                        // The name comes from the shared preference key userName, with an empty
                        // string as default.
                        updateProfilePictureInQuickBlox(homeActivity.sharePreferenceManager.getString("userName", ""), image);
                    }
                }
            }, DELAY_TIME);
        }
    }

    private void updateProfilePictureInQuickBlox(String userName, @NonNull String image) {

        // Uses the shown profile's quickBloxId, which is the logged-in user's, since only one's
        // own profile reaches this path. Success and failure are only logged; the two-argument
        // onSuccess does nothing.
        QuickBloxHelper.getInstance().updateProfilePicture(userName, mUserProfile.userProfileDetailModel.quickBloxId, new File(image), new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            @Override
            public void onSuccess() {
                Log.i("QuickBlox", "Profile Pic Updated Successfully on UserProfile");
            }

            @Override
            public void onError(List list) {
                Log.i("QuickBlox", "Profile Pic Updation Failed  on UserProfile");
            }


        });
    }

    private void openOptionActivity() {
        Intent optionActivity = new Intent(mActivity, ImageOptionActivity.class);
        // Sent with IMAGE_OPTION; the new screen slides up, and the current one gets no exit
        // animation.
        mActivity.startActivityForResult(optionActivity, IMAGE_OPTION);
        mActivity.overridePendingTransition(R.anim.slide_up_slow, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are refreshed on every resume. The photo and post counts are ints turned into
        // text by concatenation; the friends and likes counts go to setText as they are.
        tvPhotosCount.setText("" + mUserProfile.userProfileDetailModel.count.uploadedPhotosCount);
        tvPairedCount.setText(mUserProfile.userProfileDetailModel.count.friendsCount);
        tvPostsCount.setText("" + mUserProfile.userProfileDetailModel.count.postCount);
        tvLikesCount.setText(mUserProfile.userProfileDetailModel.count.profileGotLikedCount);
        tvUserName.setText(mUserProfile.userProfileDetailModel.firstName + mActivity.getResources().getString(R.string.space) + mUserProfile.userProfileDetailModel.lastName);
        tvAboutMe.setText(mUserProfile.userProfileDetailModel.aboutMe);

        // Skipped after an image edit, so returning from the picker does not reload pictures.
        // Where a local file exists, it wins over the URL.
        if (isFragmentReplaced) {
            if (wallImageFilePath == null) {
                mImageLoader.displayImage(mUserProfile.userProfileDetailModel.coverPhoto, ivUserProfileWall, mDefaultOptions);
            } else {
                ivUserProfileWall.setImageBitmap(BitmapFactory.decodeFile(wallImageFilePath));
            }
            if (profilePicImageFilePath == null) {
                mImageLoader.displayImage(mUserProfile.userProfileDetailModel.profilePic, userProfilePic, mOptions);
            } else {
                userProfilePic.setImageBitmap(BitmapFactory.decodeFile(profilePicImageFilePath));
            }
        }

        // Adapters are attached before the empty labels. updatedPostImageList is then cleared, so
        // the photo viewer's last list is not reused.
        currentTabUISetup();
        updatedPostImageList = null;
        // Empty labels for likes, paired and posts; the photo label is set in currentTabUISetup.
        // For example, an empty friends list with the paired tab active shows the no-paired-friend
        // message.
        if (mUserProfile.userProfileDetailModel.likes.size() < 1 && activeTab == LIKES_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_likes_yet));
        }
        if (mUserProfile.userProfileDetailModel.friends.size() < 1 && activeTab == PAIRED_WITH_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_paired_friend_with_you));
        }
        if (mUserProfile.userProfileDetailModel.posts.size() < 1 && activeTab == POST_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_posts_added_yet));
        }
    }

    private void currentTabUISetup() {

        // Each adapter is built once, over the profile's list at that time, so rows added by
        // paging stay when the screen shows again. setAdapter still runs every time, since
        // onCreateView may have made new list views.
        if (userProfilePhotoAdapter == null)
            userProfilePhotoAdapter = new FeedAdapter(mActivity, mUserProfile.userProfileDetailModel.photos, UserProfileFragment.this);
        uploadedPhotoListView.setAdapter(userProfilePhotoAdapter);
        if (feedAdapter == null)
            feedAdapter = new FeedAdapter(mActivity, mUserProfile.userProfileDetailModel.posts, UserProfileFragment.this);

        uploadedPostListView.setAdapter(feedAdapter);
        if (pairedWithAdapter == null)
            pairedWithAdapter = new UserAdapter(mActivity, mUserProfile.userProfileDetailModel.friends, UserProfileFragment.this);
        pairedWithListView.setAdapter(pairedWithAdapter);
        if (likesAdapter == null)
            likesAdapter = new UserAdapter(mActivity, mUserProfile.userProfileDetailModel.likes, UserProfileFragment.this);
        likesListView.setAdapter(likesAdapter);
        if (mUserProfile.userProfileDetailModel.photos.size() < 1 && activeTab == PHOTO_TAB) {
            tabListLabelMessage.setVisibility(View.VISIBLE);
            tabListLabelMessage.setText(mActivity.getResources().getString(R.string.No_photos_uploaded_yet));
        }
    }

    private void hideTabListLabel() {
        tabListLabelMessage.setVisibility(View.GONE);
    }

    /**
     * Must run after prepareViews, because it writes to the views. It sets the model that onResume
     * and onCreateOptionsMenu read.
     */
    public void updateUserProfileDetail(ResponseModel mUserProfile) {
        this.mUserProfile = mUserProfile;
        // The cover URL is loaded only when there is no local cover and the URL is not null;
        // otherwise the local path is decoded.
        if (wallImageFilePath == null && this.mUserProfile.userProfileDetailModel.coverPhoto != null) {
            mImageLoader.displayImage(this.mUserProfile.userProfileDetailModel.coverPhoto, ivUserProfileWall, mDefaultOptions);
        } else {
            ivUserProfileWall.setImageBitmap(BitmapFactory.decodeFile(wallImageFilePath));
        }
        if (profilePicImageFilePath == null) {
            mImageLoader.displayImage(this.mUserProfile.userProfileDetailModel.profilePic, userProfilePic, mOptions);
        } else {
            userProfilePic.setImageBitmap(BitmapFactory.decodeFile(profilePicImageFilePath));
        }
        tvPhotosCount.setText(convertIntToString(this.mUserProfile.userProfileDetailModel.count.uploadedPhotosCount));
        tvPairedCount.setText(this.mUserProfile.userProfileDetailModel.count.friendsCount);
        tvPostsCount.setText(convertIntToString(this.mUserProfile.userProfileDetailModel.count.postCount));
        tvLikesCount.setText(this.mUserProfile.userProfileDetailModel.count.profileGotLikedCount);
        // Only the active tab's adapter gets the new list, posts or photos; the paired and likes
        // adapters keep their rows.
        if (feedAdapter != null && activeTab == POST_TAB) {
            feedAdapter.updateFeed(this.mUserProfile.userProfileDetailModel.posts);
            moveListAtLast(uploadedPostListView, 0);
        } else if (userProfilePhotoAdapter != null && activeTab == PHOTO_TAB) {
            userProfilePhotoAdapter.updateFeed(this.mUserProfile.userProfileDetailModel.photos);
            moveListAtLast(uploadedPhotoListView, 0);
        }
    }

    /**
     * The page goes to the tab active when the answer arrives, and that tab's loader is reset. A
     * null list adds nothing but still ends loading. The photo tab clears isLoadingMore itself;
     * the other tabs leave that to resetLoadMoreView.
     */
    public void userMoreProfileDetail(@NonNull UserProfileMoreModel mProfileMoreDetail) {
        if (activeTab == PHOTO_TAB) {
            if (mProfileMoreDetail.photos != null) {
                userProfilePhotoAdapter.addFeed(mProfileMoreDetail.photos);
            }
            photoListFooter.setVisibility(View.GONE);
            isLoadingMore = false;
        } else if (activeTab == POST_TAB) {
            if (mProfileMoreDetail.posts != null) {
                feedAdapter.addFeed(mProfileMoreDetail.posts);
            }
            resetLoadMoreView(uploadedPostListView);
        } else if (activeTab == PAIRED_WITH_TAB) {
            if (mProfileMoreDetail.friends != null) {
                pairedWithAdapter.addFeed(mProfileMoreDetail.friends);
            }
            resetLoadMoreView(pairedWithListView);
        } else if (activeTab == LIKES_TAB) {
            if (mProfileMoreDetail.likes != null) {
                likesAdapter.addFeed(mProfileMoreDetail.likes);
            }
            resetLoadMoreView(likesListView);
        }

    }

    @Override
    public void user(@NonNull FriendModel user) {
        if (homeActivity.isInternetWorking()) {
            // A tap on a user in a list or in the tagged-friends popup loads that user's profile,
            // but only when online.
            AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        }
    }

    public void updateFriendRequestBtnUI() {
        // mMenu is set only for another user's profile, so this must only be called then.
        mMenu.findItem(R.id.action_friend).setVisible(false);
    }

    public void updateUserProfileLikeBtnUI() {
        ivUserProfileLikeBtn.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.user_like));
    }

    @NonNull
    private Bundle getDataBundle() {
        Bundle b = new Bundle();
        // The QuickBlox id is passed as text; a conversation is only offered when it is not -1.
        b.putString(mActivity.getResources().getString(R.string.user_id), String.valueOf(mUserProfile.userProfileDetailModel.quickBloxId));
        b.putString(mActivity.getResources().getString(R.string.user_name), mUserProfile.userProfileDetailModel.firstName + mActivity.getResources().getString(R.string.space) + mUserProfile.userProfileDetailModel.lastName);
        return b;
    }

    @Override
    public void openCommentList(String feedId) {
        homeActivity.hideTabBar();
        // getDataBundle(feedId) is a different overload from the one above.
        CommentFragment mFragment = new CommentFragment();
        mFragment.setArguments(getDataBundle(feedId));
        fragmentPushPopListener.pushFragmentInFragment(currentTab, mFragment);
    }

    @Override
    public void feedBookMark(String feedId) {
        currentBookmarkPostId = feedId;
        // The id is kept so saveBookMark() can mark the same post in the other adapter.
        AppController.getInstance(mActivity).feedBookMark(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), feedId);
    }

    @Override
    public void openFeedViewsFragment(String feedId) {
        // selectedFeedId is kept for the views response; the request asks for page 1.
        selectedFeedId = feedId;
        AppController.getInstance(mActivity).getFeedViewsList(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), feedId, 1);
    }

    @Override
    public void tagFriendsList(List<FriendModel> taggedFriendList) {
        View popupView = layoutInflater.inflate(R.layout.pop_window_feed_tagged_friends, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ListView tagFriends = (ListView) popupView.findViewById(R.id.pop_window_feed_tagged_friends_lv);
        // Taps on a tagged friend come back to user(FriendModel).
        tagFriends.setAdapter(new UserAdapter(mActivity, taggedFriendList, UserProfileFragment.this));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Gives the window a background drawable, which older Android versions need before outside
        // touches dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        // Anchored at the top of the root layout, 10 px in, at the y of the bottom of the rect
        // AppUtil.locateView returns for the edit button.
        popupWindow.showAtLocation((View) mFragmentView.findViewById(R.id.fragment_user_profile_rl), Gravity.TOP, 10, AppUtil.locateView(mFragmentView.findViewById(R.id.fragment_user_profile_edit_iv)).bottom);
        popupView.findViewById(R.id.pop_window_feed_tagged_friends_cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void option(View view, String postId, @NonNull String id) {
        // Own posts get the delete popup; other posts get the options popup, placed at the
        // toolbar's top.
        if (id.equals(homeActivity.getLoggedInUserId())) {
            showDeletePopupWindow(mFragmentView, postId);
        } else {
            showPopWindow(mFragmentView, AppUtil.locateView(mToolbar).top, false, postId);
        }
    }

    public void saveBookMark() {
        // The active tab's adapter marks its pending post. The other adapter is synced by post id,
        // but only if it has rows. This overload uses the id kept by feedBookMark.
        if (activeTab == POST_TAB) {
            feedAdapter.newPostBookMark();
            if (userProfilePhotoAdapter.getCount() > 0) {
                userProfilePhotoAdapter.syncPostBookMark(currentBookmarkPostId);
            }
        } else {
            userProfilePhotoAdapter.newPostBookMark();
            if (feedAdapter.getCount() > 0) {
                feedAdapter.syncPostBookMark(currentBookmarkPostId);
            }
        }
    }

    /**
     * Same steps as saveBookMark(), with the given id shadowing the field.
     */
    public void saveBookMark(String currentBookmarkPostId) {
        if (activeTab == POST_TAB) {
            feedAdapter.newPostBookMark();
            if (userProfilePhotoAdapter.getCount() > 0) {
                userProfilePhotoAdapter.syncPostBookMark(currentBookmarkPostId);
            }
        } else {
            userProfilePhotoAdapter.newPostBookMark();
            if (feedAdapter.getCount() > 0) {
                feedAdapter.syncPostBookMark(currentBookmarkPostId);
            }
        }
    }

    /**
     * On the post tab, the photo adapter reports whether the deleted post was also a photo. A
     * delete on the photo tab always counts as a photo, and the post list drops the same id.
     */
    public void deletePost() {
        String postId;
        boolean isPhotoDeleted = false;
        if (activeTab == POST_TAB) {
            postId = feedAdapter.getDeletePostId();
            feedAdapter.deleteFeed();
            isPhotoDeleted = userProfilePhotoAdapter.deleteFeed(postId);
        } else {
            postId = userProfilePhotoAdapter.getDeletePostId();
            isPhotoDeleted = true;
            userProfilePhotoAdapter.deleteFeed();
            feedAdapter.deleteFeed(postId);
        }

        // Counts only go down while above zero. Example: with photos 3 and posts 5, deleting a
        // text-only post from the post tab gives 3 and 4. Deleting a photo from the photo tab
        // gives 2 and 4.
        int photosCount = mUserProfile.userProfileDetailModel.count.uploadedPhotosCount;
        int postsCount = mUserProfile.userProfileDetailModel.count.postCount;

        if (photosCount > 0) {
            if(isPhotoDeleted){
                mUserProfile.userProfileDetailModel.count.uploadedPhotosCount--;
                tvPhotosCount.setText("" + mUserProfile.userProfileDetailModel.count.uploadedPhotosCount);
            }
        }


        if (postsCount > 0) {
            mUserProfile.userProfileDetailModel.count.postCount--;
            tvPostsCount.setText("" + mUserProfile.userProfileDetailModel.count.postCount);
        }

    }

    @Override
    public void tapImage(List<UserProfilePhotoModel> imageList, int position) {
        // Stored in the static field the viewer reads; the position goes in the click_image extra.
        updatedPostImageList = imageList;
        PhotoViewerFragment mFragment = new PhotoViewerFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(mActivity.getResources().getString(R.string.click_image), position);
        mFragment.setArguments(bundle);
        fragmentPushPopListener.pushFragmentInFragment(currentTab, mFragment);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // onScroll only keeps the latest positions; the check runs when the scroll state changes.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.currentTotalItemCount = totalItemCount;
    }

    private void isScrollCompleted() {

        // A load starts when the list comes to rest with its last row visible and no load running.
        // Example: first visible 10 and 5 visible gives lastItem 15. With 15 in total the next
        // page is requested; with 20 it waits.
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            int lastItem = (currentFirstVisibleItem + currentVisibleItemCount);
            if (lastItem == currentTotalItemCount && !isLoadingMore) {
                loadData();
            }
        }
    }

    /**
     * The page counters are pre-incremented, so the first load-more of a tab asks for page 2. A
     * tab switch keeps its counter, as its adapter keeps its rows. Nothing is sent while offline.
     */
    private void loadData() {
        if (homeActivity.isInternetWorking()) {
            if (activeTab == PHOTO_TAB) {
                // Set before the request, so further idle events send nothing until a result or
                // hideLoaderView clears it.
                isLoadingMore = true;
                photoListFooter.setVisibility(View.VISIBLE);
                AppController.getInstance(mActivity).loadMoreUserProfileDetail(mUserProfile.userProfileDetailModel.profileId, homeActivity.getLoggedInUserId(), ++photoPage, homeActivity.getUserAuthToken(), activeTab);
            } else if (activeTab == POST_TAB) {
                isLoadingMore = true;
                // The one shared loadMoreFooter is added to whichever list is being paged.
                loadMoreFooter.setVisibility(View.VISIBLE);
                uploadedPostListView.addFooterView(loadMoreFooter);
                AppController.getInstance(mActivity).loadMoreUserProfileDetail(mUserProfile.userProfileDetailModel.profileId, homeActivity.getLoggedInUserId(), ++postPage, homeActivity.getUserAuthToken(), activeTab);
            } else if (activeTab == PAIRED_WITH_TAB) {
                isLoadingMore = true;
                loadMoreFooter.setVisibility(View.VISIBLE);
                pairedWithListView.addFooterView(loadMoreFooter);
                AppController.getInstance(mActivity).loadMoreUserProfileDetail(mUserProfile.userProfileDetailModel.profileId, homeActivity.getLoggedInUserId(), ++pairedWithPage, homeActivity.getUserAuthToken(), activeTab);
            } else if (activeTab == LIKES_TAB) {
                isLoadingMore = true;
                loadMoreFooter.setVisibility(View.VISIBLE);
                likesListView.addFooterView(loadMoreFooter);
                AppController.getInstance(mActivity).loadMoreUserProfileDetail(mUserProfile.userProfileDetailModel.profileId, homeActivity.getLoggedInUserId(), ++likesPage, homeActivity.getUserAuthToken(), activeTab);
            }
        }
    }

    /**
     * Ends loading for the active tab as userMoreProfileDetail does, but adds no rows, so the next
     * scroll to the end can request again.
     */
    public void hideLoaderView() {
        if (activeTab == PHOTO_TAB) {
            photoListFooter.setVisibility(View.GONE);
            isLoadingMore = false;
        } else if (activeTab == POST_TAB) {
            resetLoadMoreView(uploadedPostListView);
        } else if (activeTab == PAIRED_WITH_TAB) {
            resetLoadMoreView(pairedWithListView);
        } else if (activeTab == LIKES_TAB) {
            resetLoadMoreView(likesListView);
        }
    }

    /**
     * The host activity must implement this. viewsCompleted is called once, from the first
     * prepareViews.
     */
    public interface UserProfileListener {
        void viewsCompleted();
    }
}
