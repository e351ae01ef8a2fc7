/*
 * Gson target for one comment. Each JSON key is fixed by @SerializedName, so a field can be
 * renamed but changing an annotation string breaks parsing. Every value, including minutesAgo,
 * arrives as a string.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class CommentModel {

    @SerializedName("userId")
    public String userId;
    @SerializedName("userNickName")
    public String userNickName;
    @SerializedName("userFirstName")
    public String userFirstName;
    @SerializedName("userLastName")
    public String userLastName;
    @SerializedName("userProfilePicUrl")
    public String userProfilePicUrl;
    @SerializedName("userProfilePicUrl1")
    public String userProfilePicUrl1;
    @SerializedName("commentText")
    public String commentText;
    @SerializedName("minutesAgo")
    public String minutesAgo;
}
