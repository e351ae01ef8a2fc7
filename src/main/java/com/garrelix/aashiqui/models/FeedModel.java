/*
 * Gson target for one post, whether it is decoded from a feed list, a bookmark list or a profile's
 * posts and photos. Flags and counts such as isBookmark, isViewed and commentsCount stay strings,
 * so callers must parse them.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedModel {

    @SerializedName("userId")
    public String userId;
    @SerializedName("postId")
    public String postId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("location")
    public String location;
    @SerializedName("profilePic")
    public String profilePic;
    @SerializedName("feedType")
    public String feedType;
    @SerializedName("statusText")
    public String statusText;
    @SerializedName("audioUrl")
    public String audioUrl;
    @SerializedName("photo")
    public String photo;
    @SerializedName("isBookmark")
    public String isBookmark;
    @SerializedName("commentsCount")
    public String commentsCount;
    @SerializedName("postTimeStamp")
    public String postTimeStamp;
    @SerializedName("minutesAgo")
    public String minutesAgo;
    @SerializedName("isViewed")
    public String isViewed;
    /**
     * This is an int, so Gson expects a JSON number here, and the field is 0 when the key is
     * absent.
     */
    @SerializedName("viewsCount")
    public int viewsCount;
    /**
     * Each element is decoded as a FriendModel. When the key is absent the field stays null, not
     * an empty list.
     */
    @SerializedName("taggedFriendList")
    public ArrayList<FriendModel> taggedFriendList;
}
