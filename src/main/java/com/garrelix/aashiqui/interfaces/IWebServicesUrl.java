/*
 * Server endpoint paths and the names sent with requests. BASE_URL ends in a slash and no path
 * starts with one, so joining the base and a path gives a single slash between them. Most paths
 * pair a folder with an action, such as users/login, while a few values are bare action names.
 */
package com.garrelix.aashiqui.interfaces;

public interface IWebServicesUrl {

    String BASE_URL = "https://api.service.example/";
    String SIGN_UP = "users/signup";
    String LOGIN = "users/login";
    String FB_LOGIN_SIGN_UP = "users/fblogin";
    /**
     * FEED, USER, MESSAGES, NOTIFICATIONS and FRIENDS end in a slash, so appending a bare name
     * gives a full path: FEED plus NEW_POST gives feeds/newPost.
     */
    String FEED = "feeds/";
    String NEW_POST = "newPost";
    String REPORTED_FEED = "feeds/reportFeed";
    String BOOKMARK_FEED = "feeds/getBookmarkList";
    String SAVE_BOOKMARK = "feeds/saveBookmark";
    String USER = "users/";
    String CHAT_HISTORY = "chatHistory";
    String MESSAGES = "messages/";
    String NOTIFICATIONS = "notifications/";
    String USERNAME_SUGGESTION = "users/getAutoSuggestion";
    String FRIENDS = "friends/";
    String FEED_VIEWS = "getFeedViewedList";
    String LIKE_PROFILE = "users/likeProfile";
    String USER_PROFILE = "users/getProfile";
    String USER_FRIENDS = "friends/getUserFriends";
    String FRIEND_REQUEST_LIST = "friends/getFriendRequestList";
    String USER_FEEDS = "feeds/getFeeds";
    String VIEW_FEED = "feeds/viewFeed";
    String CHAT = "messages/getChat";
    String CHANGE_PASSWORD = "users/changePassword";
    String CHANGE_USERNAME = "users/changeUsername";
    String FORGET_USERNAME = "users/forgetUsername";
    String USER_ID_SYNC = "users/updateQuickBloxData";
    String UPDATE_STATUS = "feeds/saveFeed";
    String LOG_OUT = "users/logout";
    String DELETE_POST = "feeds/deleteFeed";
    String UPDATE_USER_PROFILE_PIC = "users/updateProfilePic";
    String UPDATE_USER_COVER_PIC = "users/updateCoverPhoto";
    String USER_NOTIFICATION = "notifications/getNotificationSettings";
    String USER_UPDATE_NOTIFICATION = "notifications/updateNotificationSettings";
    String NOTIFICATIONS_COUNT = "notifications/getNotificationCount";
    String NOTIFICATIONS_LIST = "notifications/getNotificationList";
    String SEARCH = "friends/search";
    /**
     * These two values use underscores and have no folder, unlike the paths around them.
     */
    String SEARCH_ALL = "search_all";
    String SEARCH_FRIEND = "search_friend";
    String USER_MORE_PROFILE = "users/profileDataSection";
    String FORGET_PASSWORD = "users/forgetPassword";
    String DELETE_MESSAGE = "messages/deleteMessage";
    String CLEAR_HISTORY = "messages/clearHistory";
    String UPDATE_CHAT_HISTORY_SETTING = "messages/updateChatHistorySetting";
    String REMOVE_FRIEND = "friends/removeFriend";
    String SEND_FRIEND_REQUEST = "friends/sendFriendRequest";
    String UPDATE_FRIEND_REQUEST = "friends/updateFriendRequest";
    String POST_COMMENT = "feeds/postComment";
    String GET_COMMENT = "feeds/getComments";
    String NOTIFY_TAGGED_FRIENDS = "notifications/notifyTaggedFriends";
    String RESET_FRIENDS_BADGE = "resetFRNotificationCount";
    /**
     * From here on, most string values repeat their own names in upper case and contain no slash,
     * so they are names rather than paths; UPDATE_PROFILE below is the one path among them.
     */
    String GCMSENDERID = "GCMSENDERID";
    String DEVICETOKEN = "DEVICETOKEN";
    String DEVICETYPE = "DEVICETYPE";
    String UPDATE_PROFILE = "users/updateProfile";
    String APPTOKEN = "APPTOKEN";
    String AUTHTOKEN = "AUTHTOKEN";
    int STATUS_CODE = 2000;
}
