/*
 * Gson reply for friend data. Which of the three lists is filled depends on which of the JSON keys
 * list, users and friendsList the reply carries.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    /**
     * The JSON key "list" fills friendRequestList.
     */
    @SerializedName("list")
    public List<FriendModel> friendRequestList;
    @SerializedName("users")
    public List<FriendModel> users;
    @SerializedName("friendsList")
    public List<FriendModel> friendsList;
    /**
     * Shared static holder: getInstance returns null until setInstance is called, and each later
     * call replaces the value for every reader.
     */
    private static FriendsResponseModel instance;

    public static FriendsResponseModel getInstance() {
        return instance;
    }

    public static void setInstance(FriendsResponseModel friendsResponseModel) {
        instance = friendsResponseModel;
    }
}
