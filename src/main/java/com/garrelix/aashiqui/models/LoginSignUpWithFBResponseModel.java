/*
 * Gson login or sign-up reply; the JSON key userDetail maps to userDetails, decoded as
 * UserDetailsModel.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class LoginSignUpWithFBResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("userDetail")
    public UserDetailsModel userDetails;
}
