/*
 * General Gson reply. Depending on the request, it may carry a profile detail, a list of
 * suggestion strings or a notification list.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModel {
    @SerializedName("status")
    public String status;

     @SerializedName("errorCode")
    public String errorCode;

     @SerializedName("profileDetail")
    public UserProfileDetailModel userProfileDetailModel;

     @SerializedName("suggestions")
    public List<String> suggestions;

     /**
      * The JSON key notificationsList fills this list.
      */
     @SerializedName("notificationsList")
    public List<NotificationModel> notificationModel;

}
