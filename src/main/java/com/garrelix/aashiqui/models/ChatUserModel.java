/*
 * Plain mutable holder for one chat participant, with no Gson mapping.
 */
package com.garrelix.aashiqui.models;

public class ChatUserModel {
    public String userName;
    public String userId;
    public boolean isMe;
    public String picUrl;
}
