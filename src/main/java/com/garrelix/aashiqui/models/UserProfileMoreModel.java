/*
 * Gson reply carrying further posts, photos, friends and likes lists, with the same element types
 * as UserProfileDetailModel.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileMoreModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("posts")
    public List<FeedModel> posts;
    @SerializedName("photos")
    public List<FeedModel> photos;
    @SerializedName("friends")
    public List<FriendModel> friends;
    @SerializedName("likes")
    public List<FriendModel> likes;

}
