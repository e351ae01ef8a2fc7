/*
 * Gson reply wrapping status, errorCode and the settings object, decoded as
 * SettingNotificationModel.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class SettingNotificationResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("settings")
    public SettingNotificationModel settingsNotification;
}
