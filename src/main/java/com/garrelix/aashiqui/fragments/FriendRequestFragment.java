/*
 * Shows the incoming pairing requests page by page and lets the user accept or reject one, or open
 * the sender's profile. onActivityCreated builds the views and toolbar, requests page 1 and asks
 * the server to reset the unread friends badge. Each response goes through
 * updateFriendRequestList, which shows the empty label for an empty first page, creates the
 * adapter for the first non-empty page 1, appends load-more pages and then calls
 * resetLoadMoreView. The scroll handlers call loadData at the bottom, which raises the shared page
 * counter; an empty later page lowers it again so the same page can be asked for on the next
 * scroll.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FriendRequestAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;

public class FriendRequestFragment extends BaseFragment implements FriendRequestAdapter.UserTapListener,
        View.OnClickListener, AbsListView.OnScrollListener {

    private FriendRequestAdapter friendListAdapter;
    private TextView emptyFriendListTv;
    private ListView userFriendListView;
    /**
     * Starts at 1 because the first request passes it as it is; loadData pre-increments it for
     * each further page.
     */
    private int friendRequestPage = 1;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Sum of the first visible position and the visible count, compared with the total in
     * isScrollCompleted.
     */
    private int currentLastItem;
    private int currentTotalItemCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_friend, container, false);
        return mFragmentView;
    }

    /**
     * Part of the adapter's listener; no action is taken here.
     */
    @Override
    public void callFriend(String qbId) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareViews runs first because it sets homeActivity, which prepareToolBar and both
        // requests below read.
        prepareViews();
        prepareToolBar(mActivity.getResources().getString(R.string.pairing_request), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        progressBarListener.showProgressDialog();
        AppController.getInstance(mActivity).getPairedRequestFriendList(
                homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), friendRequestPage);
        // The badge reset is requested each time this method runs, whether or not the list request
        // succeeds.
        AppController.getInstance(mActivity).resetUnreadFriendsBadge(homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void prepareViews() {
        homeActivity = (HomeActivity) mActivity;
        // The pairing-request header and the divider of the shared friend layout are hidden,
        // leaving only the list and the empty label.
        mFragmentView.findViewById(R.id.fragment_friend_pairing_request_tv).setVisibility(View.GONE);
        emptyFriendListTv = (TextView) mFragmentView.findViewById(R.id.fragment_friend_empty_list_tv);
        // The label text is set once here; updateFriendRequestList only toggles its visibility.
        emptyFriendListTv.setText(mActivity.getResources().getString(R.string.No_paired_request_found));
        mFragmentView.findViewById(R.id.fragment_friend_divider_v).setVisibility(View.GONE);
        userFriendListView = (ListView) mFragmentView.findViewById(R.id.fragment_friend_paired_friend_lv);
        userFriendListView.setOnScrollListener(this);
        initializeLoadMore();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                fragmentPushPopListener.popFragmentInFragment();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void user(@NonNull FriendModel user) {
        if (homeActivity.isInternetWorking()) {
            AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken());
            // After the profile is requested, the adapter's rows are cleared.
            friendListAdapter.clearFriendList();
        }
    }

    @Override
    public void acceptFriendRequest(String friendShipId) {
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            // Accept and reject use the same call, told apart by the last argument: 1 here, 2 in
            // rejectFriendRequest. Offline, no request is sent and no dialog is shown.
            AppController.getInstance(mActivity).getAcceptRejectFriendRequest(homeActivity.getLoggedInUserId(),
                    friendShipId, homeActivity.getUserAuthToken(), 1);
        }
    }

    @Override
    public void rejectFriendRequest(String friendShipId) {
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getAcceptRejectFriendRequest(homeActivity.getLoggedInUserId(),
                    friendShipId, homeActivity.getUserAuthToken(), 2);
        }
    }

    /**
     * Updates friend request list
     *
     * @param friendsRequestList : response holding the friend requests
     */

    public void updateFriendRequestList(@NonNull FriendsResponseModel friendsRequestList) {
        // An existing adapter receives every response first: a load-more page is appended (a null
        // one adds nothing), any other response, including an empty or null list, updates the rows
        // already shown.
        if (null != friendListAdapter) {
            if (isLoadingMore && null != friendsRequestList.friendRequestList)
                friendListAdapter.addFeed(friendsRequestList.friendRequestList);
            else if (!isLoadingMore)
                friendListAdapter.updateFriendRequestList(friendsRequestList.friendRequestList);
        }
        // A null or empty list on page 1 shows the label and hides the list; on a later page these
        // cases only affect the counter below.
        if ((friendsRequestList.friendRequestList == null && friendRequestPage == 1)
                || (null != friendsRequestList.friendRequestList && friendsRequestList.friendRequestList.isEmpty() && friendRequestPage == 1)) {
            emptyFriendListTv.setVisibility(View.VISIBLE);
            userFriendListView.setVisibility(View.GONE);
        } else if (null == friendListAdapter && friendRequestPage == 1) {
            friendListAdapter = new FriendRequestAdapter(mActivity, friendsRequestList.friendRequestList, this);
            userFriendListView.setAdapter(friendListAdapter);
        }
        // An empty later page steps the counter back: if page 3 comes back empty it returns to 2,
        // so the next bottom scroll asks for page 3 again.
        if (null != friendsRequestList.friendRequestList
                && friendsRequestList.friendRequestList.isEmpty()
                && friendRequestPage > 1)
            friendRequestPage--;
        // Called on every response, including empty and null lists, so the load-more state set by
        // loadData is handed back here each time.
        resetLoadMoreView(userFriendListView);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.currentTotalItemCount = totalItemCount;
    }

    private void isScrollCompleted() {

        // Loading needs at least one visible row and a list that has stopped scrolling.
        if (this.currentVisibleItemCount > 0
                && this.currentScrollState == SCROLL_STATE_IDLE) {
            currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            // Example: first visible 8 and 4 visible gives 12; with 12 rows in total the bottom is
            // reached. isLoadingMore blocks a second request until a response arrives.
            if (currentLastItem == currentTotalItemCount && !isLoadingMore) {
                loadData();
            }
        }
    }

    /**
     *load More Friend List
     * It is called on scroll bottom of list
     */
    private void loadData() {
        // Offline, the flag stays false and no footer is added, so a later idle scroll at the
        // bottom retries.
        if (homeActivity.isInternetWorking()) {
            isLoadingMore = true;
            userFriendListView.addFooterView(loadMoreFooter);//addingLoadMoreFooter
            loadMoreFooter.setVisibility(View.VISIBLE);
            // Requests the page after the last one loaded.
            AppController.getInstance(mActivity).getPairedRequestFriendList(
                    homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), ++friendRequestPage);//ApiCall
        }
    }
}
