/*
 * Checks the three password fields of the change-password screen and, once every check passes,
 * shows progress and sends the current and new passwords through AppController.changePassword.
 * onCreateView inflates the layout and casts the host to HomeActivity. onActivityCreated then sets
 * up the toolbar and calls prepareView, which finds and masks the fields and wires the submit
 * button to the same onClick as the toolbar back icon. Both user callbacks required by
 * UserAdapter.UserTapListener have empty bodies.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.CustomToast;

/**
 * This fragment is used to change the password.
 */
public class ChangePasswordFragment extends BaseFragment implements UserAdapter.UserTapListener, View.OnClickListener {

	/**
	 * These are assigned in prepareView and read in onClick, so they stay null until
	 * onActivityCreated has run.
	 */
	private EditText currentPasswordBox, confirmPasswordBox, newPasswordBox;


	/**
	 * {@inheritDoc}
	 */
	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View for change password screen.
		mFragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);
		// initializing home activity handler
		homeActivity = (HomeActivity) mActivity;

		return mFragmentView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Updating tools bar title and back button
		prepareToolBar(mActivity.getResources().getString(R.string.change_password), mFragmentView, homeActivity, true);
		// Back button used for navigate to before fragment
		mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);

		// Prepare the view for this screen
		prepareView();
	}

	/**
	 * prepare the view for {@link ChangePasswordFragment}
	 */
	private void prepareView() {
		currentPasswordBox = (EditText) mFragmentView
				.findViewById(R.id.fragment_change_password_and_user_name_update_profile_current_details_et);
		// Combining the text class with the password variation makes the field hide its
		// characters; the new and confirm fields below get the same flags.
		currentPasswordBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		newPasswordBox = (EditText) mFragmentView.findViewById(R.id.fragment_change_password_and_user_name_update_profile_new_details_et);

		newPasswordBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		confirmPasswordBox = (EditText) mFragmentView.findViewById(R.id.fragment_change_password_and_user_name_update_profile_confirm_details_et);

		confirmPasswordBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// The submit button shares onClick with the toolbar back icon, and the view id tells them
		// apart.
		mFragmentView.findViewById(R.id.fragment_update_profile_submit_btn).setOnClickListener(this);
	}




	/**
	 * {@inheritDoc}
	 */
	@Override public void user(FriendModel user) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void user(String userId) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onClick(@NonNull View v) {

		// Back pops this fragment without reading or checking any field.
		if (v.getId() == R.id.toolbar_back_iv) {
			fragmentPushPopListener.popFragmentInFragment();

		}
		else if (v.getId() == R.id.fragment_update_profile_submit_btn) {
			// The checks run in a fixed order and only the first failing one shows a toast. With
			// an empty current field and a mismatched confirm, only the current-password message
			// appears. Each field is first checked with isValidString and then with
			// AppUtil.isValidPassword.
			if (!AppUtil.isValidString(currentPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.please_current_password));
			}
			else if (!AppUtil.isValidPassword(currentPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.current_password_must_greater_then_6));
			}
			else if (!AppUtil.isValidString(newPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.please_new_password));
			}
			else if (!AppUtil.isValidPassword(newPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.new_current_password_must_greater_then_6));
			}
			else if (!AppUtil.isValidString(confirmPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.please_enter_confirm_password));
			}
			else if (!AppUtil.isValidPassword(confirmPasswordBox.getText().toString())) {
                CustomToast.show(mActivity, getResources().getString(R.string.confirm_password_must_greater_then_6));
			}
			else if (!newPasswordBox.getText().toString().equals(confirmPasswordBox.getText().toString())) {
                // This point is reached only when all three fields have passed their own checks.
                // The comparison is exact and untrimmed, so a trailing space in just one of the
                // two makes them differ.
                CustomToast.show(mActivity, getResources().getString(R.string.enter_password_not_match));
			}
			else {
				// The confirm text is not sent, only the current and new passwords. The progress
				// dialog shown here is not dismissed anywhere in this class.
				progressBarListener.showProgressDialog();
				AppController.getInstance(mActivity).changePassword(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(),
						currentPasswordBox.getText().toString(), newPasswordBox.getText().toString());
			}

		}
	}
}
