/*
 * Gson target for one notification entry, delivered through ResponseModel.notificationModel. Ids,
 * type codes and minutesAgo are all strings.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("postType")
    public String postType;
    @SerializedName("postPhotoUrl")
    public String postPhotoUrl;
    @SerializedName("userId")
    public String userId;
    @SerializedName("notificationType")
    public String notificationType;
    @SerializedName("notificationText")
    public String notificationText;
    @SerializedName("minutesAgo")
    public String minutesAgo;
    public String userName;
    @SerializedName("userProfilePicUrl")
    public String userProfilePicUrl;
    @SerializedName("notiContentId")
    public String notiContentId;
    @SerializedName("postOwnerId")
    public String postOwnerId;
    @SerializedName("personName")
    public String personName;

}
