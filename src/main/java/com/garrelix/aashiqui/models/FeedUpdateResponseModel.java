/*
 * Gson reply to a feed update: status, errorCode, action and an optional nested
 * notifyTaggedFriends object decoded as FeedUpdateModel.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class FeedUpdateResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("action")
    public String action;
    @SerializedName("notifyTaggedFriends")
    public FeedUpdateModel notifyTaggedFriends;
}
