/*
 * Gson target for a profile page: personal fields, a nested count object, lists of posts, photos,
 * friends and likes, and the isFriend and isLike flags. Those two flags are real booleans, while
 * isProfileActive stays a string.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileDetailModel {
	@SerializedName("profileId")
	public String profileId;
	@SerializedName("firstName")
	public String firstName;
	@SerializedName("lastName")
	public String lastName;
	@SerializedName("email")
	public String email;
	@SerializedName("phone")
	public String phone;
	@SerializedName("aboutMe")
	public String aboutMe;
	@SerializedName("profilePic")
	public String profilePic;
	@SerializedName("coverPhoto")
	public String coverPhoto;
	@SerializedName("isProfileActive")
	public String isProfileActive;
	@SerializedName("count")
	public UserProfileCountModel count;
	@SerializedName("posts")
	public List<FeedModel> posts;
	@SerializedName("photos")
	public List<FeedModel> photos;
	@SerializedName("friends")
	public List<FriendModel> friends;
	@SerializedName("likes")
	public List<FriendModel> likes;
	@SerializedName("isFriend")
	public boolean isFriend;
	@SerializedName("isLike")
	public boolean isLike;
	public int quickBloxId;
}
