/*
 * Searches users in two tabs, all people and friends, each with its own UserAdapter and
 * CustomListView, and only one tab's list is shown at a time according to isFriendsTab. A search
 * starts from the search icon, the keyboard Done action, or the first switch to the friends tab.
 * findUsers clears the current tab's adapter and asks AppController.searchPeople for page 1, and
 * loadMoreData asks for the next page. Results come back through updateList, which resetView
 * routes by tab name, "friends/search" or "search_all", to the matching adapter. Both tabs share
 * the page counter, which only findUsers resets to 1.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.widgets.CustomListView;
import com.garrelix.aashiqui.widgets.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, IJsonAppTag, IWebServicesUrl, CustomListView.ListViewListener, UserAdapter.UserTapListener {
    private EditText searchBox;
    private TextView allPeopleTv;
    private TextView friendsTv;
    private LinearLayout llAll;
    private LinearLayout llFriends;
    private CustomListView listViewAll;
    private CustomListView listViewFriend;
    /**
     * Last page requested, starting at 1. findUsers resets it to 1 and loadMoreData raises it by
     * one, for whichever tab is active at the time.
     */
    private int page = 1;

    private UserAdapter adapterAll;
    private UserAdapter adapterFriend;
    /**
     * Selects the tab: it decides which adapter is cleared and filled, which list is shown, and
     * what searchPeople is asked for. It is public and is read in prepareViews, so a value set
     * before the view is built opens the fragment on the friends tab.
     */
    public boolean isFriendsTab;

    /**
     * This tap callback, which gets only an id, does nothing; taps on rows are handled by the
     * FriendModel overload below.
     */
    @Override
    public void user(String userId) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the view to
        // container itself.
        mFragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        // mActivity must be a HomeActivity, or this cast throws ClassCastException.
        homeActivity = ((HomeActivity) mActivity);
        getArguments();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareToolBar(mActivity.getResources().getString(R.string.search), mFragmentView, homeActivity, false);
        // The list views that load-more acts on are found and given their listener here, before
        // initializeLoadMore runs.
        prepareViews();
        initializeLoadMore();
    }

    private void prepareViews() {
        searchBox = (EditText) mFragmentView.findViewById(R.id.fragment_search_et);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches. Returning false leaves the event unconsumed, so
                // the IME's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findUsers();
                }
                return false;
            }
        });
        // Adapters are created once per fragment instance. When the view is rebuilt, the new list
        // views get the adapters that still hold earlier results.
        if (adapterAll == null) {
            adapterAll = new UserAdapter(mActivity, new ArrayList<FriendModel>(), this);
        }
        if (adapterFriend == null) {
            adapterFriend = new UserAdapter(mActivity, new ArrayList<FriendModel>(), this);
        }
        listViewAll = (CustomListView) mFragmentView.findViewById(R.id.fragment_search_lv_all);
        // Both lists report load-more to this fragment, and loadMoreData fetches for the tab in
        // isFriendsTab rather than for the list that asked.
        listViewAll.setLoadMoreListener(this);
        listViewAll.setAdapter(adapterAll);
        listViewFriend = (CustomListView) mFragmentView.findViewById(R.id.fragment_search_lv_friends);
        listViewFriend.setLoadMoreListener(this);
        listViewFriend.setAdapter(adapterFriend);
        llAll = (LinearLayout) mFragmentView.findViewById(R.id.fragment_search_all_tab_ll);
        llFriends = (LinearLayout) mFragmentView.findViewById(R.id.fragment_search_friends_tab_ll);
        llAll.setOnClickListener(this);
        llFriends.setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_search_iv).setOnClickListener(this);
        allPeopleTv = (TextView) mFragmentView.findViewById(R.id.fragment_search_all_tv);
        friendsTv = (TextView) mFragmentView.findViewById(R.id.search_friends_tv);
        // Tab styling follows isFriendsTab, so a fragment opened on the friends tab shows that tab
        // as selected.
        if (isFriendsTab) {
            friendsTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            allPeopleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_tab_unselected_text));
            llAll.setBackgroundResource(R.drawable.unselected_tab);
            llFriends.setBackgroundResource(R.drawable.selected_tab);
        } else {
            friendsTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_tab_unselected_text));
            allPeopleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            llAll.setBackgroundResource(R.drawable.selected_tab);
            llFriends.setBackgroundResource(R.drawable.unselected_tab);
        }
        // With null arguments, resetView changes no adapter and only shows the list for the
        // current tab.
        resetView(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the current tab's rows. When online and either the box has text or the friends tab is
     * active, it shows the progress dialog and requests page 1. An empty box on the all tab only
     * clears the list, and offline nothing is cleared or sent.
     */
    private void findUsers() {
        if (homeActivity.isInternetWorking()) {
            if (isFriendsTab) {
                adapterFriend.clearList();
            } else {
                adapterAll.clearList();
            }
            if (!searchBox.getText().toString().isEmpty() || isFriendsTab) {
                page = 1;
                progressBarListener.showProgressDialog();
                AppController.getInstance(mActivity).searchPeople(page, homeActivity.getLoggedInUserId(), searchBox.getText(), isFriendsTab, homeActivity.getUserAuthToken());
            }
        }
        resetView(null, null);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_search_iv:
                findUsers();
                break;
            case R.id.fragment_search_all_tab_ll:
                allPeopleListVisible();
                break;
            case R.id.fragment_search_friends_tab_ll:
                friendsListVisible();
                break;
        }
    }

    /**
     * Switching to friends clears the search box but fetches only when the friends list has no
     * rows, so later visits keep the earlier results.
     */
    private void friendsListVisible() {
        searchBox.setText("");
        isFriendsTab = true;
        friendsTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        allPeopleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_tab_unselected_text));
        llAll.setBackgroundResource(R.drawable.unselected_tab);
        llFriends.setBackgroundResource(R.drawable.selected_tab);
        if (listViewFriend.getCount() < 1) {
            findUsers();
        }
        listViewAll.setVisibility(View.GONE);
        listViewFriend.setVisibility(View.VISIBLE);
    }

    /**
     * Switching to the all tab never fetches. The all list keeps its previous rows even though the
     * search box is cleared.
     */
    private void allPeopleListVisible() {
        searchBox.setText("");
        isFriendsTab = false;
        friendsTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_tab_unselected_text));
        allPeopleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        llFriends.setBackgroundResource(R.drawable.unselected_tab);
        llAll.setBackgroundResource(R.drawable.selected_tab);
        listViewFriend.setVisibility(View.GONE);
        listViewAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadMoreData() {
        if (homeActivity.isInternetWorking()) {
            page = page + 1;
            AppController.getInstance(mActivity).searchPeople(page, homeActivity.getLoggedInUserId(), searchBox.getText(), isFriendsTab, homeActivity.getUserAuthToken());
        }
    }

    @Override
    public void onScrollEnd() {

    }

    /**
     * Rows land only when tabName is "friends/search" or "search_all" and matches the tab active
     * now. resetView drops a reply for the other tab.
     */
    public void updateList(@Nullable List<FriendModel> friendsList, String tabName) {
        // A non-null empty list only shows a toast, worded by whether the searched tab's adapter
        // already holds rows. A null list reaches resetView, which then changes only visibility.
        if (friendsList != null && friendsList.isEmpty()) {
            if (("friends/search".equals(tabName) ? adapterFriend : adapterAll).getCount() == 0) {
                CustomToast.show(mActivity, mActivity.getResources().getString(R.string.No_Result_found));
            } else {
                CustomToast.show(mActivity, mActivity.getResources().getString(R.string.no_more_results_found));
            }
        } else {
            resetView(friendsList, tabName);
        }
        // Both lists' load-more state is reset on every reply, whatever the tab or result.
        listViewAll.resetLoadMoreView();
        listViewFriend.resetLoadMoreView();
    }

    /**
     * Passes friendsList to that adapter's updateList only when tabName matches the active tab and
     * the list is non-null. In every case it shows the active tab's list and hides the other.
     */
    private void resetView(List<FriendModel> friendsList, String tabName) {
        if (isFriendsTab) {
            if (tabName != null && tabName.equals("friends/search") && friendsList != null) {
                adapterFriend.updateList(friendsList);
            }
            listViewAll.setVisibility(View.GONE);
            listViewFriend.setVisibility(View.VISIBLE);

        } else {
            if (tabName != null && tabName.equals("search_all") && friendsList != null) {
                adapterAll.updateList(friendsList);
            }
            listViewFriend.setVisibility(View.GONE);
            listViewAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a row shows the progress dialog and requests that user's profile, passing the
     * logged-in user's id and auth token.
     */
    @Override
    public void user(@NonNull FriendModel user) {
        progressBarListener.showProgressDialog();
        AppController.getInstance(mActivity).getUserProfile(user.userId, homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }
}
