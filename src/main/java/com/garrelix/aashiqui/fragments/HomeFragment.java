/*
 * Shows the signed-in user's paginated feed and its notification badge, and sends every server
 * request through AppController. Responses come back through the public updateFeed, which appends
 * pages above 1 and otherwise replaces the list. Offline, updateFeed is fed cached JSON. The
 * scroll listener records list positions; when scrolling stops at the last row, loadData asks for
 * the next page, and a stop over an unviewed post reports a view. The broadcast receiver is
 * registered in onResume and unregistered in onPause. Popups offer delete (own posts), other
 * actions, and the tagged-friends list.
 */
package com.garrelix.aashiqui.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FeedAdapter;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FeedResponseModel;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.receivers.MessageReceiver;
import com.garrelix.aashiqui.utils.AppUtil;
import com.google.gson.Gson;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, IWebServicesUrl, FeedAdapter.FeedListener, UserAdapter.UserTapListener, AbsListView.OnScrollListener {
    /// Global Variables
    private int notificationCount;
    /**
     * Set by showDeletePopupWindow and read by deleteFeed, so a delete popup must come before
     * deleteFeed.
     */
    private String deletePostId;
    /**
     * One-based page of the feed request. Pull-to-refresh and onResume reset it to 1, loadData
     * increments it, and updateFeed appends when it is above 1 and replaces the list otherwise.
     */
    private int page = 1;
    /**
     * Filled by onScroll and onScrollStateChanged; isScrollCompleted compares them to tell when
     * the last row is on screen.
     */
    private int currentScrollState;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentTotalItemCount;
    /**
     * Set before the bookmark request is sent, so whatever handles the response can read it
     * through getCurrentBookmarkActionPostId.
     */
    private String currentBookmarkActionPostId;
    /// Reference Variables
    private ListView homeFeedListView;
    private TextView notificationCountTv;
    private FeedAdapter homeFeedAdapter;
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so those two calls
     * must stay paired.
     */
    private MessageReceiver receiver;

    public HomeFragment() {
    }

    /**
     * Null until the first successful feeds/getFeeds result builds the adapter.
     */
    public FeedAdapter getFeedAdapter() {
        return homeFeedAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be a HomeActivity. The inflater is kept for the popups
        // built later.
        homeActivity = (HomeActivity) mActivity;
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getCurrentBookmarkActionPostId() {
        return currentBookmarkActionPostId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews();
        prepareToolBar(mActivity.getResources().getString(R.string.app_name), mFragmentView, homeActivity, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        /// for Registering broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only gets broadcasts sent with this exact action string.
        intentFilter.addAction("com.garrelix.aashiqui.HomeActivity");
        receiver = new MessageReceiver(homeActivity);
        mActivity.registerReceiver(receiver, intentFilter);

        // Online, page 1 is requested and the dialog is dismissed by updateFeed. Offline, the
        // cached JSON under the same key is shown, and nothing happens if no cache exists. Either
        // replaces the list, as do the page-1 requests sent on the way back to this screen.
        page = 1;
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getFeed(1, "feeds/getFeeds", homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        } else {
            if (homeActivity.getAppDatabase().getCount("feeds/getFeeds") > 0) {
                String json = homeActivity.getAppDatabase().getJson("feeds/getFeeds");
                FeedResponseModel feedResponseModel = new Gson().fromJson(json, FeedResponseModel.class);
                updateFeed(feedResponseModel, "feeds/getFeeds", feedResponseModel.errorCode);
            }
        }
        // Sent on every resume, whether the feed came from the network or from the cache.
        AppController.getInstance(mActivity).getNotificationCount(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }

    private void prepareViews() {
        /// initialize ListView
        homeFeedListView = (ListView) mFragmentView.findViewById(R.id.fragment_home_feed_lv);
        homeFeedListView.setOnScrollListener(this);

        /// initialize swipe layout for refresh listners
        setTopRefreshView(homeFeedListView);

        mSwipeRefreshLayoutTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (homeActivity.isInternetWorking()) {
                    page = 1;
                    AppController.getInstance(mActivity).getFeed(page, "feeds/getFeeds", homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
                } else {
                    // Offline no response will arrive for updateFeed to stop the spinner, so it is
                    // stopped here at once.
                    if (mSwipeRefreshLayoutTop != null) {
                        mSwipeRefreshLayoutTop.setRefreshing(false);
                    }
                }
            }
        });

        /// initialize listview adappter
        if (homeFeedAdapter != null) {
            homeFeedListView.setAdapter(homeFeedAdapter);
            homeFeedListView.setOnScrollListener(this);
        }

        /// initializing views
        notificationCountTv = (TextView) mFragmentView.findViewById(R.id.fragment_home_notifications_count_tv);
        // Restores the badge from the kept count: 0 hides it, 4 shows "4", 12 shows the nine_plus
        // string.
        if (notificationCount <= 0) {
            notificationCountTv.setVisibility(View.GONE);
        } else {
            notificationCountTv.setVisibility(View.VISIBLE);
            notificationCountTv.setText(notificationCount > 9 ? getResources().getString(R.string.nine_plus) : String.valueOf(notificationCount));
        }

        mFragmentView.findViewById(R.id.fragment_home_update_photo_tab_tv).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_home_update_status_tab_tv).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_home_notifications_tab_tv).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_home_bookmark_tab_tv).setOnClickListener(this);

        // Runs once the views exist, before any scroll can reach loadData, which adds
        // loadMoreFooter to the list.
        initializeLoadMore();
    }

    public void deleteFeed() {
        // Needs the adapter to exist and deletePostId to hold the post picked in the delete popup.
        homeFeedAdapter.deleteFeed(deletePostId);
    }

    @Override
    public void openFeedViewsFragment(String feedId) {
        // Only sends the request for page 1 of the viewers. selectedFeedId keeps the post id for
        // when the reply is handled.
        selectedFeedId = feedId;
        AppController.getInstance(mActivity).getFeedViewsList(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), feedId, 1);
    }

    /**
     * Handles both network and cached results. It stops the pull spinner, updates the badge from
     * the response, and removes the load-more footer. The list changes only when the result code
     * equals STATUS_CODE; the progress dialog is dismissed in every case. Both count fields go
     * through Integer.parseInt, so a result code or unread count that is not a number throws
     * NumberFormatException.
     */
    public void updateFeed(@NonNull FeedResponseModel feedResponseModel, @NonNull String key, @NonNull String feedResultCode) {
        /// Update the swipe refreshing state
        if (mSwipeRefreshLayoutTop != null) {
            mSwipeRefreshLayoutTop.setRefreshing(false);
        }
        /// updating notification count
        if (feedResponseModel.unreadNotificationCount != null && Integer.parseInt(feedResponseModel.unreadNotificationCount) > 0) {
            notificationCount = Integer.parseInt(feedResponseModel.unreadNotificationCount);
            notificationCountTv.setVisibility(View.VISIBLE);
            notificationCountTv.setText(Integer.parseInt(feedResponseModel.unreadNotificationCount) > 9 ?
                    getResources().getString(R.string.nine_plus) : feedResponseModel.unreadNotificationCount);
        } else {
            notificationCountTv.setVisibility(View.GONE);
            notificationCount = 0;
        }
        /// resets the progressBar and remove loadMoreView
        resetLoadMoreView(homeFeedListView);

        if (Integer.parseInt(feedResultCode) == STATUS_CODE) {
            if (key.equalsIgnoreCase("feeds/getFeeds")) {
                // The first success builds the adapter whatever the page, and re-attaches the
                // scroll listener.
                if (homeFeedAdapter == null) {
                    homeFeedAdapter = new FeedAdapter(mActivity, feedResponseModel.feeds, this, this);
                    homeFeedListView.setAdapter(homeFeedAdapter);
                    homeFeedListView.setOnScrollListener(this);
                } else {
                    // After loadData moves page from 1 to 2, the reply is appended; a page-1 reply
                    // from refresh or resume replaces the data.
                    if (page > 1) {
                        homeFeedAdapter.addFeed(feedResponseModel.feeds);
                    } else {
                        homeFeedAdapter.updateFeed(feedResponseModel.feeds);
                        // After replacing page 1, the list is repositioned through moveListAtLast
                        // with index 0.
                        moveListAtLast(homeFeedListView, 0);
                    }
                }
            } else if (key.equalsIgnoreCase("newPost")) {
                // Requires an adapter already built by an earlier feed result.
                homeFeedAdapter.updateFeed(feedResponseModel.feeds);
                moveListAtLast(homeFeedListView, 0);
            }
        }
        // Runs even when the result code is not STATUS_CODE, so the dialog shown before the
        // request never stays up.
        progressBarListener.progressBarDismiss();
    }

    @Override
    public void onClick(@NonNull View v) {
        // Each tab pushes a new fragment into the current tab's stack.
        switch (v.getId()) {
            case R.id.fragment_home_notifications_tab_tv:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new NotificationsFragment());
                /// setting GONE the notificationCount TextView
                notificationCountTv.setVisibility(View.GONE);
                notificationCount = 0;
                break;
            case R.id.fragment_home_bookmark_tab_tv:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new BookmarkFragment());
                break;
            case R.id.fragment_home_update_status_tab_tv:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new UpdateStatusFragment());
                break;
            case R.id.fragment_home_update_photo_tab_tv:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new UpdatePhotoTabFragment());
                break;
        }
    }

    @Override
    public void openCommentList(String postId) {
        // The tab bar is hidden before the comments screen is pushed. The post id reaches it
        // through getDataBundle.
        homeActivity.hideTabBar();
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(getDataBundle(postId));
        fragmentPushPopListener.pushFragmentInFragment(currentTab, commentFragment);
    }

    @Override
    public void feedBookMark(String postId) {
        // Stored before the request so the bookmark response can be matched to its post.
        currentBookmarkActionPostId = postId;
        progressBarListener.showProgressDialog();
        AppController.getInstance(mActivity).feedBookMark(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), postId);
    }

    @Override
    public void tagFriendsList(List<FriendModel> taggedFriendList) {
        // The tagged-friends popup is 1000 pixels tall. Its rows call back into user(FriendModel),
        // which closes it.
        View popupView = layoutInflater.inflate(R.layout.pop_window_feed_tagged_friends, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, 1000);
        ListView tagFriends = (ListView) popupView.findViewById(R.id.pop_window_feed_tagged_friends_lv);
        tagFriends.setAdapter(new UserAdapter(mActivity, taggedFriendList, this));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A 1x1 bitmap gives the popup a background, which PopupWindow needs before outside
        // touches will dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        // Placed at x 10, with y taken from the bottom edge that AppUtil.locateView gives for the
        // feed-item tabs row.
        popupWindow.showAtLocation((View) mFragmentView.findViewById(R.id.home_feed_rl), Gravity.TOP, 10, AppUtil.locateView(mFragmentView.findViewById(R.id.item_feed_adapter_tabs_ll)).bottom);
        popupView.findViewById(R.id.pop_window_feed_tagged_friends_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void option(View view, String postId, @NonNull String userId) {
        // Posts by the signed-in user get the delete popup. Other posts get showPopWindow,
        // anchored at the toolbar's top edge with false as the flag.
        if (userId.equals(homeActivity.getLoggedInUserId())) {
            showDeletePopupWindow(mFragmentView.findViewById(R.id.home_feed_rl), postId);
        } else {
            showPopWindow(mFragmentView.findViewById(R.id.home_feed_rl), AppUtil.locateView(mToolbar).top, false, postId);
        }
    }

    @Override
    protected void showDeletePopupWindow(View parent, String postId) {
        // Saved before the popup opens so deleteFeed can remove this post later.
        deletePostId = postId;
        View popupView = layoutInflater.inflate(R.layout.pop_window_delete_message, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        popupWindow.showAtLocation(parent, Gravity.TOP, 10, AppUtil.locateView(parent).centerY());
        popupView.findViewById(R.id.pop_window_delete_message_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.pop_window_delete_message_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes the popup and then sends the delete request; No only closes it.
                popupWindow.dismiss();
                AppController.getInstance(mActivity).getDeletePost(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), postId);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registerReceiver in onResume. Each resume registers a new receiver, so
        // skipping this would leave the old one registered.
        mActivity.unregisterReceiver(receiver);
        if (homeFeedAdapter != null) {
            homeFeedAdapter.onPause();
        }
    }

    @Override
    public void user(@NonNull FriendModel user) {
        // Used by rows in the tagged-friends popup. It closes the popup, shows the progress
        // dialog, then requests the tapped user's profile.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        progressBarListener.showProgressDialog();
        AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }

    @Override
    public void user(String userId) {
        // Same profile request as the FriendModel overload, but without the progress dialog.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        AppController.getInstance(mActivity).getUserProfile(userId, homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        // Every state change first checks for the end of the list, so stopping on the last row
        // starts loading the next page.
        isScrollCompleted();
        if (homeFeedAdapter.getDataList().size() > 0) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // When scrolling stops and there is data, the first visible post is reported as
                // viewed, unless the adapter already marks it viewed.
                if (!homeFeedAdapter.isFeedView(currentFirstVisibleItem)) {
                    AppController.getInstance(mActivity).viewFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), homeFeedAdapter.getFeedId(currentFirstVisibleItem));
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records positions; the work happens when the scroll state changes.
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
    }

    private void isScrollCompleted() {
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            // Example: first 8, visible 3, total 11 gives 11 == 11, so loadData runs unless a load
            // is already pending.
            int currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            if (currentLastItem == currentTotalItemCount) {
                if (!isLoadingMore)
                    loadData();
            }
        }
    }

    private void loadData() {
        // Offline nothing happens, and page stays unchanged.
        if (homeActivity.isInternetWorking()) {
            // The flag stops later idle events from sending the same page twice while the footer
            // is shown.
            isLoadingMore = true;
            homeFeedListView.addFooterView(loadMoreFooter);
            loadMoreFooter.setVisibility(View.VISIBLE);
            // Incremented before the request, so updateFeed sees page above 1 and appends.
            page++;
            AppController.getInstance(mActivity).getFeed(page, "feeds/getFeeds", homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        }
    }

    public void saveBookMark() {
        // Both delegate to the adapter and need it to exist.
        homeFeedAdapter.newPostBookMark();
    }

    public void postInAppropriated() {
        homeFeedAdapter.postInAppropriated();
    }

    public void updateNotificationCounter(int count) {
        // May be called before prepareViews, so the badge is looked up from the view root if
        // needed.
        if (notificationCountTv == null) {
            notificationCountTv = (TextView) mFragmentView.findViewById(R.id.fragment_home_notifications_count_tv);
        }
        if (count > 0) {
            notificationCount = count;
            notificationCountTv.setVisibility(View.VISIBLE);
            // 10 shows nine_plus and 7 shows "7". A count of 0 or less only hides the badge and
            // leaves the kept count unchanged.
            notificationCountTv.setText(notificationCount > 9 ? getResources().getString(R.string.nine_plus) : String.valueOf(notificationCount));
        } else {
            notificationCountTv.setVisibility(View.GONE);
        }
    }
}
