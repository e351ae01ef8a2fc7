package com.garrelix.aashiqui.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.FeedUpdateResponseModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.FacebookUtil;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.webservices.WebResponse;
import com.garrelix.aashiqui.widgets.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController implements FacebookUtil.FacebookResponse, IWebServicesUrl, IJsonAppTag, IAppConstants {
    @NonNull
    private final String TAG = this.getClass().getSimpleName();

    private static AppController instance;
    private static Context mContext;
    private static AppCompatActivity mActivity;
    @Nullable
    private static SharedPreferenceUtil manager;

    private AppController() {
    }

    public static AppController getInstance(@NonNull Context context) {
        mContext = context;
        mActivity = (AppCompatActivity) context;
        if (instance == null) {
            instance = new AppController();
        }
        manager = new SharedPreferenceUtil(context, null);
        return instance;
    }

    /**
     * login with user name and password
     *
     * @param emailId  entered login user name
     * @param password entered password
     * @param token    header name for the device token
     * @param gcmId    device token value
     */
    public void userLogin(String emailId, String password, String token, String gcmId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userName", emailId);
            jObject.put("password", password);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put(token, gcmId);
        header.put("DEVICETYPE", "1");
        header.put("GCMSENDERID", "YOUR_GCM_SENDER_ID");
        header.put("APPTOKEN", "YOUR_APP_TOKEN");
        WebResponse.getInstance().postJsonOnServerMultipleHeader(jObject.toString(), mContext, "http://api.app.example/users/login", header, "users/login");
    }

    public void linkQuickBloxId(String userId, String quickBloxId, String authToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("quickBloxId", quickBloxId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mContext, "http://api.app.example/users/updateQuickBloxData", "AUTHTOKEN", authToken, "users/updateQuickBloxData");
    }

    private CallbackManager callbackManager;

    /**
     * initialize facebook SDK before create the view
     */
    public void facebookInitialize(Context applicationContext) {
        FacebookSdk.sdkInitialize(applicationContext);
    }

    /**
     * initialize call back manager
     * and call login manager with manager and callback success or failure
     *
     * @param context
     */
    public void facebookLogin(Context context) {
        callbackManager = CallbackManager.Factory.create();
        FacebookUtil.getInstance(context, callbackManager).loginWithFacebook(this);
    }

    /**
     * forwards an activity result to the facebook callback manager
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (callbackManager != null && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * when facebook login success
     * execute graph request
     * before getting graph request show dialog
     */
    @Override
    public void facebookLoginSuccess() {
        ((IProgressBarListener) mActivity).showProgressDialog();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(@Nullable GraphResponse response) {
                        facebookLoginCode(response);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", " id,email,first_name,last_name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * if the graph response has no error
     * execute login method where send fbId, email, firstName, lastName and profilePic,
     * otherwise close the progress dialog and toast the error
     *
     * @param response
     */
    private void facebookLoginCode(@Nullable GraphResponse response) {
        if (response != null && response.getError() == null) {
            JSONObject json = response.getJSONObject();
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("firstName", json.get("first_name"));
                jObject.put("lastName", json.get("last_name"));
                jObject.put("phone", "");
                jObject.put("fbId", json.get("id"));
                jObject.put("email", json.get("email"));
                jObject.put("profilePic", json.getJSONObject("picture").getJSONObject("data").get("url"));
            } catch (JSONException e) {
                ((BaseActivity) mContext).onException(e);
            }
            HashMap<String, String> header = new HashMap<>();
            header.put("DEVICETOKEN", manager.getString("token", ""));
            header.put("DEVICETYPE", "1");
            header.put("GCMSENDERID", "YOUR_GCM_SENDER_ID");
            header.put("APPTOKEN", "YOUR_APP_TOKEN");
            ((IProgressBarListener) mActivity).showProgressDialog();
            WebResponse.getInstance().postJsonOnServerMultipleHeader(jObject.toString(), mContext, "http://api.app.example/users/fblogin", header, "users/fblogin");
        } else {
            ((IProgressBarListener) mActivity).progressBarDismiss();
            Toast.makeText(mContext, "" + (response != null ? response.getError() : null), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * when facebook login is failed dismiss the progress bar and pass the error on
     *
     * @param error
     */
    @Override
    public void facebookLoginError(String error) {
        ((IProgressBarListener) mContext).progressBarDismiss();
        ((WebResponse.ServerResponse) mContext).onServerFailedResponse(error);
    }

    /**
     * sign up a new user
     *
     * @param imgFile user picture in file formate, may be null
     */
    public void userSignUp(String userName, String userFirstName, String userLastName, String userPhoneNumber, String userPassword, String userEMail, @Nullable File imgFile) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userName", userName);
            jObject.put("firstName", userFirstName);
            jObject.put("lastName", userLastName);
            jObject.put("phone", userPhoneNumber);
            jObject.put("password", userPassword);
            jObject.put("email", userEMail);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        ArrayList<String> extraFiles = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        if (imgFile != null) {
            extraFiles.add("profilePic");
            files.add(imgFile);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("DEVICETOKEN", manager.getString("token", ""));
        header.put("DEVICETYPE", "1");
        header.put("GCMSENDERID", "YOUR_GCM_SENDER_ID");
        header.put("APPTOKEN", "YOUR_APP_TOKEN");
        WebResponse.getInstance().postJsonWithExtraFileOnServer("http://api.app.example/users/signup", files, jObject, header, "json", extraFiles, mContext, "feeds/saveFeed");
    }

    /**
     * get userProfile from api via call http request parameter is userid and authtoken
     *
     * @param userId    profile user id
     * @param visitorId visitor user id
     * @param authToken auth token
     */
    public void getUserProfile(String userId, String visitorId, String authToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", visitorId);
            jObject.put("profileId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/getProfile", "AUTHTOKEN", authToken, "users/getProfile");
    }

    /**
     * load more data of a profile section
     *
     * @param userId        profile user id
     * @param visitorId     visitor user id
     * @param page          pageno
     * @param userAuthToken auth token
     * @param activeTab     active profile tab
     */
    public void loadMoreUserProfileDetail(String userId, String visitorId, int page, String userAuthToken, int activeTab) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", visitorId);
            jObject.put("profileId", userId);
            jObject.put("page", page);
            jObject.put("tap", activeTab);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/profileDataSection", "AUTHTOKEN", userAuthToken, "users/profileDataSection");
    }

    /**
     * send friend request
     *
     * @param userId        userId
     * @param friendId      friend user id
     * @param userAuthToken authtoken
     */
    public void sendFriendRequest(String userId, String friendId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("friendId", friendId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/sendFriendRequest", "AUTHTOKEN", userAuthToken, "friends/sendFriendRequest");
    }

    /**
     * get friend list
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param page          page no
     */
    public void getFriendList(String userId, String userAuthToken, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/getUserFriends", "AUTHTOKEN", userAuthToken, "friends/getUserFriends");
    }

    /**
     * like a user profile
     *
     * @param userId        userId
     * @param profileId     liked profile id
     * @param userAuthToken auth token
     */
    public void likeUserProfile(String userId, String profileId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("profileId", profileId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/likeProfile", "AUTHTOKEN", userAuthToken, "users/likeProfile");
    }

    /**
     * log out, only when a device token is stored
     *
     * @param userId        userId
     * @param userAuthToken auth token
     */
    public void logOut(String userId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        if (manager.getString("token", "").length() > 0) {
            HashMap<String, String> header = new HashMap<>();
            header.put("DEVICETOKEN", manager.getString("token", ""));
            header.put("AUTHTOKEN", userAuthToken);
            ((IProgressBarListener) mActivity).showProgressDialog();
            WebResponse.getInstance().postJsonOnServerMultipleHeader(jObject.toString(), mActivity, "http://api.app.example/users/logout", header, "users/logout");
        } else {
            CustomToast.show(mContext, mContext.getResources().getString(R.string.device_token_error));
        }
    }

    /**
     * reset the friend request notification count
     *
     * @param userAuthToken auth token
     */
    public void resetUnreadFriendsBadge(String userId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        if (manager.getString("token", "").length() > 0) {
            HashMap<String, String> header = new HashMap<>();
            header.put("AUTHTOKEN", userAuthToken);
            WebResponse.getInstance().postJsonOnServerMultipleHeader(jObject.toString(), mActivity, "http://api.app.example/notifications/resetFRNotificationCount", header, "resetFRNotificationCount");
        } else {
            CustomToast.show(mContext, mContext.getResources().getString(R.string.device_token_error));
        }
    }

    /**
     * get pending friend request list
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param page          page no
     */
    public void getPairedRequestFriendList(String userId, String userAuthToken, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/getFriendRequestList", "AUTHTOKEN", userAuthToken, "friends/getFriendRequestList");
    }

    /**
     * accept or reject a friend request
     *
     * @param userId        userId
     * @param friendshipId  friendship id
     * @param userAuthToken auth token
     * @param status        new request status
     */
    public void getAcceptRejectFriendRequest(String userId, String friendshipId, String userAuthToken, int status) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("friendshipId", friendshipId);
            jObject.put("status", status);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/updateFriendRequest", "AUTHTOKEN", userAuthToken, "friends/updateFriendRequest");
    }

    /**
     * remove a friend
     *
     * @param userId        userId
     * @param friendShipId  friend id
     * @param userAuthToken auth token
     */
    public void getRemoveFromFriendList(String userId, String friendShipId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("friendId", friendShipId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/removeFriend", "AUTHTOKEN", userAuthToken, "friends/removeFriend");
    }

    /**
     * upload a new profile picture
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param imageUrl      local image path
     */
    public void updateUserProfilePic(String userId, String userAuthToken, @NonNull String imageUrl) {
        File imgFile = new File(imageUrl);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        ArrayList<String> extraFiles = new ArrayList<>();
        extraFiles.add("profilePic");
        HashMap<String, String> header = new HashMap<>();
        header.put("AUTHTOKEN", userAuthToken);
        ArrayList<File> files = new ArrayList<>();
        files.add(imgFile);
        WebResponse.getInstance().postJsonWithExtraFileOnServer("http://api.app.example/users/updateProfilePic", files, jObject, header, "json", extraFiles, mContext, "users/updateProfilePic");
    }

    /**
     * upload a new cover photo
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param imageUrl      local image path
     */
    public void updateUserCoverPic(String userId, String userAuthToken, @NonNull String imageUrl) {
        File imgFile = new File(imageUrl);
        if (imageUrl != null) {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("userId", userId);
            } catch (JSONException e) {
                ((BaseActivity) mContext).onException(e);
            }
            ArrayList<String> extraFiles = new ArrayList<>();
            extraFiles.add("coverPhoto");
            HashMap<String, String> header = new HashMap<>();
            header.put("AUTHTOKEN", userAuthToken);
            ArrayList<File> files = new ArrayList<>();
            files.add(imgFile);
            WebResponse.getInstance().postJsonWithExtraFileOnServer("http://api.app.example/users/updateCoverPhoto", files, jObject, header, "json", extraFiles, mContext, "users/updateCoverPhoto");
        }
    }

    /**
     * get feeds
     *
     * @param page          page no
     * @param requestCode   this request call for where
     * @param userID        user id for hit.
     * @param userAuthToken auth token is necessary for api call.
     */
    public void getFeed(int page, String requestCode, String userID, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userID);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/getFeeds", "AUTHTOKEN", userAuthToken, requestCode);
    }

    /**
     * get notification settings
     *
     * @param userID        user id for hit.
     * @param userAuthToken auth token is necessary for api call.
     */
    public void getNotificationSetting(String userID, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userID);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/notifications/getNotificationSettings", "AUTHTOKEN", userAuthToken, "notifications/getNotificationSettings");
    }

    /**
     * update notification settings
     *
     * @param homeActivity      home activity object
     * @param request           friend request notification flag
     * @param viewPhotoPost     view photo notification flag
     * @param comment           comment notification flag
     * @param message           message notification flag
     * @param updatePhotoStatus friend status update notification flag
     */
    public void updateNotificationSetting(HomeActivity homeActivity, String request, String viewPhotoPost, String comment, String message, String updatePhotoStatus) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", homeActivity.getLoggedInUserId());
            jObject.put("friendRequestNotificationEnabled", request);
            jObject.put("viewPhotoNotificationEnabled", viewPhotoPost);
            jObject.put("commentPhotoNotificationEnabled", comment);
            jObject.put("messageNotificationEnabled", message);
            jObject.put("friendStatusUpdateNotificationEnabled", updatePhotoStatus);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/notifications/updateNotificationSettings", "AUTHTOKEN", homeActivity.getUserAuthToken(), "notifications/updateNotificationSettings");
    }

    /**
     * search friends
     *
     * @param page          no of page
     * @param userId        userId
     * @param text          editable object for getting text
     * @param isFriendsTab  true or false
     * @param userAuthToken auth token
     */
    public void searchPeople(int page, String userId, Editable text, boolean isFriendsTab, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("searchText", text.toString());
            jObject.put("friend", isFriendsTab);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        if (isFriendsTab) {
            WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/search", "AUTHTOKEN", userAuthToken, "friends/search");
        } else {
            WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/friends/search", "AUTHTOKEN", userAuthToken, "search_all");
        }
    }

    /**
     * get conversation message
     *
     * @param senderId        userId
     * @param senderAuthToken auth token
     * @param receiverId      receiverId
     * @param page            no of page
     */
    public void getConversationMsg(String senderId, String senderAuthToken, String receiverId, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", senderId);
            jObject.put("page", page);
            jObject.put("receiverId", receiverId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/messages/getChat", "AUTHTOKEN", senderAuthToken, "messages/getChat");
    }

    /**
     * get conversation updateChatHistorySetting
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param daysHistory   daysHistory
     */
    public void updateChatHistorySetting(String userId, String userAuthToken, int daysHistory) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("chatHistory", daysHistory);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/messages/updateChatHistorySetting", "AUTHTOKEN", userAuthToken, "messages/updateChatHistorySetting");
    }

    /**
     * get conversation clearHistory
     *
     * @param userId        userId
     * @param userAuthToken auth token
     */
    public void clearHistory(String userId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/messages/clearHistory", "AUTHTOKEN", userAuthToken, "messages/clearHistory");
    }

    /**
     * post a comment
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param postId        postId
     * @param comment       comment text
     */
    public void postComment(String userId, String userAuthToken, String postId, String comment) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("postId", postId);
            jObject.put("commentText", comment);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/postComment", "AUTHTOKEN", userAuthToken, "feeds/postComment");
    }

    /**
     * get Comments
     *
     * @param userId        userId
     * @param userAuthToken auth token
     * @param postId        postId
     * @param page          page no
     */
    public void getComments(String userId, String userAuthToken, String postId, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("postId", postId);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/getComments", "AUTHTOKEN", userAuthToken, "feeds/getComments");
    }

    /**
     * change password
     * @param userId        userId
     * @param userAuthToken auth token
     * @param currentPass   current password
     * @param newPass       new password
     */
    public void changePassword(String userId, String userAuthToken, String currentPass, String newPass) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("currentPassword", currentPass);
            jObject.put("password", newPass);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/changePassword", "AUTHTOKEN", userAuthToken, "users/changePassword");
    }

    /**
     * change userName
     * @param userId          userId
     * @param userAuthToken   auth token
     * @param newUserName   new userName
     */
    public void changeUserName(String userId, String userAuthToken, String newUserName) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("username", newUserName);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/changeUsername", "AUTHTOKEN", userAuthToken, "users/changeUsername");
    }

    /**
     * feedBookMark
     * @param userId          userId
     * @param userAuthToken   auth token
     * @param postId   postId
     */
    public void feedBookMark(String userId, String userAuthToken, String postId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("postId", postId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/saveBookmark", "AUTHTOKEN", userAuthToken, "feeds/saveBookmark");
    }

    /**
     * update profile
     * @param userId          userId
     * @param userAuthToken   auth token
     * @param firstName   new firstName
     * @param lastName   new lastName
     * @param phoneNumber   new phone
     * @param email   new email
     * @param aboutMe   new aboutMe
     */
    public void updateProfile(String userId, String userAuthToken, String firstName, String lastName, String phoneNumber, String email, String aboutMe) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("firstName", firstName);
            jObject.put("lastName", lastName);
            jObject.put("phone", phoneNumber);
            jObject.put("email", email);
            jObject.put("aboutMe", aboutMe);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/updateProfile", "AUTHTOKEN", userAuthToken, "users/updateProfile");
    }

    /**
     * get Notification List
     * @param userId          userId
     * @param userAuthToken   auth token
     * @param page   page no
     */
    public void getNotificationsList(String userId, String userAuthToken, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/notifications/getNotificationList", "AUTHTOKEN", userAuthToken, "notifications/getNotificationList");
    }

    /**
     * get Feed view list
     * @param userId          userId
     * @param userAuthToken   auth token
     * @param feedId   feedId
     * @param page   page no
     */
    public void getFeedViewsList(String userId, String userAuthToken, String feedId, int page) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("feedId", feedId);
            jObject.put("page", page);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/getFeedViewedList", "AUTHTOKEN", userAuthToken, "getFeedViewedList");
    }

    /**
     * reset password
     * @param email          email
     * @param api   api path, also used as request code
     */
    public void reset(String email, String api) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("email", email);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("APPTOKEN", "YOUR_APP_TOKEN");
        WebResponse.getInstance().postJsonOnServerMultipleHeader(jObject.toString(), mContext, "http://api.app.example/" + api, header, api);
    }

    /**
     * report feed
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     * @param reason   reason
     * @param postID   feedId
     */
    public void reportFeed(String userId, String userAuthToken, String reason, String postID) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("feedId", postID);
            jObject.put("reason", reason);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/reportFeed", "AUTHTOKEN", userAuthToken, "feeds/reportFeed");
    }

    /**
     * get feed bookmark list
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     * @param pageNo   page no
     */
    public void getFeedBookmarkList(String userId, String userAuthToken, String pageNo) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("page", pageNo);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/getBookmarkList", "AUTHTOKEN", userAuthToken, "feeds/getBookmarkList");
    }

    /**
     * delete message
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     * @param messageId   id
     */
    public void deleteMessage(String userId, String userAuthToken, String messageId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("messageId", messageId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/messages/deleteMessage", "AUTHTOKEN", userAuthToken, "messages/deleteMessage");
    }

    /**
     * delete post
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     * @param postId   id
     */
    public void getDeletePost(String userId, String userAuthToken, String postId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("feedId", postId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/deleteFeed", "AUTHTOKEN", userAuthToken, "feeds/deleteFeed");
    }

    /**
     * get user less profile
     * @param userId          userId
     * @param profileId       profile id
     * @param userAuthToken   userAuthToken
     */
    public void getUserLessProfile(String userId, String profileId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("profileId", profileId);
            jObject.put("lessInfo", mActivity.getResources().getString(R.string.yes_));
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/getProfile", "AUTHTOKEN", userAuthToken, "users/getProfile");
    }

    /**
     * notifyToTagFriend
     * @param feedResponseModel          feedResponseModel
     * @param userAuthToken   authToken
     */
    public void notifyToTagFriend(@NonNull FeedUpdateResponseModel feedResponseModel, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("taggedFriends", feedResponseModel.notifyTaggedFriends.taggedFriends);
            jObject.put("userId", feedResponseModel.notifyTaggedFriends.userId);
            jObject.put("usType", feedResponseModel.notifyTaggedFriends.usType);
            jObject.put("notiType", feedResponseModel.notifyTaggedFriends.notiType);
            jObject.put("notiContId", feedResponseModel.notifyTaggedFriends.notiContId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/notifications/notifyTaggedFriends", "AUTHTOKEN", userAuthToken, "notifications/notifyTaggedFriends");
    }

    /**
     * getNotificationCount
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     */
    public void getNotificationCount(String userId, String userAuthToken) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/notifications/getNotificationCount", "AUTHTOKEN", userAuthToken, "notifications/getNotificationCount");
    }

    /**
     * update status n photo
     *
     * @param location              location
     * @param updateStatusImageFile file
     * @param soundFilePath         audio message file path
     * @param userId                user id
     * @param postMessage           message enter
     * @param updateKey             what type of request
     * @param tagFriendList         taged friend id
     * @param authToken             authtoken is necessary
     */
    public void updateStatusNPhoto(@Nullable String location, File updateStatusImageFile, @Nullable String soundFilePath, String userId, String postMessage,
                                   String updateKey, String tagFriendList, String authToken) {
        if (location != null) {
            if (!location.equalsIgnoreCase(mActivity.getResources().getString(R.string.location_not_found))) {
                ArrayList<File> files = new ArrayList<>();
                files.add(updateStatusImageFile);
                ArrayList<String> extraFiles = new ArrayList<>();
                extraFiles.add("photo");
                if (soundFilePath != null) {
                    files.add(new File(soundFilePath));
                    extraFiles.add("audio");
                }
                JSONObject jObject = new JSONObject();
                try {
                    Log.i(TAG, postMessage);
                    jObject.put("userId", userId);
                    jObject.put("statusText", postMessage);
                    jObject.put("type", updateKey);
                    jObject.put("taggedFriends", tagFriendList);
                    jObject.put("location", location);
                    jObject.put("hashTags", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebResponse.getInstance().postJsonWithExtraFileOnServer("http://api.app.example/feeds/saveFeed", files, jObject, AppUtil.getFileHeader(authToken), "json", extraFiles, mActivity, "feeds/saveFeed");
            }
        }
    }

    /**
     * check user Availability
     * @param userName          userName
     */
    public void checkUserNameAvailability(String userName) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userName", userName);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/users/getAutoSuggestion", null, null, "users/getAutoSuggestion");
    }

    /**
     * view feed
     * @param userId          userId
     * @param userAuthToken   userAuthToken
     * @param feedId          id
     */
    public void viewFeed(String userId, String userAuthToken, String feedId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("feedId", feedId);
        } catch (JSONException e) {
            ((BaseActivity) mContext).onException(e);
        }
        WebResponse.getInstance().postJsonOnServer(jObject.toString(), mActivity, "http://api.app.example/feeds/viewFeed", "AUTHTOKEN", userAuthToken, "feeds/viewFeed");
    }
}
