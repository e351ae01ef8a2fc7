/*
 * Lists the user's friends page by page and starts a QuickBlox private chat with the friend who is
 * tapped. onResume requests the current page from AppController, and updateList takes each page's
 * response, building the adapter from page one and appending later pages. The scroll callbacks
 * record the list position. When scrolling stops with the last row visible and no load is running,
 * loadData shows the footer and requests the next page. Tapping a friend creates a private dialog
 * and, on success, pushes MessageConversationFragment with a bundle describing that dialog.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.List;

public class NewChatFragment extends BaseFragment implements View.OnClickListener, FriendRequestAdapter.UserTapListener, AbsListView.OnScrollListener {

    private TextView emptyFriendListTv;
    private FriendRequestAdapter friendListAdapter;
    /**
     * One-based page number. loadData increments it before requesting, so it names the most
     * recently requested page, which updateList compares with 1.
     */
    private int friendListPage = 1;
    private ListView userFriendListView;
    /**
     * These fields hold the last values from onScroll and onScrollStateChanged, and
     * isScrollCompleted reads them.
     */
    private int currentFirstVisibleItem;
    private int currentScrollState;
    private int currentTotalItemCount;
    private int currentVisibleItemCount;
    private int currentLastItem;
    private View viewDivider, tvFriendsRequests;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_friend, container, false);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) mActivity;

        prepareToolBar(mActivity.getResources().getString(R.string.new_message), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        prepareViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the page held in friendListPage. Without a connection nothing is
        // requested and no progress dialog is shown.
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getFriendList(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), friendListPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void callFriend(String qbId) {
    }

    private void prepareViews() {
        tvFriendsRequests = mFragmentView.findViewById(R.id.fragment_friend_pairing_request_tv);
        viewDivider = mFragmentView.findViewById(R.id.fragment_friend_divider_v);
        // The pairing-request header and its divider in the shared friend layout are not used on
        // this screen.
        viewDivider.setVisibility(View.GONE);
        tvFriendsRequests.setVisibility(View.GONE);

        emptyFriendListTv = (TextView) mFragmentView.findViewById(R.id.fragment_friend_empty_list_tv);
        userFriendListView = (ListView) mFragmentView.findViewById(R.id.fragment_friend_paired_friend_lv);
        userFriendListView.setOnScrollListener(this);
        initializeLoadMore();
        // If the views are rebuilt while this fragment instance survives, the existing adapter and
        // its loaded pages are attached again.
        if (friendListAdapter != null)
            userFriendListView.setAdapter(friendListAdapter);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                homeActivity.hideKeyBoard(mActivity);
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }

    public void updateList(@NonNull FriendsResponseModel friendsResponse) {
        // The empty state applies only to the first page; an empty later page falls through to
        // addFeed, and a later page without a list adds nothing.
        if ((friendsResponse.friendsList == null && friendListPage == 1)
                || (friendsResponse.friendsList != null && friendsResponse.friendsList.isEmpty() && friendListPage == 1)) {
            emptyFriendListTv.setVisibility(View.VISIBLE);
            userFriendListView.setVisibility(View.GONE);
        } else if (friendsResponse.friendsList != null) {
            // The adapter is created once, from the first page, and each later page that has a
            // list is appended through addFeed.
            if (friendListAdapter == null && friendListPage == 1) {
                friendListAdapter = new FriendRequestAdapter(mActivity, friendsResponse.friendsList, this, false);
                userFriendListView.setAdapter(friendListAdapter);
            } else {
                friendListAdapter.addFeed(friendsResponse.friendsList);
            }
        }
        // The progress dialog and the load-more state are reset after every response, including an
        // empty one.
        progressBarListener.progressBarDismiss();
        resetLoadMoreView(userFriendListView);
    }

    @NonNull
    private Bundle getDataBundle(@NonNull QBDialog qbDialog) {
        Bundle bundle = new Bundle();
        List<Integer> alstOccupantIds = qbDialog.getOccupants();//retrieving user id from dialog object
        // The stored id must parse as an int, or NumberFormatException is thrown. The first
        // occupant with a different id becomes user_id.
        String myQuickBloxId = homeActivity.sharePreferenceManager.getString("quickBloxId", "");
        for (Integer id : alstOccupantIds) {
            if (!(id == Integer.parseInt(myQuickBloxId))) {
                bundle.putString(mActivity.getResources().getString(R.string.user_id), String.valueOf(id));
                break;
            }
        }
        bundle.putString(mActivity.getResources().getString(R.string.user_name), qbDialog.getName());//sender name
        bundle.putString(mActivity.getResources().getString(R.string.qb_dialog_id), qbDialog.getDialogId());//dialog id
        bundle.putSerializable(mActivity.getResources().getString(R.string.qb_dialog), qbDialog);//QBDialog object

        return bundle;
    }

    @Override
    public void user(@NonNull FriendModel user) {
        homeActivity.hideTabBar();
        progressBarListener.showProgressDialog();
        QBPrivateChatManager privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        // quickBloxId must parse as an int, or NumberFormatException is thrown before any request.
        // On success the conversation is opened; an error closes the progress dialog and shows the
        // tab bar again.
        privateChatManager.createDialog(Integer.parseInt(user.quickBloxId), new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog qbDialog, Bundle args) {
                MessageConversationFragment messageConversationFragment = new MessageConversationFragment();
                messageConversationFragment.setArguments(getDataBundle(qbDialog));
                // The tab bar hidden before the request stays hidden while the conversation is
                // shown.
                fragmentPushPopListener.pushFragmentInFragment(currentTab, messageConversationFragment);
            }

            @Override
            public void onError(List<String> errors) {
                Log.i("qb", errors.toString());
                progressBarListener.progressBarDismiss();
                homeActivity.showTabBar();
            }
        });

    }

    @Override
    public void acceptFriendRequest(String friendShipId) {

    }

    @Override
    public void rejectFriendRequest(String friendShipId) {
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getRemoveFromFriendList(homeActivity.getLoggedInUserId(), friendShipId, homeActivity.getUserAuthToken());
            // The adapter's list is emptied right after the removal request is sent, without
            // waiting for its response.
            friendListAdapter.clearFriendList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        // The bottom check runs only when the scroll state changes, not on every onScroll frame.
        isScrollCompleted();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;


    }

    private void isScrollCompleted() {
        // For example, first visible 10, visible 8 and total 18 give last item 18, which equals
        // the total, so the next page loads unless a load is running. A visible count of 0 does
        // nothing.
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            if (currentLastItem == currentTotalItemCount)
                if (!isLoadingMore)
                    loadData();
        }
    }

    private void loadData() {
        if (homeActivity.isInternetWorking()) {
            // The flag is set before the request so that further idle events at the bottom do not
            // start another page.
            isLoadingMore = true;
            userFriendListView.addFooterView(loadMoreFooter);
            loadMoreFooter.setVisibility(View.VISIBLE);
            // The pre-increment sends the next page number and stores it in a single step.
            AppController.getInstance(mActivity).getFriendList(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), ++friendListPage);
        }
    }
}
