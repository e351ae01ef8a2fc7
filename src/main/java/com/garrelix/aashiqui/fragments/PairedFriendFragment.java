/*
 * Lists the logged-in user's paired friends page by page and starts audio or video calls to them.
 * onAttach keeps the activity and stores the current call user in DataHolder; onActivityCreated
 * builds the toolbar and views, and onResume requests page 1 when no adapter exists yet. Each
 * result arrives through updateList, and the scroll listener requests the next page when the list
 * comes to rest at its last row. A call spans several callbacks: callFriend saves the friend's
 * qbId and opens CallOptionActivity, then onActivityResult passes the chosen option to
 * initiateQBCall, which fetches the QBUser, sends a push notification and asks HomeActivity to
 * start the conversation.
 */
package com.garrelix.aashiqui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.aashiqui.CallOptionActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.FriendRequestAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;
import com.garrelix.aashiqui.utils.Log;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.call.DataHolder;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.server.BaseService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.List;

public class PairedFriendFragment extends BaseFragment implements View.OnClickListener, FriendRequestAdapter.UserTapListener,
        AbsListView.OnScrollListener, IJsonAppTag {
    private ListView userFriendListView;
    private FriendRequestAdapter friendListAdapter;
    private TextView emptyFriendListTv;
    /**
     * The activity from onAttach; onActivityCreated casts it to HomeActivity, and prepareViews
     * then sets homeActivity again from mActivity.
     */
    private Activity activity;
    /**
     * Set by callFriend and read later inside the asynchronous callbacks of initiateQBCall, where
     * Integer.parseInt turns it into the user id; a non-numeric value makes that call throw.
     */
    private String qbId;
    /**
     * Chosen in initiateQBCall from the option string and passed to
     * addConversationFragmentStartCall; it stays null when the option matches neither call type.
     */
    private QBRTCTypes.QBConferenceType qbConferenceType;
    /**
     * These five fields mirror the last values given to onScroll and onScrollStateChanged, so
     * isScrollCompleted can test whether the list rests at its end.
     */
    private int currentFirstVisibleItem;
    private int currentLastItem;
    private int currentScrollState;
    private int currentTotalItemCount;
    private int currentVisibleItemCount;
    /**
     * Number of the page last requested from getFriendList; loadData pre-increments it, so the
     * first load-more asks for page 2.
     */
    private int friendListPage = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_friend, container, false);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onAttach runs before this callback in the fragment lifecycle, so activity is already set
        // here.
        homeActivity = (HomeActivity) activity;
        prepareToolBar(mActivity.getResources().getString(R.string.paired), mFragmentView, homeActivity, false);
        prepareViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Runs on attach, so DataHolder holds the logged-in call user before any call can be
        // started from this list.
        setCurrentUser();
    }

    private void setCurrentUser() {
        DataHolder.setLoggedUser(QuickBloxHelper.getInstance().getUser((HomeActivity) activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code callFriend uses for CallOptionActivity: OK shows the progress
        // dialog and starts the call, while cancel is only logged.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                progressBarListener.showProgressDialog();
                initiateQBCall(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("Option", "cancel");
            }
        } else if (requestCode == 1000 && resultCode == 1001) {
            Toast.makeText(activity, getString(R.string.WIFI_DISABLED), Toast.LENGTH_LONG).show();
        }
    }

    private void initiateQBCall(Intent data) {
        // Cleared first so a type from an earlier call never carries over when the option matches
        // neither string.
        qbConferenceType = null;
        if (data != null) {
            // The option is compared without regard to case against the call_video and call_audio
            // strings.
            String option = data.getStringExtra(getResources().getString(R.string.choose_option));
            if (option.equalsIgnoreCase(getResources().getString(R.string.call_video))) {
                Log.i("Option", "call video");
                qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
            } else if (option.equalsIgnoreCase(getResources().getString(R.string.call_audio))) {
                Log.i("Option", "call audio");
                qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
            }

            // token stays null both when getToken returns null and when it throws, since the
            // exception is only printed; either way a session is created before the user lookup.
            String token = null;
            try {
                token = BaseService.getBaseService().getToken();
            } catch (BaseServiceException e) {
                e.printStackTrace();
            }

            if (token == null) {
                QuickBloxHelper.getInstance().createQuickBloxUserSession(QuickBloxHelper.getInstance().getUser(homeActivity).getLogin(),
                        new QBEntityCallback() {
                            // Only the no-argument onSuccess goes on with the call; this overload
                            // does nothing.
                            @Override
                            public void onSuccess(Object o, Bundle bundle) {

                            }

                            @Override
                            public void onSuccess() {
                                QBUsers.getUser(Integer.parseInt(qbId), new QBEntityCallbackImpl<QBUser>() {
                                    @Override
                                    public void onSuccess(QBUser user, Bundle args) {
                                        // addConversationFragmentStartCall takes a list, so the
                                        // single callee is wrapped in one.
                                        ArrayList<QBUser> alstUsers = new ArrayList<QBUser>();
                                        alstUsers.add(user);

                                        // The push text is the stored userName, empty when none is
                                        // saved, followed by " is calling you", sent to the
                                        // callee's id along with the callee's full name.
                                        QuickBloxHelper.getInstance().sendPushNotification(Integer.parseInt(qbId)
                                                , new SharedPreferenceUtil(mActivity, null).getString("userName", "") + " is calling you",
                                                user.getFullName());

                                        homeActivity.addConversationFragmentStartCall(alstUsers,
                                                qbConferenceType, null);

                                    }

                                    @Override
                                    public void onError(List<String> errors) {
                                        // Failure dismisses the progress dialog opened in
                                        // onActivityResult and shows a retry message.
                                        Log.i("Call start error", errors.toString());
                                        progressBarListener.progressBarDismiss();
                                        CustomToast.show(mActivity, mActivity.getResources().getString(R.string.server_issue_try_again));
                                    }
                                });
                            }

                            @Override
                            public void onError(List list) {
                                // If the session cannot be created the lookup never runs; the
                                // progress dialog is dismissed and the retry message shown.
                                Log.i("createQuickBloxUserSession error", list.toString());
                                progressBarListener.progressBarDismiss();
                                CustomToast.show(mActivity, mActivity.getResources().getString(R.string.server_issue_try_again));
                            }
                        });
            } else {
                // With a token already present the session step is skipped and the same lookup,
                // push and call start run directly.
                QBUsers.getUser(Integer.parseInt(qbId), new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        ArrayList<QBUser> alstUsers = new ArrayList<QBUser>();
                        alstUsers.add(user);

                        QuickBloxHelper.getInstance().sendPushNotification(Integer.parseInt(qbId),
                                new SharedPreferenceUtil(mActivity,
                                        null).getString("userName", "") + " is calling you", user.getFullName());

                        homeActivity.addConversationFragmentStartCall(alstUsers,
                                qbConferenceType, null);

                    }

                    @Override
                    public void onError(List<String> errors) {
                        Log.i("Call start error", errors.toString());
                        progressBarListener.progressBarDismiss();
                        CustomToast.show(mActivity, mActivity.getResources().getString(R.string.server_issue_try_again));
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is fetched offline; page 1 is requested only while no adapter exists, and its
        // progress dialog is dismissed in updateList.
        if (homeActivity.isInternetWorking()) {
            if (friendListAdapter == null) {
                progressBarListener.showProgressDialog();
                AppController.getInstance(mActivity).getFriendList(homeActivity.getLoggedInUserId(),
                        homeActivity.getUserAuthToken(), friendListPage);
            } else {
                friendListPage = 0;
            }
        }
    }

    @Override
    public void callFriend(String qbId) {
        this.qbId = qbId;
        // The request is started on the host activity with code 111, so the chosen option comes
        // back through onActivityResult.
        getActivity().startActivityForResult(new Intent(homeActivity, CallOptionActivity.class), 111);
        // Enter animation only; 0 gives the outgoing screen no exit animation.
        homeActivity.overridePendingTransition(R.anim.slide_up_slow, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void prepareViews() {
        homeActivity = (HomeActivity) mActivity;
        mFragmentView.findViewById(R.id.fragment_friend_pairing_request_tv).setOnClickListener(this);
        emptyFriendListTv = (TextView) mFragmentView.findViewById(R.id.fragment_friend_empty_list_tv);
        userFriendListView = (ListView) mFragmentView.findViewById(R.id.fragment_friend_paired_friend_lv);
        // This fragment is the scroll listener, which drives load-more through isScrollCompleted.
        userFriendListView.setOnScrollListener(this);
        initializeLoadMore();
        // The adapter outlives the view, so a recreated view is given the rows already loaded.
        if (friendListAdapter != null)
            userFriendListView.setAdapter(friendListAdapter);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_friend_pairing_request_tv:
                if (homeActivity.isInternetWorking())
                    fragmentPushPopListener.pushFragmentInFragment(currentTab, new FriendRequestFragment());
                break;
            default:
                break;
        }
    }

    public void updateList(@NonNull FriendsResponseModel friendsResponse) {
        // A null or empty list on page 1 shows the empty-list text and hides the list; a null list
        // on a later page adds nothing.
        if ((friendsResponse.friendsList == null && friendListPage == 1)
                || (friendsResponse.friendsList != null && friendsResponse.friendsList.isEmpty() && friendListPage == 1)) {
            emptyFriendListTv.setVisibility(View.VISIBLE);
            userFriendListView.setVisibility(View.GONE);
        } else if (friendListAdapter == null && friendListPage == 1) {
            friendListAdapter = new FriendRequestAdapter(mActivity, friendsResponse.friendsList, this, true);
            userFriendListView.setAdapter(friendListAdapter);
        } else if (friendsResponse.friendsList != null) {
            friendListAdapter.addFeed(friendsResponse.friendsList);
        }
        // Runs for every result, empty ones included, so neither the dialog nor the load-more
        // footer stays up.
        progressBarListener.progressBarDismiss();
        resetLoadMoreView(userFriendListView);
    }

    @Override
    public void user(@NonNull FriendModel user) {
        // Offline, the tap does nothing.
        if (homeActivity.isInternetWorking())
            AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken());
    }

    @Override
    public void acceptFriendRequest(String friendShipId) {
    }

    @Override
    public void rejectFriendRequest(String friendShipId) {
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getRemoveFromFriendList(homeActivity.getLoggedInUserId(),
                    friendShipId, homeActivity.getUserAuthToken());
            // The adapter is cleared as soon as the removal request is sent, without waiting for
            // its response, and paging starts again from the page 1 that follows it.
            friendListAdapter.clearFriendList();
            friendListPage = 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        // Loading is checked only here, when the scroll state changes, so a request goes out when
        // scrolling stops rather than on every onScroll.
        isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
    }

    private void isScrollCompleted() {
        // A zero visible count means no rows are laid out, so nothing loads. Example: first
        // visible 10 plus 5 visible gives 15; with 15 rows in total the last row is showing and
        // the next page is requested unless one is already loading.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            if (currentLastItem == currentTotalItemCount) {
                if (!isLoadingMore) {
                    loadData();
                }
            }
        }
    }

    private void loadData() {
        if (homeActivity.isInternetWorking()) {
            // Set before the request so further idle events at the bottom send no second request
            // while this one is outstanding.
            isLoadingMore = true;
            userFriendListView.addFooterView(loadMoreFooter);
            loadMoreFooter.setVisibility(View.VISIBLE);
            // Pre-increment: with friendListPage at 1 this requests page 2, and updateList then
            // appends the result because an adapter exists and the page is above 1.
            AppController.getInstance(mActivity).getFriendList(homeActivity.getLoggedInUserId(),
                    homeActivity.getUserAuthToken(), ++friendListPage);
        }
    }

}
