/*
 * Lists the users who viewed the feed item held in selectedFeedId, loaded page by page through
 * AppController. Each onResume requests the next page, and a scroll that stops at the bottom calls
 * loadData, which sets isLoadingMore, adds loadMoreFooter and asks for the page after that.
 * Responses come back through addFeedViews, which builds the adapter the first time and appends
 * afterwards, then clears the footer and the flag. onScroll stores the list position that
 * isScrollCompleted tests. Tapping a row or a user in the adapter requests that user's profile.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FeedViewsAdapter;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FeedViewsListModel;
import com.garrelix.aashiqui.models.FriendModel;

public class FeedViewsFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, FeedViewsAdapter.FeedViewsListener, UserAdapter.UserTapListener,
        AdapterView.OnItemClickListener {

    @Nullable
    private FeedViewsAdapter feedViewsListAdapter;
    private ListView feedViewsListView;
    /**
     * Starts at 0 and is pre-incremented before every request, so the first request asks for page
     * 1.
     */
    private int feedViewsPage;
    /**
     * These four values are copied from the latest onScroll and onScrollStateChanged calls and are
     * read only by isScrollCompleted.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    private int currentTotalItemCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_views, container, false);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) mActivity;
        prepareToolBar(mActivity.getResources().getString(R.string.views), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        prepareViews();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                homeActivity.hideKeyBoard(mActivity);
                homeActivity.showTabBar();
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume while online asks for the following page: the first resume asks for page 1,
        // a second resume for page 2. Offline, nothing is requested and no dialog is shown.
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getFeedViewsList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), selectedFeedId, ++feedViewsPage);
        }
    }

    @Override
    public void addFeedViews(@Nullable FeedViewsListModel feedViewsList) {
        // The first response builds the adapter even when it is null; later null responses add
        // nothing but still dismiss the progress dialog and the footer.
        if (null == feedViewsListAdapter) {
            feedViewsListAdapter = new FeedViewsAdapter(mActivity, feedViewsList, this, this);
            feedViewsListView.setAdapter(feedViewsListAdapter);
        } else {
            if (null != feedViewsList) {
                feedViewsListAdapter.addFeedViews(feedViewsList);
            }
        }
        progressBarListener.progressBarDismiss();
        // Removes the footer that loadData adds and lets the next page load.
        feedViewsListView.removeFooterView(loadMoreFooter);
        isLoadingMore = false;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The row position is turned into a user id by the adapter; unlike user(FriendModel), this
        // path does not check isInternetWorking.
        user(feedViewsListAdapter.getUserId(position));
    }

    @Override
    public void user(String userId) {
        AppController.getInstance(mActivity).getUserProfile(userId, homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void prepareViews() {
        // homeActivity is set here as well as in onActivityCreated, so later calls in this method
        // can use it.
        homeActivity = (HomeActivity) mActivity;
        feedViewsListView = (ListView) mFragmentView.findViewById(R.id.fragment_views_list);
        feedViewsListView.setOnScrollListener(this);
        feedViewsListView.setOnItemClickListener(this);
        initializeLoadMore();
        // Reattaches an adapter kept on this fragment instance when the view is rebuilt.
        if (feedViewsListAdapter != null) {
            feedViewsListView.setAdapter(feedViewsListAdapter);
        }
    }

    @Override
    public void user(@NonNull FriendModel user) {
        if (homeActivity.isInternetWorking()) {
            AppController.getInstance(mActivity).getUserProfile(user.userId,
                    homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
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

        // Loading needs at least one visible row and a list that has stopped scrolling.
        if (this.currentVisibleItemCount > 0
                && currentScrollState == SCROLL_STATE_IDLE) {
            // Example: rows 10 to 14 visible gives 10 + 5 = 15; with 15 rows in total the bottom
            // has been reached.
            int currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            // The isLoadingMore check stops a second request until addFeedViews resets the flag.
            if (currentLastItem == currentTotalItemCount && !isLoadingMore) {
                loadData();
            }
        }
    }

    private void loadData() {
        // Offline, the flag stays false and no footer is added, so the next idle scroll at the
        // bottom tries again.
        if (homeActivity.isInternetWorking()) {
            isLoadingMore = true;
            feedViewsListView.addFooterView(loadMoreFooter);
            loadMoreFooter.setVisibility(View.VISIBLE);
            // Uses HomeFragment.selectedFeedId, the same feed id onResume passes.
            AppController.getInstance(mActivity).getFeedViewsList(
                    homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(),
                    HomeFragment.selectedFeedId, ++feedViewsPage);
        }
    }
}
