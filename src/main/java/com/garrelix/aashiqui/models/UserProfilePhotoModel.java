/*
 * Gson target holding a single photo URL under the key photoUrl.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

public class UserProfilePhotoModel {
  @SerializedName("photoUrl")
    public String photoUrl;
}
