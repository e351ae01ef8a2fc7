/*
 * Gson target for a user's notification settings, decoded from the settings key of
 * SettingNotificationResponseModel. Each enabled flag is kept as a string, so callers must compare
 * text rather than read a boolean.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class SettingNotificationModel {
    @SerializedName("messageNotificationEnabled")
public String messageNotificationEnabled;
    @SerializedName("friendStatusUpdateNotificationEnabled")
    public String friendStatusUpdateNotificationEnabled;
    @SerializedName("commentPhotoNotificationEnabled")
    public String commentPhotoNotificationEnabled;
    @SerializedName("friendRequestNotificationEnabled")
    public String friendRequestNotificationEnabled;
    @SerializedName("viewPhotoNotificationEnabled")
    public String viewPhotoNotificationEnabled;
    @SerializedName("userId")
    public String userId;
}
