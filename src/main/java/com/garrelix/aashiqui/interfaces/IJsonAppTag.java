/*
 * Names of JSON keys and request fields, kept in one place so each key is spelled the same
 * wherever it is read or written.
 */
package com.garrelix.aashiqui.interfaces;

public interface IJsonAppTag {

    /**
     * Names with a double underscore map to snake_case keys and names with a single underscore map
     * to camelCase ones, so first_name and firstName both exist. Pick the constant whose value
     * matches the payload.
     */
    String FIRST__NAME = "first_name";
    String LAST__NAME = "last_name";
    String PICTURE = "picture";
    String FIRST_NAME = "firstName";
    String LAST_NAME = "lastName";
    String LOCATION = "location";
    String USERTYPE = "userType";
    String FULL_NAME = "fullName";
    String US_TYPE = "usType";
    String PROFILE_PIC = "profilePic";
    String REASON_ID = "reason";
    String USER_PROFILE_COVER_PHOTO = "coverPhoto";
    String ID = "id";
    String E_MAIL = "email";
    String PHONE = "phone";
    String RECEIVER_ID = "receiverId";
    /**
     * username and userName differ only in case. JSON keys are case-sensitive, so these two
     * constants are not interchangeable.
     */
    String USER_NAME_ = "username";
    String ABOUT_ME = "aboutMe";
    String USER_ID = "userId";
    String PROFILE_ID = "profileId";
    String USER_NAME = "userName";
    String POST_ID = "postId";
    String FEED_ID = "feedId";
    String DATA = "data";
    String FB_ID = "fbId";

    // Notification Tags
    String ADMIN_MESSAGE_NOTIFICATION = "adminMessageNotificationEnabled";
    String MESSAGE_NOTIFICATION = "messageNotificationEnabled";
    String FRIEND_REQUEST_NOTIFICATION = "friendRequestNotificationEnabled";
    String FRIEND_STATUS_UPDATE_NOTIFICATION = "friendStatusUpdateNotificationEnabled";
    String COMMENT_PHOTO_NOTIFICATION = "commentPhotoNotificationEnabled";
    String VIEW_PHOTO_NOTIFICATION = "viewPhotoNotificationEnabled";

    String HASH_TAGS = "hashTags";
    String COMMENT_TEXT = "commentText";
    String JSON = "json";
    String PASSWORD = "password";
    String TYPE = "type";
    String CURRENT_USERNAME = "currentUsername";
    String CURRENT_PASSWORD = "currentPassword";
    String PHOTO = "photo";
    String TAGGED_FRIEND = "taggedFriends";

    String VISITOR_ID = "visitorId";
    String PAGE = "page";
    String URL = "url";

    String LESS_INFO = "lessInfo";
    String FRIEND_ID = "friendId";
    String FRIENDSHIP_ID = "friendshipId";
    String STATUS = "status";
    String FR_PENDING = "fr_pending";
    String MESSAGE_ID = "messageId";
    String NOTI_TYPE = "notiType";
    String NOTI_CONT_ID = "notiContId";
    /**
     * The value is tap, which does not match the constant's name; use the constant rather than
     * retyping the string.
     */
    String ACTIVE_TAB = "tap";

    String SEARCH_TEXT = "searchText";
    /**
     * MESSAGE maps to messageText, not to message.
     */
    String MESSAGE = "messageText";

    String AUDIO = "audio";
    String FRIEND = "friend";
    String STATUS_TEXT = "statusText";

}
