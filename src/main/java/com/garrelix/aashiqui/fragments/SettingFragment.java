/*
 * Builds the settings screen, where most rows open a sub-screen by pushing a new fragment onto the
 * current tab through IPushPopFragmentListener. The profile row instead requests the logged-in
 * user's own profile, and the logout row sends a logout request. The stored "userType" preference
 * decides which account rows are shown and clickable. Activity references are taken from mActivity
 * in prepareViews, which must run before prepareToolBar because the toolbar is given homeActivity.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IPushPopFragmentListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;

public class SettingFragment extends BaseFragment implements View.OnClickListener, IAppConstants, IJsonAppTag, IWebServicesUrl {
    /**
     * These fields are declared in this class and filled here. The activity-based ones stay null
     * until prepareViews runs.
     */
    private View mFragmentView;

    private HomeActivity homeActivity;
    private IProgressBarListener progressBarListener;
    private IPushPopFragmentListener fragmentPushPopListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        mFragmentView = inflater.inflate(R.layout.fragment_setting, null);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareViews comes first because it assigns homeActivity, which prepareToolBar receives.
        // In the reverse order, prepareToolBar would get null.
        prepareViews();
        prepareToolBar(mActivity.getResources().getString(R.string.settings), mFragmentView, homeActivity, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment in to options-menu callbacks.
        setHasOptionsMenu(true);
    }

    private void prepareViews() {
        // mActivity must implement IPushPopFragmentListener and IProgressBarListener and be a
        // HomeActivity, or these casts throw ClassCastException.
        fragmentPushPopListener = (IPushPopFragmentListener) mActivity;
        progressBarListener = (IProgressBarListener) mActivity;
        homeActivity = ((HomeActivity) mActivity);
        mFragmentView.findViewById(R.id.fragment_setting_user_profile_ll).setOnClickListener(this);
        // When the stored userType differs, ignoring case, from the R.string._0 text, the
        // change-username and change-password rows and their separator lines are hidden and only
        // update-profile gets a click listener. Otherwise all three rows are clickable.
        if (!homeActivity.sharePreferenceManager.getString("userType", "").
                equalsIgnoreCase(mActivity.getResources().getString(R.string._0))) {
            mFragmentView.findViewById(R.id.fragment_setting_update_profile_bottom_line_v).setVisibility(View.GONE);
            mFragmentView.findViewById(R.id.fragment_setting_change_user_name_ll).setVisibility(View.GONE);
            mFragmentView.findViewById(R.id.fragment_setting_change_username_bottom_line_v).setVisibility(View.GONE);
            mFragmentView.findViewById(R.id.fragment_setting_change_password_ll).setVisibility(View.GONE);
            mFragmentView.findViewById(R.id.fragment_setting_update_profile_ll).setOnClickListener(this);
        } else {
            mFragmentView.findViewById(R.id.fragment_setting_update_profile_ll).setOnClickListener(this);
            mFragmentView.findViewById(R.id.fragment_setting_change_user_name_ll).setOnClickListener(this);
            mFragmentView.findViewById(R.id.fragment_setting_change_password_ll).setOnClickListener(this);
        }
        // These rows are wired for every user type.
        mFragmentView.findViewById(R.id.fragment_setting_notification_ll).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_setting_terms_policies_ll).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_setting_chat_history_btn_ll).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_setting_invite_friends_ll).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_setting_logout_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_setting_user_profile_ll:
                // The logged-in user's id is passed twice, as the profile to fetch and as the
                // requester, so this opens the user's own profile. Offline, the tap does nothing.
                if (homeActivity.isInternetWorking()) {
                    progressBarListener.showProgressDialog();
                    AppController.getInstance(mActivity).getUserProfile(homeActivity.getLoggedInUserId(), homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
                }
                break;

            case R.id.fragment_setting_update_profile_ll:
                // Each tap creates a new fragment instance and pushes it onto the stack of
                // currentTab.
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new UpdateProfileFragment());
                break;

            case R.id.fragment_setting_change_user_name_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new ChangeUserNameFragment());
                break;

            case R.id.fragment_setting_change_password_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new ChangePasswordFragment());
                break;

            case R.id.fragment_setting_notification_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new NotificationFragment());
                break;

            case R.id.fragment_setting_terms_policies_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new TermsConditionsFragment());
                break;

            case R.id.fragment_setting_invite_friends_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new InviteFriendsFragment());
                break;

            case R.id.fragment_setting_chat_history_btn_ll:
                fragmentPushPopListener.pushFragmentInFragment(currentTab, new ChatHistoryFragment());
                break;
            case R.id.fragment_setting_logout_ll:
                // logOut shows the dialog only when it sends the request. When offline, logout
                // does nothing.
                if (homeActivity.isInternetWorking()) {
                    AppController.getInstance(mActivity).logOut(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
                }
                break;
        }
    }
}
