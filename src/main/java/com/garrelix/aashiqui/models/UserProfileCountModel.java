/*
 * Gson target for profile counters. postCount and uploadedPhotosCount must be JSON numbers, while
 * the other two counters stay strings.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class UserProfileCountModel {
    @SerializedName("postCount")
    public int postCount;
    @SerializedName("uploadedPhotosCount")
    public int uploadedPhotosCount;
    @SerializedName("profileGotLikedCount")
    public String profileGotLikedCount;
    @SerializedName("friendsCount")
    public String friendsCount;
}
