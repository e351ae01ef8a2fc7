/*
 * Gson reply to sending a request; notify is a nested SendRequestDetailsModel and stays null when
 * the JSON omits it.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class SendRequestResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("action")
    public String action;
    @SerializedName("notify")
    public SendRequestDetailsModel notify;

}
