package com.garrelix.aashiqui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FeedModel;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for bookmark feeds
 */
public class BookmarkFragment extends BaseFragment implements View.OnClickListener, FeedAdapter.FeedListener, IWebServicesUrl, AbsListView.OnScrollListener {

    private TextView bookmarksNotFoundTv;
    private List<FeedModel> bookmarksList;
    private FeedAdapter bookmarksFeedAdapter;
    private ListView bookmarksListView;
    /**
     * Page of the last request: the first request asks for page "1", and each scroll load
     * pre-increments it, so the next asks for "2", and so on.
     */
    private int pageNo = 0;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Set by feedBookMark before its request. The next updateBookmarkList call then runs
     * deleteBookmark instead of appending, or shows the empty state for an empty response, and
     * clears the flag.
     */
    private boolean isUnBookmark;
    private int currentTotalItemCount;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Update the Global layout inflater object
        layoutInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

        // Assigning view with view of fragment message n notification and bookmark
        mFragmentView = inflater.inflate(R.layout.fragment_message_n_notifications_n_bookmark, container, false);

        // initializing home activity
        homeActivity = (HomeActivity) mActivity;

        return mFragmentView;
    }

    /**
     * Null until the first non-empty page arrives.
     */
    public FeedAdapter getBookmarksAdapter() {
        return bookmarksFeedAdapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //  Updating the toolbar according to the fragment message and notification bookmark
        prepareToolBar(mActivity.getResources().getString(R.string.Bookmarks), mFragmentView, homeActivity, true);

        // initializing button action listeners
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);

        //  initializing views
        initialization();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openFeedViewsFragment(String feedId) {
        // Stored in the shared field before the views request is sent.
        selectedFeedId = feedId;
        AppController.getInstance(mActivity).getFeedViewsList(homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken(), feedId, 1);
    }

    /**
     * Initializes the views and requests the first bookmark page if no adapter exists yet
     */
    private void initialization() {
        bookmarksListView = (ListView) mFragmentView.findViewById(R.id.lv_comments_feed);
        bookmarksListView.setOnScrollListener(this);
        bookmarksNotFoundTv = (TextView) mFragmentView.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        initializeLoadMore();
        // An existing adapter is reattached when the view is rebuilt, so no refetch happens.
        // Without one, progress is shown and page 1 is requested.
        if (bookmarksFeedAdapter == null) {
            progressBarListener.showProgressDialog();
            pageNo = 1;
            AppController.getInstance(mActivity).getFeedBookmarkList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), String.valueOf(pageNo));
        } else {
            bookmarksListView.setAdapter(bookmarksFeedAdapter);
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
        }
        AppController.getInstance(mActivity).getFeed(1, "feeds/getFeeds", homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records positions here; whether to load is decided when scrolling stops.
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        isScrollCompleted();
    }

    private void isScrollCompleted() {
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            // The next page loads only when the list is idle and the last row is visible. For
            // example, first 15 + visible 5 == total 20 triggers a load. isLoadingMore blocks a
            // second request until it is cleared, and a visible count of 0 skips an empty list.
            if ((currentFirstVisibleItem + currentVisibleItemCount == currentTotalItemCount) && !isLoadingMore) {
                loadData();
            }
        }
    }

    private void loadData() {
        // Without a connection nothing happens and pageNo is not advanced, so the same page is
        // tried on the next idle scroll.
        if (homeActivity.isInternetWorking()) {
            isLoadingMore = true;
            // The footer is added before the request. updateBookmarkList calls resetLoadMoreView
            // after every response.
            bookmarksListView.addFooterView(loadMoreFooter);
            loadMoreFooter.setVisibility(View.VISIBLE);
            AppController.getInstance(mActivity).getFeedBookmarkList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), String.valueOf(++pageNo));
        }
    }

    /**
     * Same empty state as updateBookmarkList, but the adapter is left untouched.
     */
    public void showNoBookmarkMessage() {
        bookmarksNotFoundTv.setVisibility(View.VISIBLE);
        bookmarksNotFoundTv.setText(mActivity.getResources().getString(R.string.no_bookmark_found));
        bookmarksListView.setVisibility(View.GONE);
    }

    public void dismissProgress() {
        progressBarListener.progressBarDismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Requests page 1 of feeds/getFeeds before the default back handling.
        AppController.getInstance(mActivity).getFeed(1, "feeds/getFeeds", homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
        return super.onBackPressed();
    }

    //  use to update list after getting response

    /**
     * Updates the bookmark list with the received page
     *
     * @param newBookmarksList bookmarked feed list
     */
    public void updateBookmarkList(@NonNull List<FeedModel> newBookmarksList) {
        if (bookmarksList == null) {
            bookmarksList = new ArrayList<>();
        }

        // The empty state is shown when the response is empty and either the accumulated list is
        // empty or the response is the refresh after an unbookmark. An empty later page changes
        // nothing.
        if (newBookmarksList.isEmpty() && (bookmarksList.size() == 0 || isUnBookmark)) {
            bookmarksNotFoundTv.setVisibility(View.VISIBLE);
            bookmarksNotFoundTv.setText(mActivity.getResources().getString(R.string.no_bookmark_found));
            bookmarksListView.setVisibility(View.GONE);
            if (bookmarksFeedAdapter != null) {
                bookmarksFeedAdapter.clearList();
            }
            isUnBookmark = false;
        } else if (bookmarksFeedAdapter == null) {
            // The first non-empty page creates the adapter; later pages are appended to
            // bookmarksList and the adapter is notified.
            bookmarksList.addAll(newBookmarksList);
            bookmarksFeedAdapter = new FeedAdapter(mActivity, bookmarksList, this);
            bookmarksListView.setAdapter(bookmarksFeedAdapter);
        } else if (newBookmarksList.size() > 0 && bookmarksFeedAdapter != null) {
            // After an unbookmark the response rows are not added; deleteBookmark updates the
            // adapter instead.
            if (isUnBookmark) {
                bookmarksFeedAdapter.deleteBookmark();
            } else if (newBookmarksList != null) {
                bookmarksList.addAll(newBookmarksList);
                bookmarksFeedAdapter.notifyDataSetChanged();
            }
            isUnBookmark = false;
        }
        // Runs for every response, including empty ones.
        resetLoadMoreView(bookmarksListView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openCommentList(String postId) {
        homeActivity.hideTabBar();
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(getDataBundle(postId));
        fragmentPushPopListener.pushFragmentInFragment(currentTab, commentFragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void feedBookMark(String postId) {
        // Must be set before the request so the following list update is treated as an unbookmark.
        isUnBookmark = true;
        progressBarListener.showProgressDialog();
        AppController.getInstance(mActivity).feedBookMark(homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken(), postId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tagFriendsList(List<FriendModel> taggedFriendList) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void option(View view, String postID, @NonNull String userId) {
        // The user's own posts get the delete popup; other posts get the general popup placed at
        // the toolbar's top.
        if (userId.equals(homeActivity.getLoggedInUserId())) {
            showDeleteBookmarkPopupWindow(mFragmentView.findViewById(R.id.lv_comments_feed), postID);
        } else {
            showPopWindow(mFragmentView.findViewById(R.id.lv_comments_feed), AppUtil.locateView(mToolbar).top, false, postID);
        }
    }

    /**
     * Shows a popup asking whether the given post should be deleted
     */
    private void showDeleteBookmarkPopupWindow(View parent, String postId) {
        //inflate the custom popup layout
        final View popupView = layoutInflater.inflate(R.layout.pop_window_delete_message, null);
        // create the popupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A 1x1 ARGB_8888 bitmap starts fully transparent. Giving the popup a background lets
        // outside touches dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        // this will locate the popup window position
        popupWindow.setContentView(popupView);
        // Placed 10 px from the left, at the vertical centre of the list.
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
                popupWindow.dismiss();
                // The popup is closed before the delete request is sent.
                AppController.getInstance(mActivity)
                        .getDeletePost(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(),
                                postId);
            }
        });
    }
}
