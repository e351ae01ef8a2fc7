/*
 * Top-level Gson reply for feed requests, carrying status, errorCode, counts and the feeds and
 * bookmarkList arrays.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedResponseModel {
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("status")
    public String status;
    @SerializedName("count")
    public String count;
    @SerializedName("unreadNotificationCount")
    public String unreadNotificationCount;
    public int unreadFRNotificationCount;
    @SerializedName("feeds")
    public List<FeedModel> feeds;
    @SerializedName("bookmarkList")
    public List<FeedModel> bookmarkList;
}
