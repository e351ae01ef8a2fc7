/*
 * Gson target for the notify object in SendRequestResponseModel: the user id, message text,
 * notification type, content id and notified user.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class SendRequestDetailsModel {
    @SerializedName("userId")
    public String userId;
    @SerializedName("msg")
    public String msg;
    @SerializedName("notiType")
    public String notiType;
    @SerializedName("notiContId")
    public String notiContId;
    @SerializedName("notiUser")
    public String notiUser;
}
