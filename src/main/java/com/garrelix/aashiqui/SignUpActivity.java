/*
 * Runs the sign-up screen: it checks the form fields in a fixed order and sends the first fully
 * valid set, with an optional profile picture, through AppController.userSignUp. The picture is
 * chosen through ImageOptionActivity, then the camera or the gallery, then CropImageActivity; the
 * final file reaches setImage and userPic, which store it in imgFile. Server replies return
 * through onServerSuccessResponse. Replies tagged users/getAutoSuggestion fill a list of suggested
 * user names. Other successful replies save the user's details, register the user with QuickBlox,
 * link the QuickBlox id, and then either upload the picture or open a user session before opening
 * HomeActivity.
 */
package com.garrelix.aashiqui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.ICircleImage;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.LoginSignUpWithFBResponseModel;
import com.garrelix.aashiqui.models.ResponseModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.PrivateChatImpl;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.webservices.WebResponse;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.google.gson.Gson;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.util.List;

/**
 * This class is reference for user sign up
 */

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
        WebResponse.ServerResponse, ICircleImage, IWebServicesUrl, IJsonAppTag, IProgressBarListener {

    /**
     * Used both as the tap target that starts picture selection and as the preview that userPic
     * fills with the chosen bitmap.
     */
    private ImageView pickUserPicBtn;
    /**
     * Cropped profile picture, set only through userPic; null when no picture was chosen, and that
     * null decides which QuickBlox branch runs after sign-up.
     */
    private File imgFile;
    /**
     * Where the camera writes its photo; it is saved in onSaveInstanceState and restored in
     * onCreate so it is still set when the CAMERA_CODE result arrives after the activity was
     * recreated.
     */
    private Uri imgUri;
    /**
     * userName is a field because the focus listener, the validation and the suggestion click all
     * use it; userPassword is only assigned inside userSignUp.
     */
    private EditText userName, userPassword;
    /**
     * Panel holding the suggested user names; shown by showSuggestedUserNameList and hidden by the
     * close icon or by picking an entry.
     */
    private View llSuggestions;
    private ImageView ivToolbarClose;
    /**
     * Latest suggestion list from the server, replaced on each reply that carries suggestions.
     */
    private List suggestions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        prepareToolBar(getResources().getString(R.string.sign_up), true);
        // The toolbar back icon goes through onClick, whose toolbar_back_iv case finishes the
        // activity.
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        // Must be found before setViewListener, which attaches the focus listener to this field.
        userName = (EditText) findViewById(R.id.activity_sign_up_user_name_et);
        setViewListener();
        // The bundle is only non-null on recreation, so a first start leaves imgUri null until the
        // camera option sets it.
        if (savedInstanceState != null) {
            imgUri = savedInstanceState.getParcelable("imgUri");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "imgUri" key that onCreate reads back.
        outState.putParcelable("imgUri", imgUri);
    }

    /**
     * This method is used to find view id of widgets and set listener to them
     */
    private void setViewListener() {
        pickUserPicBtn = (ImageView) findViewById(R.id.item_feed_adapter_user_image_iv);
        pickUserPicBtn.setOnClickListener(this);
        findViewById(R.id.activity_sign_up_terms_condition_tv).setOnClickListener(this);
        findViewById(R.id.activity_sign_up_sign_up_btn).setOnClickListener(this);
        findViewById(R.id.activity_sign_up_with_facebook_btn).setOnClickListener(this);
        llSuggestions = findViewById(R.id.llSuggestions);

        // Starts a name availability check as soon as focus leaves the user name field, so
        // suggestions can appear before the form is submitted; the reply arrives later in
        // onServerSuccessResponse.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AppController.getInstance(SignUpActivity.this)
                            .checkUserNameAvailability(userName.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(@NonNull final View v) {
        Intent intent;
        // Every clickable view registered in setViewListener and onCreate is handled here by id;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.item_feed_adapter_user_image_iv:
                intent = new Intent(this, ImageOptionActivity.class);
                // The chosen option comes back under IMAGE_OPTION in onActivityResult, which then
                // starts the camera or the gallery.
                startActivityForResult(intent, IMAGE_OPTION);
                overridePendingTransition(R.anim.slide_up_slow, 0);
                break;

            case R.id.activity_sign_up_terms_condition_tv:
                intent = new Intent(this, TermsConditionActivity.class);
                startActivity(intent);
                break;

            case R.id.activity_sign_up_sign_up_btn:
                // Sign-up and Facebook login only start when isInternetWorking returns true;
                // otherwise the click does nothing here.
                if (isInternetWorking()) {
                    userSignUp();
                }
                break;

            case R.id.activity_sign_up_with_facebook_btn:
                if (isInternetWorking()) {
                    // Login results come back through AppController.onActivityResult, which
                    // onActivityResult calls for every result.
                    AppController.getInstance(this).facebookLogin(this);
                }
                break;

            case R.id.toolbar_back_iv:
                finish();
                break;
        }
    }

    /**
     * This method is used for user sign up
     */
    private void userSignUp() {
        // These fields are looked up again on every submit rather than kept as members.
        EditText userFirstName, userLastName, userEMail, userPhoneNumber, userConfirmPassword;

        userFirstName = (EditText) findViewById(R.id.activity_sign_up_first_name_et);
        userLastName = (EditText) findViewById(R.id.activity_sign_up_last_name_et);
        userEMail = (EditText) findViewById(R.id.activity_sign_up_e_mail_et);
        userPhoneNumber = (EditText) findViewById(R.id.activity_sign_up_phone_number_et);
        userPassword = (EditText) findViewById(R.id.activity_sign_up_password_et);
        userConfirmPassword = (EditText) findViewById(R.id.activity_sign_up_confirm_password_et);

        // The checks run top to bottom and the first failure shows one toast and stops, so with an
        // empty first name and a bad e-mail only the first-name message appears.
        if (!AppUtil.isValidString(userFirstName.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_first_name));

        } else if (!AppUtil.isValidString(userLastName.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_last_name));

        } else if (!AppUtil.isValidString(userName.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_user_name_));
        } else if (!AppUtil.isUserNameValid(userName.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.invalid_user_name));
        } else if (!AppUtil.isValidString(userEMail.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_email_address));

        } else if (!AppUtil.isEmailValid(userEMail.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.invalid_email));

        } else if (!AppUtil.isValidString(userPhoneNumber.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_phone_number));

        } else if (userPhoneNumber.getText().toString().trim().matches("[a-zA-Z]+")) {
            CustomToast.show(this, getResources().getString(R.string.invalid_phone_number));

        } else if (userPhoneNumber.getText().toString().trim().length() < 10) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_ten_digit_phone_number));

        } else if (!AppUtil.isValidString(userPassword.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_password));

        } else if (!AppUtil.isValidPassword(userPassword.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.password_must_greater_then_6));

        } else if (!AppUtil.isValidString(userConfirmPassword.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.please_enter_confirm_password));

        } else if (!AppUtil.isValidPassword(userConfirmPassword.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.confirm_password_must_greater_then_6));

        } else if (!userPassword.getText().toString().equals(userConfirmPassword.getText().toString())) {
            CustomToast.show(this, getResources().getString(R.string.enter_password_not_match));
        } else {
            // The dialog stays up until a reply handler or onServerFailedResponse calls
            // progressBarDismiss.
            showProgressDialog();
            // imgFile is passed as is and is null when no picture was set through userPic.
            AppController.getInstance(this).userSignUp(userName.getText().toString().trim(),
                    userFirstName.getText().toString().trim(),
                    userLastName.getText().toString().trim(),
                    userPhoneNumber.getText().toString().trim(),
                    userPassword.getText().toString().trim(),
                    userEMail.getText().toString().trim(),
                    imgFile);
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including the first start, so a dialog left open
        // while another screen was in front is closed.
        super.onResume();

        //To dismiss progress dialog
        progressBarDismiss();
    }

    /**
     * Marks the field with the "taken" error and keeps the list before showing it.
     */
    private void showUsernameLabel(List<String> suggestedUsernames) {
        userName.setError(getResources().getString(R.string.username_taken));
        suggestions = suggestedUsernames;
        showSuggestedUserNameList(suggestions);
    }

    /**
     * Rebuilds the adapter from the given list and re-attaches the close listener each time new
     * suggestions arrive.
     */
    private void showSuggestedUserNameList(@NonNull final List<String> suggestions) {
        llSuggestions.setVisibility(View.VISIBLE);
        ivToolbarClose = (ImageView) findViewById(R.id.toolbar_close);
        ivToolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSuggestions.setVisibility(View.GONE);
            }
        });

        ListView lvSuggestions = (ListView) findViewById(R.id.suggested_usernames_lv);

        // Creating adapter for suggestion list
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.item_username_suggestion_list, suggestions);

        // attaching data adapter to list view
        lvSuggestions.setAdapter(dataAdapter);

        // A picked name clears the error, replaces the field text and hides the panel.
        lvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Use selected suggestion as user name
                userName.setError(null);
                // Reads from the list captured when this adapter was built, so position matches
                // the rows shown.
                userName.setText(suggestions.get(position));
                llSuggestions.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to AppController first, whatever the request code, so the
        // Facebook login flow receives its result here.
        AppController.getInstance(this).onActivityResult(requestCode, resultCode, data);

        // IMAGE_OPTION carries the user's choice as a string; "camera" creates a fresh imgUri and
        // opens the camera, and "gallery" opens a system picker that returns under GALLERY_CODE.
        // This branch checks for data, not resultCode.
        if (data != null && requestCode == IMAGE_OPTION) {
            String tabOptionBtn = data.getStringExtra(
                    getResources().getString(R.string.choose_option));
            if (tabOptionBtn.equalsIgnoreCase(getResources().getString(R.string.camera))) {
                imgUri = getImageUri();
                openCamera(imgUri);
            } else if (tabOptionBtn.equalsIgnoreCase(getResources().getString(
                    R.string.gallery))) {
                startActivityForResult(Intent.createChooser(new Intent(
                                Intent.ACTION_GET_CONTENT).setType("image/*"),
                        "Choose an image"), GALLERY_CODE);
            }
        } else if (requestCode == CAMERA_CODE && resultCode == RESULT_OK) {
            // The progress dialog appears 1200 ms later, while the photo at imgUri is processed
            // with the circle shape.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Show progressbar
                    showProgressDialog();
                }
            }, 1200);
            // Depends on imgUri still being set, which is why it is saved across recreation.
            handleImageOrientation(this, imgUri.getPath(), getResources().getString(R.string.circle), false);
        } else if (requestCode == GALLERY_CODE && resultCode == RESULT_OK) {
            if (data.getData() != null) {
                String mImagePath;
                // The picked content uri is turned into a file path by one helper below API 19 and
                // by another from 19 on.
                if (Build.VERSION.SDK_INT < 19) {
                    mImagePath = getPath(data.getData());
                } else {
                    mImagePath = getImagePath(data.getData());
                }
                // Sends the path to the crop screen with a circle shape; the cropped result
                // returns under GALLERY_CROP_CODE.
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra(getResources().getString(R.string.crop_image_url), mImagePath);
                intent.putExtra(getResources().getString(R.string.shape),
                        getResources().getString(R.string.circle));
                startActivityForResult(intent, GALLERY_CROP_CODE);
            } else {
                CustomToast.show(this, getResources().getString(R.string.unable_to_load_gallery_image));
            }
        } else if (requestCode == CAMERA_CROP_CODE && resultCode == RESULT_OK
                || requestCode == GALLERY_CROP_CODE && resultCode == RESULT_OK) {
            // Both crop codes end here; the crop screen returns the file location as a string
            // extra, which is parsed back into a Uri.
            setImage(Uri.parse(data.getStringExtra(getResources().getString(R.string.image_path))));
        }
    }

    /**
     * Method is used to show the image stored at the given uri path
     *
     * @param photoUri uri path of image
     */
    private void setImage(@Nullable Uri photoUri) {
        // Does nothing for a null uri or a missing file. The local imgFile shadows the field,
        // which is only updated through userPic.
        if (photoUri != null) {
            File imgFile = new File(photoUri.getPath());

            if (imgFile.exists()) {
                // Decodes the whole file at full size for the preview.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                //Set bitmap in imageView
                userPic(myBitmap, imgFile);
            }
        }
    }

    @Override
    public void onServerSuccessResponse(String successMessage, @NonNull String api_type) {

        if (api_type.equalsIgnoreCase("users/getAutoSuggestion")) {
            ResponseModel response = new Gson().fromJson(successMessage, ResponseModel.class);
            // Suggestions are shown only when errorCode differs from STATUS_CODE and the list is
            // non-empty. errorCode must be numeric text or parseInt throws.
            if (Integer.parseInt(response.errorCode) != STATUS_CODE
                    && response.suggestions != null && !response.suggestions.isEmpty()) {
                hideKeyBoard(this);
                showUsernameLabel(response.suggestions);
            }
            progressBarDismiss();
        } else {
            // The users/updateQuickBloxData reply is parsed the same way but only logged below.
            final LoginSignUpWithFBResponseModel response = new Gson().fromJson(successMessage, LoginSignUpWithFBResponseModel.class);
            if (Integer.parseInt(response.errorCode) == STATUS_CODE) {
                if (api_type.equalsIgnoreCase("users/updateQuickBloxData")) {
                    Log.i("QuickBlox Sync", "Synced");
                    progressBarDismiss();
                } else {

                    // userId and token go through this new SharedPreferenceUtil, the rest through
                    // the inherited sharePreferenceManager; the error callbacks call clear on this
                    // manager.
                    final SharedPreferenceUtil manager = new SharedPreferenceUtil(SignUpActivity.this, null);
                    manager.setString("userId", response.userDetails.userId);
                    manager.setString("AUTHTOKEN", response.userDetails.authToken);
                    sharePreferenceManager.setString("userType", response.userDetails.userType);
                    sharePreferenceManager.setString("userName", response.userDetails.userName);
                    sharePreferenceManager.setString("fullName", response.userDetails.nickName);
                    // Kept in a static field of AppUtil for later QuickBlox use.
                    AppUtil.QUICKBLOX_USER_NAME = response.userDetails.userName;
                    //Register user to quickblox
                    QuickBloxHelper.getInstance().registerUserToQuickBlox(response.userDetails.userName,
                            response.userDetails.nickName,
                            response.userDetails.email, new QBEntityCallback() {
                                @Override
                                public void onSuccess(Object createdQuickbloxUser, @NonNull Bundle bundle) {
                                    int quickbloxId = bundle.getInt("ID");
                                    com.garrelix.aashiqui.utils.Log.i("QuickBlox", "QuickBlox ID:" + quickbloxId);

                                    //Store quickblox id in shared preferences
                                    sharePreferenceManager.setString("quickBloxId",
                                            String.valueOf(quickbloxId));
                                    QuickBloxHelper.currentQuickBloxUser = new QBUser(
                                            sharePreferenceManager.getString("userName", ""),
                                            AppUtil.QUICKBLOX_USER_PASSWORD);
                                    QuickBloxHelper.currentQuickBloxUser.setId(Integer.parseInt(
                                            sharePreferenceManager.getString(
                                                    "quickBloxId", "")));

                                    //Link quickblox id to api
                                    AppController.getInstance(SignUpActivity.this).linkQuickBloxId(
                                            response.userDetails.userId,
                                            String.valueOf(quickbloxId),
                                            response.userDetails.authToken);

                                    //Update profile pic to quickblox server
                                    if (imgFile != null) {
                                        // With a picture, the upload runs first and only its
                                        // no-argument onSuccess opens HomeActivity; the
                                        // two-argument onSuccess only closes the dialog.
                                        QuickBloxHelper.getInstance().updateProfilePicture(response.userDetails.userName,
                                                quickbloxId, imgFile, new QBEntityCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        //Set push notification code
                                                        ((AashiquiApplication) getApplication())
                                                                .pushNotificationQbCode();
                                                        //Login chat service
                                                        PrivateChatImpl.loginInChatService(SignUpActivity.this);
                                                        progressBarDismiss();

                                                        Intent intent = new Intent(SignUpActivity.this, HomeActivity.class);
                                                        // Clearing the task means back from HomeActivity
                                                        // cannot return to sign-up; finish also closes this
                                                        // screen.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onSuccess(Object o, Bundle bundle) {
                                                        //Dismiss progress bar
                                                        progressBarDismiss();
                                                    }

                                                    @Override
                                                    public void onError(List list) {
                                                        //Dismiss progress bar
                                                        progressBarDismiss();
                                                        // Clears the store written through manager, which
                                                        // holds the userId and token saved above, when the
                                                        // picture upload fails.
                                                        manager.clear();
                                                    }
                                                }
                                        );

                                    } else {
                                        // Without a picture, opening a user session replaces the
                                        // upload step, with the same split: only the no-argument
                                        // onSuccess sets up push and chat and opens HomeActivity.
                                        QuickBloxHelper.getInstance().convertApplicationSessionToUserSession(new QBUser(
                                                response.userDetails.userName, AppUtil.QUICKBLOX_USER_PASSWORD),
                                                new QBEntityCallback() {
                                                    @Override
                                                    public void onSuccess(Object o, Bundle bundle) {
                                                        progressBarDismiss();
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        com.garrelix.aashiqui.utils.Log.i("QuickBlox", "Quickblox User Session done");

                                                        //Set push notification code
                                                        ((AashiquiApplication) getApplication())
                                                                .pushNotificationQbCode();

                                                        //Login chat service
                                                        PrivateChatImpl.loginInChatService(SignUpActivity.this);
                                                        progressBarDismiss();

                                                        Intent intent = new Intent(SignUpActivity.this, HomeActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onError(List list) {
                                                        // A failed session also clears the manager store
                                                        // before the dialog closes.
                                                        manager.clear();
                                                        com.garrelix.aashiqui.utils.Log.i("QuickBlox", "Quickblox User Session failed");
                                                        //Dismiss progress bar
                                                        progressBarDismiss();
                                                    }
                                                }
                                        );
                                    }


                                }

                                // This no-argument success from registration only closes the
                                // dialog; the flow continues only from the two-argument onSuccess
                                // above.
                                @Override
                                public void onSuccess() {
                                    //Dismiss progress bar
                                    progressBarDismiss();
                                }

                                @Override
                                public void onError(List list) {
                                    // Logs the whole error list and shows the first entry as a
                                    // long toast when there is one, after clearing the manager
                                    // store.
                                    Crashlytics.log(list.toString());
                                    manager.clear();
                                    if (!list.isEmpty()) {
                                        Toast.makeText(SignUpActivity.this, list.get(0).toString(), Toast.LENGTH_LONG).show();
                                    }
                                    //Dismiss progress bar
                                    progressBarDismiss();
                                }
                            }

                    );
                }
            } else {
                // A non-success errorCode shows the reply's status text and ends the flow.
                CustomToast.show(this, response.status);
                progressBarDismiss();
            }
        }
    }

    @Override
    public void onServerFailedResponse(@Nullable String errorMessage) {
        // The dialog is always dismissed; a toast appears only when a message is given.
        progressBarDismiss();
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userPic(Bitmap userPic, File imgFile) {
        // Keeps the preview and the file in step; this file is later sent with the sign-up and
        // uploaded to QuickBlox.
        pickUserPicBtn.setImageBitmap(userPic);
        this.imgFile = imgFile;
    }
}
