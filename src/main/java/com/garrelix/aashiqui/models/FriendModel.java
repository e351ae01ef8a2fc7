/*
 * Gson target for one person entry, reused by FriendsResponseModel, FeedModel's tagged list and
 * profile friend and like lists.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class FriendModel {
    @SerializedName("userId")
    public String userId;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("friendshipId")
   public String friendshipId;

    public String userName;
    @SerializedName("profilePic")
    public String profilePic;
    @SerializedName("statusText")
    public String statusText;
    public String quickBloxId;
}
