package com.garrelix.aashiqui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.LoginSignUpWithFBResponseModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.quickblox.core.PrivateChatImpl;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.webservices.WebResponse;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.google.gson.Gson;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This activity is for Login Page. This class implements View.OnClickListener
 * for handling click events of buttons/ imageView and layouts, WebResponse
 * Class is implement for Server Requests, and IWebServicesUrl class is
 * implement for web service URL.
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener, WebResponse.ServerResponse, IWebServicesUrl,
		IProgressBarListener, IJsonAppTag, IAppConstants {

	/**
	 * This method is load when activity loaded.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// facebook initialize
		AppController.getInstance(this).facebookInitialize(
				getApplicationContext());
		// set view listener
		setViewListener();

		// Registration is started as soon as the screen opens. The login button only proceeds once
		// isRegisterOnGCM() reports true. Until then, each tap re-runs registration instead of
		// logging in, so the user has to tap again.
		registerOnGCM();
	}

	/**
	 * This method is for initialization of click listener of buttons and layouts
	 * and implement listener with the view. 
	 */
	private void setViewListener() {

		findViewById(R.id.activity_login_sign_up_tv).setOnClickListener(this);

		findViewById(R.id.activity_login_with_fb_btn).setOnClickListener(this);

		findViewById(R.id.activity_login_submit_btn).setOnClickListener(this);

		findViewById(R.id.activity_login_forget_username_tv).setOnClickListener(
				this);
		findViewById(R.id.activity_login_forget_password_tv)
				.setOnClickListener(this);

	}

	// calls when facebook login activity completed and callback on app
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to AppController first so the Facebook login result reaches its
		// handler. Only then does the base class get it.
		AppController.getInstance(this).onActivityResult(requestCode,
				resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(@NonNull View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.activity_login_forget_username_tv:

			intent = new Intent(LoginActivity.this,
					ResetUserInfoActivity.class);
			// Both "forget" links open the same screen. The extra under the R.string.reset key
			// holds either R.string.user_name or R.string.password. ResetUserInfoActivity compares
			// it with R.string.password to pick its mode.
			intent.putExtra(getResources().getString(R.string.reset),
					getResources().getString(R.string.user_name));
			startActivity(intent);
			break;

		case R.id.activity_login_forget_password_tv:

			intent = new Intent(LoginActivity.this,
					ResetUserInfoActivity.class);
			intent.putExtra(getResources().getString(R.string.reset),
					getResources().getString(R.string.password));
			startActivity(intent);
			break;

		case R.id.activity_login_submit_btn:

			loginCase();
			break;

		case R.id.activity_login_sign_up_tv:
			startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
			break;

		case R.id.activity_login_with_fb_btn:
			// With no connection the tap does nothing here. Facebook login is not started.
			if (isInternetWorking())
				AppController.getInstance(LoginActivity.this).facebookLogin(
						LoginActivity.this);
			break;
		}
	}

	/**
	 * This method is for login button click listener. 
	 */
	private void loginCase() {
		// Without a connection nothing is validated or sent.
		if (isInternetWorking()) {
			if (isRegisterOnGCM())
				onLoginButtonClick();
			else
				registerOnGCM();
		}
	}

	/**
	 * This method is call when click on login button.
	 */
	private void onLoginButtonClick() {

		EditText etUserName = (EditText) findViewById(R.id.activity_reset_user_name_n_password_tv);

		EditText etUserPassword = (EditText) findViewById(R.id.activity_login_user_password_et);

		// read user name and password

		String userName = etUserName.getText().toString(), userPassword = etUserPassword
				.getText().toString();

		// check validation of user name

		if (!AppUtil.isValidString(userName)) {

			// Only the first failing check shows a message. The checks run in this order: empty
			// user name, empty password, then password validity. The progress dialog is shown only
			// when all three pass.
			CustomToast.show(this, getResources().getString(R.string.please_enter_user_name));
		}

		// check validation of password

		else if (!AppUtil.isValidString(userPassword)) {

			CustomToast.show(this, getResources().getString(R.string.please_enter_password));
		}

		// check password validity
		else if (!AppUtil.isValidPassword(userPassword)) {

			CustomToast.show(this, getResources().getString(R.string.password_must_greater_then_6));

		} else {
			// show progress dialog
			showProgressDialog();

			// The fourth argument is the saved "token" preference. If none has been saved, it
			// falls back to an empty string.
			AppController.getInstance(LoginActivity.this).userLogin(userName,
					userPassword, "DEVICETOKEN",
					sharePreferenceManager.getString("token", ""));
		}
	}

	@Override
	protected void onRestart() {
		// Hides any progress dialog left from a request when the user comes back to this screen.
		progressBarDismiss();
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		progressBarDismiss();
	}

	/**
	 * This method is for response from Server in case of Success full response.
	 * 
	 * @param serverResponse
	 *            contains String data sent by web server
	 * @param currentApiResult
	 *            Contains current Executive Api.
	 */
	@Override
	public void onServerSuccessResponse(String serverResponse, @NonNull String currentApiResult) {

		// One handler serves every request made from this screen. A "users/updateQuickBloxData"
		// result is only logged. Any other API name is treated as the login response.
		Gson gson = new Gson();
		final LoginSignUpWithFBResponseModel response = gson.fromJson(serverResponse,
				LoginSignUpWithFBResponseModel.class);

		// check response if errorCode is 2000

		if (Integer.parseInt(response.errorCode) == STATUS_CODE) {

			/********************** Quick Blox Case *************************/

			if (currentApiResult.equalsIgnoreCase("users/updateQuickBloxData"))
				Log.i("QuickBlox Sync", "Synced");
			else {
				// Login case
				// saving userId and AuthToken retrive from server
				sharePreferenceManager.setString("userId",
						response.userDetails.userId);
				// These values are saved before any QuickBlox step. The callbacks below read
				// "userName" back from preferences to build the QBUser.
				sharePreferenceManager.setString("AUTHTOKEN",
						response.userDetails.authToken);
				sharePreferenceManager.setString("userType",
						response.userDetails.userType);
				sharePreferenceManager.setString("userName",
						response.userDetails.userName);
				sharePreferenceManager.setString("fullName",
						response.userDetails.nickName);
				// Stored in a static field so code outside this activity can read the current user
				// name.
				AppUtil.QUICKBLOX_USER_NAME = response.userDetails.userName;
				/**
				 * QuickBlox Case if quickblox id is not exist n DB
				 */
				if (response.userDetails.quickBloxId == -1) {

					// A quickBloxId of -1 means the account has no QuickBlox id yet. A new
					// QuickBlox user is registered, and its id is sent back with linkQuickBloxId.
					QuickBloxHelper.getInstance().registerUserToQuickBlox(
							response.userDetails.userName,
							response.userDetails.nickName,
							response.userDetails.email,
							new QBEntityCallback() {

								@Override
								public void onSuccess(Object result, @NonNull Bundle params) {

									/*------------get Quickblox Id-----------------*/
									final int quickBloxId = params.getInt("ID");
									((AashiquiApplication) getApplication())
											.pushNotificationQbCode();
									
									// The id is saved first and then parsed back on the next
									// lines. The preference therefore always holds a number at
									// that point.
									sharePreferenceManager.setString(
											"quickBloxId",
											String.valueOf(quickBloxId));
									QuickBloxHelper.currentQuickBloxUser = new QBUser(
											sharePreferenceManager
													.getString(
															"userName",
															""),
											AppUtil.QUICKBLOX_USER_PASSWORD);
									QuickBloxHelper.currentQuickBloxUser.setId(
										 Integer.parseInt(sharePreferenceManager
										 .getString(
												 "quickBloxId",
												 "")));
									// sending the qbId to the server to
									// save in db

									AppController
											.getInstance(LoginActivity.this)
											.linkQuickBloxId(
													response.userDetails.userId,
													String.valueOf(quickBloxId),
													response.userDetails.authToken);

									// check image is exist or not

									if (AppUtil
											.isStringWithValue(response.userDetails.profilePicUrl)) {

										// if image exist get image from server

										final String profilePicUrl = response.userDetails.profilePicUrl;
										com.garrelix.aashiqui.utils.Log.i("QuickBlox", "ProfilePicUrl:"
												+ profilePicUrl);
										final String fileName;

										// The extension is picked by a plain substring test. For
										// example, "pic.png?s=1" gives avatar.png, while
										// "pic.jpeg" or a URL with no extension gives avatar.jpg.
										if (profilePicUrl.contains(".png")) {
											fileName = "avatar.png";
										} else {
											fileName = "avatar.jpg";
										}
										try {

											WebResponse.saveImageToFile(
													profilePicUrl,
													fileName,
													new QBEntityCallback() {
														public void onSuccess() {
														};

														@Override
														public void onSuccess(
																Object result,
																@NonNull Bundle params) {
															// A missing "bool" key counts as a failed download.
															// In that case nothing is uploaded, the progress
															// dialog is closed and a message is shown.
															boolean isDownloaded = params
																	.getBoolean(
																			"bool",
																			false);

															if (isDownloaded) {

																Log.i("QuickBlox",
																		"Profile Pic Downloaded successfully");

																// The downloaded file is opened from
																// Android/data/<package>/temp/ on external storage,
																// under the same name passed to saveImageToFile.
																// mkdirs() does nothing if the folder already
																// exists.
																File dir = new File(
																		Environment
																				.getExternalStorageDirectory()
																				.getAbsolutePath()
																				+ "/Android/data/"
																				+ getPackageName()
																				+ "/temp/");
																dir.mkdirs();

																File mFile = new File(
																		dir,
																		fileName);

																QuickBloxHelper
																		.getInstance()
																		.updateProfilePicture(
																				response.userDetails.userName,
																				quickBloxId,
																				mFile,
																				new QBEntityCallback() {

																					// For a newly registered QuickBlox user with a
																					// profile picture, HomeActivity is opened from here,
																					// after the picture update succeeds.
																					@Override
																					public void onSuccess() {

																						((AashiquiApplication) getApplication())
																								.pushNotificationQbCode();
																						PrivateChatImpl
																								.loginInChatService(LoginActivity.this);
																						progressBarDismiss();

																						// Login
																						// successful
																						// now
																						// start
																						// Another
																						// activity

																						startActivity(new Intent(
																								LoginActivity.this,
																								HomeActivity.class));
																						// Finishing stops Back from returning to the login
																						// screen after login.
																						LoginActivity.this
																								.finish();

																					}

																					@Override
																					public void onSuccess(
																							Object result,
																							Bundle params) {

																					}

																					@Override
																					public void onError(
																							List errors) {
																						progressBarDismiss();
																						CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
																					}
																				});

															} else {
																Log.i("QuickBlox",
																		"Profile Pic not Downloaded successfully");
																progressBarDismiss();
																CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
															}

														}

														@Override
														public void onError(
																List errors) {

														}
													}, LoginActivity.this);
										} catch (IOException e) {
											// An IOException from starting the download goes to
											// the shared exception handler. The progress dialog is
											// left as it is.
											onException(e);
										}
									} else {
										// Without a profile picture there is nothing to upload.
										PrivateChatImpl.loginInChatService(LoginActivity.this);
										progressBarDismiss();
										startActivity(new Intent(LoginActivity.this, HomeActivity.class));
										LoginActivity.this.finish();
									}
								}

								@Override
								public void onSuccess() {
									 Log.i("QuickBlox", "onSuccess()");
								}

								@Override
								public void onError(List errors) {
									Log.i("QuickBlox", "onError()");
									// Only a single error with the exact text "login has already
									// been taken" (case ignored) counts as an existing account.
									// For that case, a session is created and its user id is
									// linked instead. Any other error list closes the progress dialog
									// with a message.
									if (errors != null && errors.size() == 1) {
										if (errors
												.get(0)
												.toString()
												.equalsIgnoreCase(
														"login has already been taken"))
											QuickBloxHelper
													.getInstance()
													.createQuickBloxUserSession(
															response.userDetails.userName,
															new QBEntityCallbackImpl<QBSession>() {
																@Override
																public void onSuccess(
																		QBSession session,
																		Bundle params) {
																	QuickBloxHelper.currentQuickBloxUser = new QBUser(
																			sharePreferenceManager
																					.getString(
																							"userName",
																							""),
																			AppUtil.QUICKBLOX_USER_PASSWORD);
																	// Here the QuickBlox id comes from the new session,
																	// not from the login response.
																	sharePreferenceManager.setString(
																			"quickBloxId",
																			String.valueOf(session.getUserId()));
																	AppController
																			.getInstance(
																					LoginActivity.this)
																			.linkQuickBloxId(
																					response.userDetails.userId,
																					String.valueOf(session
																							.getUserId()),
																					response.userDetails.authToken);
																	com.garrelix.aashiqui.utils.Log.i("QuickBlox",
																			"Quickblox User Session done");

																	((AashiquiApplication) getApplication())
																			.pushNotificationQbCode();
																	PrivateChatImpl
																			.loginInChatService(LoginActivity.this);
																	// Closes the progress dialog before leaving for
																	// HomeActivity.
																	progressBarDismiss();

																	// Login
																	// successful
																	// now start
																	// Another
																	// activity

																	startActivity(new Intent(
																			LoginActivity.this,
																			HomeActivity.class));
																	LoginActivity.this
																			.finish();
																}

																@Override
																public void onError(
																		List<String> errors) {
																	com.garrelix.aashiqui.utils.Log.i("QuickBlox",
																			"Quickblox User Session fail");
																	progressBarDismiss();
																	CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
																}
															});
										else {
											progressBarDismiss();
											CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
										}
									} else {
										progressBarDismiss();
										CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
									}

								}
							});
				} else {
					/**
					 * QuickBlox Case if quickblox id is exist n DB
					 */
					// saving Quickblox Id in shared preference
					sharePreferenceManager.setString("quickBloxId",
							String.valueOf(response.userDetails.quickBloxId));
					// create Quickblox session
					QuickBloxHelper.getInstance().createQuickBloxUserSession(
							response.userDetails.userName,
							new QBEntityCallbackImpl<QBSession>() {
								@Override
								public void onSuccess(QBSession session,
										Bundle params) {
									// In this case the id came from the login response and was
									// saved above, so parsing it back gives a number.
									QuickBloxHelper.currentQuickBloxUser = new QBUser(
											sharePreferenceManager.getString(
													"userName", ""),
											AppUtil.QUICKBLOX_USER_PASSWORD);
									QuickBloxHelper.currentQuickBloxUser
											.setId(Integer.parseInt(sharePreferenceManager
													.getString("quickBloxId", "")));
									com.garrelix.aashiqui.utils.Log.i("QuickBlox",
											"Quickblox User Session done");

									((AashiquiApplication) getApplication())
											.pushNotificationQbCode();
									// Chat login and push setup run before the screen changes.
									// finish() then removes this screen from the back stack.
									PrivateChatImpl
											.loginInChatService(LoginActivity.this);
									progressBarDismiss();

									// Login successful now start Another
									// activity

									startActivity(new Intent(
											LoginActivity.this,
											HomeActivity.class));
									LoginActivity.this.finish();
								}

								@Override
								public void onError(List<String> errors) {
									// When the session fails, the progress dialog is closed and the
									// user stays on this screen with a message.
									com.garrelix.aashiqui.utils.Log.i("QuickBlox",
											"Quickblox User Session fail");
									progressBarDismiss();
									CustomToast.show(LoginActivity.this, getResources().getString(R.string.server_issue_try_again));
								}
							});

				}
			}

		} else {
			// dismiss progress dialog in case of failed response
			progressBarDismiss();
			// Display toast message if error occur
			CustomToast.show(this, response.status);
		}
	}

	/**
	 * This method is for response from Server in case of failed response.
	 * 
	 * @param serverResponse
	 *            contains String data sent by web server
	 */
	@Override
	public void onServerFailedResponse(String serverResponse) {
		// dismiss progress dialog in case of failed response
		progressBarDismiss();
		// Display toast message if error occur
		CustomToast.show(this, serverResponse);
	}

}
