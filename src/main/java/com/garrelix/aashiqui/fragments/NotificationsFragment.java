/*
 * Shows the logged-in user's notifications as a paged list. onActivityCreated builds the toolbar
 * and calls initialization, which requests page 1 through AppController unless an adapter already
 * exists from an earlier view. Results come back through updateNotificationList, which creates the
 * adapter for page 1, appends later pages, or shows a no-result message. The list's load-more
 * callback requests the next page by bumping the static page counter. Taps on users request their
 * profile, and a friend-request notification pushes FriendRequestFragment into the current tab.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.NotificationAdapter;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.NotificationModel;
import com.garrelix.aashiqui.widgets.CustomListView;

import java.util.List;

public class NotificationsFragment extends BaseFragment implements View.OnClickListener, CustomListView.ListViewListener, NotificationAdapter.NotificationsListener,
        UserAdapter.UserTapListener {
    // ===========================================================
    // Fields
    // ===========================================================
    private static int page = 1;
    private CustomListView notificationsListView;
    private TextView notificationNotFoundTv;
    private NotificationAdapter notificationAdapter;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_message_n_notifications_n_bookmark, container, false);
        homeActivity = (HomeActivity) mActivity;

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareToolBar(mActivity.getResources().getString(R.string.notification) + mActivity.getResources().getString(R.string.s), mFragmentView, homeActivity, true);
        // Must come after prepareToolBar, since the back icon is looked up in mToolbar; its click
        // reaches onClick, which pops this fragment.
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        initialization();
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.toolbar_back_iv) {
            fragmentPushPopListener.popFragmentInFragment();
        }
    }

    @Override
    public void user(String userId) {
        // Only fires the profile request with the logged-in id and auth token; nothing in this
        // class handles the response.
        AppController.getInstance(mActivity).getUserProfile(userId, homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
    }

    @Override
    public void friendRequestNotification() {
        // Without a working connection the tap is ignored and nothing is pushed.
        if (homeActivity.isInternetWorking())
            fragmentPushPopListener.pushFragmentInFragment(currentTab, new FriendRequestFragment());
    }

    @Override
    public void loadMoreData() {
        // Pre-increment, so page already holds the requested number when the result reaches
        // updateNotificationList: with page at 1 this asks for page 2.
        AppController.getInstance(mActivity).getNotificationsList(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), ++page);
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void user(@NonNull FriendModel user) {
        AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken());
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initialization() {
        notificationsListView = (CustomListView) mFragmentView.findViewById(R.id.lv_comments_feed);
        notificationsListView.setLoadMoreListener(this);
        notificationNotFoundTv = (TextView) mFragmentView.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        initializeLoadMore();
        // The adapter is a fragment field, so a recreated view reattaches the loaded data without
        // a new request; only the first load resets page and fetches page 1 behind a progress
        // dialog.
        if (notificationAdapter == null) {
            page = 1;
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getNotificationsList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), page);
        } else {
            notificationsListView.setAdapter(notificationAdapter);
        }

    }

    /**
     * Receives one page of results; page tells a first load apart from a load-more.
     */
    public void updateNotificationList(@NonNull List<NotificationModel> notificationModel) {
        if (notificationModel.isEmpty() && page == 1) {
            notificationNotFoundTv.setVisibility(View.VISIBLE);
            notificationNotFoundTv.setText(mActivity.getResources().getString(R.string.no_notification_found));
            notificationsListView.setVisibility(View.GONE);
        } else if (notificationAdapter == null && page == 1) {
            notificationAdapter = new NotificationAdapter(mActivity, notificationModel, this);
            notificationsListView.setAdapter(notificationAdapter);
        } else if (!notificationModel.isEmpty() && page > 1) {
            notificationAdapter.setNewNotificationFound(notificationModel);
        }

        // Undoes the increment from loadMoreData: if page 2 comes back empty, page returns to 1 so
        // the next scroll asks for page 2 again.
        if (notificationModel.isEmpty() && page > 1)
            page--;

        // Runs for every result, so the load-more footer is cleared even when nothing was added.
        notificationsListView.resetLoadMoreView();
    }

}
