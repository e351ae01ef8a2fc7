/*
 * Gson reply with messages and comments arrays; the JSON key messages fills the field named
 * message.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageResponseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("messages")
    public List<MessageModel> message;
    @SerializedName("comments")
    public List<CommentModel> comments;
}
