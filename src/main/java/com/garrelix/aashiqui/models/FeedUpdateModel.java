/*
 * Gson target for the notifyTaggedFriends object inside FeedUpdateResponseModel; taggedFriends is
 * a single string, not a list.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class FeedUpdateModel {
    @SerializedName("usType")
    public String usType;
    @SerializedName("notiContId")
    public String notiContId;
    @SerializedName("notiType")
    public String notiType;
    @SerializedName("userId")
    public String userId;
    @SerializedName("taggedFriends")
    public String taggedFriends;
}
