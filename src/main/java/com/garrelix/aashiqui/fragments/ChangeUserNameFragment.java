/*
 * Reads a new user name, trims it and, if AppUtil.isValidString accepts it, shows progress and
 * asks AppController.changeUserName to apply it for the logged-in user. The submit button, any
 * keyboard editor action and the toolbar back icon all lead into onClick. onClick stores the
 * trimmed text in mNewUserName before it switches on the view id. updateUserNameInSharedPrefs and
 * updateUserNameQB both read that stored value, so they give the intended result only after a
 * submit has set it.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.Log;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.quickblox.core.QBEntityCallback;

import java.util.List;

/**
 * This fragment is used to change the user name.
 */
public class ChangeUserNameFragment extends BaseFragment implements UserAdapter.UserTapListener, View.OnClickListener {

    private EditText newUserName;
    /**
     * Holds the trimmed text captured on every onClick, including a back tap, and is later read by
     * the two update methods.
     */
    private String mNewUserName;
    /**
     * This is assigned after the editor listener is registered, but before any editor action can
     * fire, so the listener's onClick(btnSubmit) receives a non-null view.
     */
    private Button btnSubmit;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View for change username screen.
        mFragmentView = inflater.inflate(R.layout.fragment_change_user_name, container, false);
        // initializing home activity handler
        homeActivity = (HomeActivity) mActivity;

        return mFragmentView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prepare the view for this screen
        prepareViews();

        // Updating tools bar title and back button
        prepareToolBar(mActivity.getResources().getString(R.string.change_user_name), mFragmentView, homeActivity, true);

        // Back button used for navigate to before fragment
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void user(String userId) {

    }

    /**
     * prepare the view for {@link ChangeUserNameFragment}
     */
    private void prepareViews() {
        newUserName = (EditText) mFragmentView
                .findViewById(R.id.fragment_change_username_new_username);
        newUserName.setHint(mActivity.getResources().getString(R.string.user_name_change));

        // Any editor action submits, whatever the actionId, through the submit button's path and
        // its isValidString check. A hardware Enter calls this on key down and again on key up;
        // only the key down submits.
        newUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    onClick(btnSubmit);
                // Returning true consumes every editor action, so the keyboard's default handling
                // of that action does not run.
                return true;
            }
        });

        btnSubmit = (Button) mFragmentView.findViewById(R.id.fragment_update_profile_submit_btn);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void user(FriendModel user) {

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(@NonNull View v) {
        mNewUserName = newUserName.getText().toString().trim();
        switch (v.getId()) {
            case R.id.fragment_update_profile_submit_btn:
                // Validation uses the trimmed text, so input made only of spaces is checked after
                // trimming.
                if (!AppUtil.isValidString(mNewUserName)) {
                    CustomToast.show(mActivity, getResources().getString(R.string.please_enter_new_user_name));
                } else {
                    progressBarListener.showProgressDialog();
                    // Only the trimmed name is sent. The progress dialog shown above is not
                    // dismissed anywhere in this class.
                    AppController.getInstance(mActivity).changeUserName(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), mNewUserName);
                }
                break;
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;

        }

    }

    /**
     * Overwrites the stored "userName" with mNewUserName. Call this after updateUserNameQB, which
     * passes the stored name as its first argument; in the other order both names passed there
     * would be the new one.
     */
    public void updateUserNameInSharedPrefs() {
        homeActivity.sharePreferenceManager.setString("userName", mNewUserName);
    }

    public void updateUserNameQB(){
        // quickBloxId is read as a string and parsed with Integer.parseInt, which throws
        // NumberFormatException when the stored id is missing or is not a decimal integer.
        QuickBloxHelper.getInstance().updateUserName(homeActivity.sharePreferenceManager.getString("userName", ""), mNewUserName,
                Integer.parseInt(homeActivity.sharePreferenceManager.getString("quickBloxId", "")), new QBEntityCallback() {
            // The Bundle variant of onSuccess does nothing, so only the no-argument success and
            // the error are logged. Neither outcome changes the stored name.
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            @Override
            public void onSuccess() {
                Log.i("QuickBlox", "Username Updated");
            }

            @Override
            public void onError(List list) {
                Log.i("QuickBlox", "Username Not Updated");
            }
        });
    }

}
