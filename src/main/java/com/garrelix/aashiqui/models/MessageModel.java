/*
 * Gson target for one message, holding the sender's and the other person's ids, names and picture
 * URLs, plus the text and timing strings. The class is package-private, so code outside this
 * package cannot name the type even though MessageResponseModel exposes a public list of it.
 */
package com.garrelix.aashiqui.models;

import com.google.gson.annotations.SerializedName;

class MessageModel {
    @SerializedName("messageId")
    public String messageId;
    @SerializedName("messageText")
    public String messageText;
    @SerializedName("messageTime")
    public String messageTime;
    @SerializedName("messageSenderId")
    public String messageSenderId;
    @SerializedName("messageSenderFirstName")
    public String messageSenderFirstName;
    @SerializedName("messageSenderLastName")
    public String messageSenderLastName;
    @SerializedName("messageSenderProfilePicUrl")
    public String messageSenderProfilePicUrl;
    @SerializedName("personId")
    public String personId;
    @SerializedName("personFirstName")
    public String personFirstName;
    @SerializedName("personLastName")
    public String personLastName;
    @SerializedName("personProfilePicUrl")
    public String personProfilePicUrl;
    @SerializedName("minutesAgo")
    public String minutesAgo;

    public String userName;
}
