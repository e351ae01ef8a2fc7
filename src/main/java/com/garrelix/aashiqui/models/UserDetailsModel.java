/*
 * Gson target for the user details in LoginSignUpWithFBResponseModel, including authToken, the
 * user's feeds and unread counters. The unread counters are strings, while quickBloxId is an int
 * that defaults to 0.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetailsModel {
    @SerializedName("userId")
    public String userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("userType")
    public String userType;
    @SerializedName("authToken")
    public String authToken;
    public int quickBloxId;
    @SerializedName("feeds")
    public List<FeedModel> feeds;
    public String profilePicUrl;
    @SerializedName("unreadNotificationsCount")
    public String unreadNotificationsCount;
    @SerializedName("unreadPairRequestsCount")
    public String unreadPairRequestsCount;
    @SerializedName("unreadMessagesCount")
    public String unreadMessagesCount;


}
