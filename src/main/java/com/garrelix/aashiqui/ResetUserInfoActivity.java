/*
 * Lets the user ask the server to send a username or password reset for an email address. The
 * starting intent's extra, keyed by the reset string, picks the mode: the password string selects
 * password reset, and any other value selects username reset. In onCreate the mode sets the title,
 * toolbar and button text. Submit shows the progress dialog and calls AppController.reset with the
 * matching endpoint path. The server reply returns through onServerSuccessResponse or
 * onServerFailedResponse, and both close the dialog and show a message.
 */
package com.garrelix.aashiqui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.MessageResponseModel;
import com.garrelix.aashiqui.webservices.WebResponse;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.google.gson.Gson;

public class ResetUserInfoActivity extends BaseActivity implements
		View.OnClickListener, WebResponse.ServerResponse, IWebServicesUrl {

	private EditText mEmailEt;
	private String resetType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_user_name_n_password);
		Intent intent = getIntent();
		// The starting intent must carry this extra, because it is compared below; LoginActivity
		// passes either the password or the user_name string.
		resetType = intent.getStringExtra(getResources().getString(
				R.string.reset));

		Button resetBtn = (Button) findViewById(R.id.activity_reset_user_name_n_password_submit_btn);
		mEmailEt = (EditText) findViewById(R.id.activity_reset_user_name_n_password_user_email_et);
		resetBtn.setOnClickListener(ResetUserInfoActivity.this);
		// Only an exact match with the password string selects password mode, so the user_name
		// value from LoginActivity falls to the else branch.
		if (resetType.equals(getResources().getString(R.string.password))) {
			TextView title = (TextView) findViewById(R.id.activity_reset_user_name_n_password_title_tv);
			title.setText(getResources()
					.getString(
							R.string.enter_your_email_and_we_will_send_you_a_link_to_reset_your_password));
			prepareToolBar(getResources().getString(R.string.password) + getResources().getString(R.string.space) + getResources().getString(R.string.reset), true);
			resetBtn.setText(getResources().getString(R.string.reset) + getResources().getString(R.string.space) + getResources().getString(R.string.password));
		} else {
			prepareToolBar(getResources().getString(R.string.user_name_) + getResources().getString(R.string.space) + getResources().getString(R.string.reset), true);
			resetBtn.setText(getResources().getString(R.string.reset) + getResources().getString(R.string.space) + getResources().getString(R.string.user_name_));
		}

		mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(@NonNull View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_iv:
			finish();
			break;

		case R.id.activity_reset_user_name_n_password_submit_btn:
			if (isInternetWorking()) {
				showProgressDialog();
				// The mode is checked again here to choose the endpoint path; the email text is
				// sent as typed, without validation in this class.
				if (resetType.equals(getResources()
						.getString(R.string.password)))
					AppController.getInstance(ResetUserInfoActivity.this)
							.reset(mEmailEt.getText().toString(),
									"users/forgetPassword");
				else
					AppController.getInstance(ResetUserInfoActivity.this)
							.reset(mEmailEt.getText().toString(),
									"users/forgetUsername");
			}
		}

	}

	/**
	 * This method is for response from Server in case of Success full response.
	 * 
	 * @param serverResponse
	 *            contains String data sent by web server
	 * @param currentApi
	 *            contains current executed Api.
	 */
	@Override
	public void onServerSuccessResponse(String serverResponse, String currentApi) {
		Gson gson = new Gson();
		MessageResponseModel response = gson.fromJson(serverResponse,
				MessageResponseModel.class);
		// Only an errorCode equal to STATUS_CODE closes the screen; the status text is shown in
		// every case, on success and on a server-reported error.
		if (Integer.parseInt(response.errorCode) == STATUS_CODE) {
			finish();
		}
		CustomToast.show(this, response.status);
		// finish() does not stop this method, so the dialog is still dismissed after a successful
		// reset.
		progressBarDismiss();

	}

	/**
	 * This method is for response from Server in case of failed response.
	 * 
	 * @param serverResponse
	 *            contains String data sent by web server
	 */
	@Override
	public void onServerFailedResponse(String serverResponse) {
		// Display toast message if error occur
		CustomToast.show(this, serverResponse);
		// The screen stays open after a failure, so the user can correct the email and submit
		// again.
		progressBarDismiss();
	}

}
