/*
 * Lets the logged-in user edit first name, last name, phone, email and about-me text. onCreateView
 * inflates the layout and keeps the host as a HomeActivity. onActivityCreated then builds the
 * toolbar and calls initialization, which binds the five fields, wires the submit button, back
 * icon and keyboard action, and asks AppController for the profile. userInfo fills the fields from
 * a profile and caches it, so it needs initialization to have run first. updateProfile checks the
 * fields in a fixed order and sends all of them to AppController only when every check passes.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.ResponseModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.CustomToast;

public class UpdateProfileFragment extends BaseFragment implements UserAdapter.UserTapListener, View.OnClickListener {

    private EditText firstName, lastName, phoneNumber, email, aboutMe;
    /**
     * Last profile given to userInfo; while it is null, initialization shows the progress dialog
     * before fetching.
     */
    private ResponseModel mUserProfile;

    @Override
    public void user(String userId) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_update_profile, container, false);
        // The cast requires the host activity to be a HomeActivity, and every later use of
        // homeActivity relies on it.
        homeActivity = (HomeActivity) mActivity;
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareToolBar(mActivity.getResources().getString(R.string.update_profile), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        initialization();
    }

    private void initialization() {
        firstName = mFragmentView.findViewById(R.id.fragment_update_profile_first_name_et);
        lastName = mFragmentView.findViewById(R.id.fragment_update_profile_last_name_et);
        phoneNumber = mFragmentView.findViewById(R.id.fragment_update_profile_phone_number_et);
        email = mFragmentView.findViewById(R.id.fragment_update_profile_email_et);
        aboutMe = mFragmentView.findViewById(R.id.fragment_update_profile_about_me_et);
        // Any editor action on the about-me field submits the form, not just the Done key. A
        // hardware Enter calls this on key down and again on key up; only the key down submits.
        // Returning true consumes the event, so the default action does not run.
        aboutMe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action such as Done arrives with a null event, so the null check
                // lets it submit too.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    updateProfile();
                return true;
            }
        });
        mFragmentView.findViewById(R.id.fragment_update_profile_submit_btn).setOnClickListener(this);
        // The fetch below runs whether or not a profile is cached; only the progress dialog
        // depends on the cache.
        if (mUserProfile == null) {
            progressBarListener.showProgressDialog();
        }
        // The logged-in user's id is passed for both id arguments. The response is not read here,
        // and the fields stay empty until userInfo is called.
        AppController.getInstance(mActivity).getUserLessProfile(homeActivity.getLoggedInUserId(), homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
    }

    private void updateProfile() {
        // The first failing check shows its toast and ends the method, so the order decides which
        // message the user sees. The phone checks use trimmed text: abcdefghij is letters only and
        // gets the invalid message; abc123 passes that test but has 6 characters and gets the
        // ten-digit message; abc1234567 passes both. About me is never checked and may be empty.
        if (!AppUtil.isValidString(firstName.getText().toString()))
            CustomToast.show(mActivity, getResources().getString(R.string.please_enter_first_name));
        else if (!AppUtil.isValidString(lastName.getText().toString()))
            CustomToast.show(mActivity, getResources().getString(R.string.please_enter_last_name));
        else if (!AppUtil.isValidString(phoneNumber.getText().toString()))
            CustomToast.show(mActivity, getResources().getString(R.string.please_enter_phone_number));
        else if (phoneNumber.getText().toString().trim().matches("[a-zA-Z]+"))
            CustomToast.show(mActivity, getResources().getString(R.string.invalid_phone_number));
        else if (phoneNumber.getText().toString().trim().length() < 10)
            CustomToast.show(mActivity, getResources().getString(R.string.please_enter_ten_digit_phone_number));
        else if (!AppUtil.isValidString(email.getText().toString()))
            CustomToast.show(mActivity, getResources().getString(R.string.please_enter_email_address));
        else if (!AppUtil.isEmailValid(email.getText().toString()))
            CustomToast.show(mActivity, getResources().getString(R.string.invalid_email));
        else {
            // Values are sent as typed and untrimmed, although the phone checks looked at trimmed
            // text.
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).updateProfile(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), firstName.getText().toString(), lastName.getText().toString(), phoneNumber.getText().toString(), email.getText().toString(), aboutMe.getText().toString());

        }
    }

    @Override
    public void user(FriendModel user) {
    }

    @Override
    public void onClick(@NonNull View v) {
        // The submit button and the toolbar back icon both use this fragment as their click
        // listener, so the id tells them apart.
        switch (v.getId()) {
            case R.id.fragment_update_profile_submit_btn:
                updateProfile();
                break;
            case R.id.toolbar_back_iv:
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                homeActivity.hideKeyBoard(mActivity);
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // homeActivity is set only in onCreateView, so it is still null if back is pressed before
        // the view exists.
        if (homeActivity != null)
            homeActivity.hideKeyBoard(mActivity);
        return false;
    }

    /**
     * Writes straight into the bound fields, so initialization must have run, and
     * userProfileDetailModel must be non-null.
     */
    public void userInfo(@NonNull ResponseModel userProfile) {
        mUserProfile = userProfile;
        firstName.setText(userProfile.userProfileDetailModel.firstName);
        lastName.setText(userProfile.userProfileDetailModel.lastName);
        phoneNumber.setText(userProfile.userProfileDetailModel.phone);
        email.setText(userProfile.userProfileDetailModel.email);
        aboutMe.setText(userProfile.userProfileDetailModel.aboutMe);
    }
}
