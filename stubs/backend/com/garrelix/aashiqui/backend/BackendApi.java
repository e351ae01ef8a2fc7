/*
 * Stands in for the app's REST backend: the endpoints AppController calls, with their data kept in
 * memory. Served through BackendServer (which says how to run it alone).
 */
package com.garrelix.aashiqui.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

/**
 * The endpoints of the backend replacement. Every answer carries "status" (the text the app shows)
 * and a numeric "errorCode" ("2000" = success) and is computed from what earlier requests stored.
 * Lists are paged with {@link #PAGE_SIZE} items a page, page 1 first.
 */
final class BackendApi {

    static final int PAGE_SIZE = 10;

    static final String OK = "2000";
    static final String BAD_REQUEST = "4000";
    static final String AUTH_FAILED = "4001";
    static final String LOGIN_FAILED = "4002";
    static final String TAKEN = "4003";
    static final String NOT_FOUND = "4004";
    static final String NOT_ALLOWED = "4005";

    /** notificationType values; the app's strings.xml must use the same texts. */
    static final String FRIEND_REQUEST = "friend_request";
    static final String FRIEND_REQUEST_ACCEPTED = "friend_request_accepted";
    static final String PROFILE_LIKE = "profile_like";
    static final String TAG = "tag";

    static final String[] SETTINGS = {"commentPhotoNotificationEnabled", "friendRequestNotificationEnabled",
            "friendStatusUpdateNotificationEnabled", "viewPhotoNotificationEnabled", "messageNotificationEnabled"};

    /** A file part of a multipart request. */
    static final class Upload {
        String fileName;
        byte[] data;
    }

    /** A parsed request: the JSON body (or "json" part) and the file parts by name. */
    static final class Request {
        JsonObject json = new JsonObject();
        final Map<String, Upload> files = new LinkedHashMap<>();
    }

    private static final class User {
        String id, userName, password, firstName = "", lastName = "", email = "", phone = "", aboutMe = "";
        String fbId, userType, profilePic = "", coverPhoto = "";
        int quickBloxId = -1, unreadRequests, chatHistoryDays = 99000;
        long historyClearedAt;
        final List<String> likedBy = new ArrayList<>();
        final List<String> bookmarks = new ArrayList<>();
        final Set<String> deletedMessages = new LinkedHashSet<>();
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    private static final class Post {
        String id, ownerId, type, statusText, location, hashTags, photo, audio;
        long time;
        boolean deleted;
        final List<String> tagged = new ArrayList<>();
        final Set<String> viewers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<String, String> reports = new LinkedHashMap<>();
    }

    private static final class Comment {
        String userId, text;
        long time;
    }

    private static final class Friendship {
        String id, fromId, toId;
        boolean accepted;
    }

    private static final class Notification {
        String toId, actorId, type, contentId, postOwnerId;
        long time;
        boolean read;
    }

    private final BackendServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Friendship> friendships = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private int userSeq, postSeq, friendshipSeq, uploadSeq;

    BackendApi(BackendServer server) {
        this.server = server;
    }

    synchronized int nextUploadNumber() {
        return ++uploadSeq;
    }

    /**
     * Answers one request.
     *
     * @param path      the request path without leading slash, e.g. "users/login"
     * @param authToken the AUTHTOKEN header, or null
     * @param request   the parsed body
     * @return the JSON answer
     * @throws IOException when an upload cannot be stored
     */
    synchronized JsonObject handle(String path, String authToken, Request request) throws IOException {
        JsonObject in = request.json;
        switch (path) {
            case "users/login": return login(in);
            case "users/fblogin": return fbLogin(in);
            case "users/signup": return signUp(in, request.files.get("profilePic"));
            case "users/getAutoSuggestion": return autoSuggestion(in);
            case "users/forgetPassword": return forget(in, true);
            case "users/forgetUsername": return forget(in, false);
            default: break;
        }
        String meId = authToken == null ? null : tokens.get(authToken);
        if (meId == null) {
            return fail(AUTH_FAILED, "Your session is not valid, please log in again");
        }
        if (in.has("userId") && !meId.equals(str(in, "userId"))) {
            return fail(AUTH_FAILED, "The session does not belong to this user");
        }
        User me = users.get(meId);
        switch (path) {
            case "users/updateQuickBloxData": return updateQuickBlox(me, in, authToken);
            case "users/getProfile": return profile(me, in);
            case "users/profileDataSection": return profileSection(me, in);
            case "users/likeProfile": return likeProfile(me, in);
            case "users/updateProfilePic": return updatePicture(me, request.files.get("profilePic"), true);
            case "users/updateCoverPhoto": return updatePicture(me, request.files.get("coverPhoto"), false);
            case "users/updateProfile": return updateProfile(me, in);
            case "users/changeUsername": return changeUserName(me, in);
            case "users/changePassword": return changePassword(me, in);
            case "users/logout":
                tokens.remove(authToken);
                return ok("You have been logged out");
            case "feeds/getFeeds": return feeds(me, in);
            case "feeds/saveFeed": return saveFeed(me, in, request.files);
            case "notifications/notifyTaggedFriends": return notifyTagged(me, in);
            case "feeds/viewFeed": return viewFeed(me, in);
            case "feeds/getFeedViewedList": return viewedList(me, in);
            case "feeds/saveBookmark": return saveBookmark(me, in);
            case "feeds/getBookmarkList": return bookmarkList(me, in);
            case "feeds/getComments": return comments(me, in);
            case "feeds/postComment": return postComment(me, in);
            case "feeds/reportFeed": return reportFeed(me, in);
            case "feeds/deleteFeed": return deleteFeed(me, in);
            case "friends/getUserFriends": return friendList(me, in);
            case "friends/getFriendRequestList": return requestList(me, in);
            case "friends/sendFriendRequest": return sendRequest(me, in);
            case "friends/updateFriendRequest": return updateRequest(me, in);
            case "friends/removeFriend": return removeFriend(me, in);
            case "friends/search": return search(me, in);
            case "notifications/getNotificationCount": {
                JsonObject out = ok("Unread notifications");
                out.addProperty("count", String.valueOf(unreadNotifications(me)));
                return out;
            }
            case "notifications/getNotificationList": return notificationList(me, in);
            case "notifications/resetFRNotificationCount":
                me.unreadRequests = 0;
                return ok("Pairing request count reset");
            case "notifications/getNotificationSettings": {
                JsonObject out = ok("Notification settings");
                out.add("settings", settings(me));
                return out;
            }
            case "notifications/updateNotificationSettings":
                for (String key : SETTINGS) {
                    if (in.has(key)) {
                        me.settings.put(key, str(in, key));
                    }
                }
                return ok("Notification settings saved");
            case "messages/updateChatHistorySetting":
                me.chatHistoryDays = intOf(in, "chatHistory", me.chatHistoryDays);
                return ok("Chat history setting saved");
            case "messages/clearHistory":
                me.historyClearedAt = System.currentTimeMillis();
                return ok("Chat history cleared");
            case "messages/getChat":
                // Chat messages travel through QuickBlox; this server holds none of them.
                return ok("Messages");
            case "messages/deleteMessage":
                if (str(in, "messageId").isEmpty()) {
                    return fail(BAD_REQUEST, "No message given");
                }
                me.deletedMessages.add(str(in, "messageId"));
                return ok("Message deleted");
            default:
                return fail(NOT_FOUND, "Unknown service: " + path);
        }
    }

    // ----------------------------------------------------------------- users

    private JsonObject login(JsonObject in) {
        String name = str(in, "userName").trim();
        User user = byUserName(name);
        if (user == null) {
            user = byEmail(name);
        }
        if (user == null || user.password == null || !user.password.equals(str(in, "password"))) {
            return fail(LOGIN_FAILED, "Invalid user name or password");
        }
        return session(user, "Login successful");
    }

    private JsonObject fbLogin(JsonObject in) {
        String fbId = str(in, "fbId");
        if (fbId.isEmpty()) {
            return fail(BAD_REQUEST, "Facebook id is missing");
        }
        User user = null;
        for (User u : users.values()) {
            if (fbId.equals(u.fbId)) {
                user = u;
            }
        }
        if (user == null && !str(in, "email").isEmpty()) {
            user = byEmail(str(in, "email"));
        }
        if (user == null) {
            String base = (str(in, "firstName") + str(in, "lastName")).toLowerCase(Locale.ROOT);
            if (base.replaceAll("[^a-z0-9._]", "").isEmpty()) {
                base = str(in, "email").replaceFirst("@.*", "");
            }
            user = newUser(suggestions(base, 1).get(0), null, "1");
            user.firstName = str(in, "firstName");
            user.lastName = str(in, "lastName");
            user.phone = str(in, "phone");
            user.email = str(in, "email");
            user.profilePic = str(in, "profilePic");
        }
        user.fbId = fbId;
        return session(user, "Login successful");
    }

    private JsonObject signUp(JsonObject in, Upload picture) throws IOException {
        String name = str(in, "userName").trim();
        if (name.isEmpty() || str(in, "password").isEmpty()) {
            return fail(BAD_REQUEST, "User name and password are required");
        }
        if (byUserName(name) != null) {
            return nameTaken(name);
        }
        if (!str(in, "email").isEmpty() && byEmail(str(in, "email")) != null) {
            return fail(TAKEN, "This e-mail is already registered");
        }
        User user = newUser(name, str(in, "password"), "0");
        user.firstName = str(in, "firstName");
        user.lastName = str(in, "lastName");
        user.phone = str(in, "phone");
        user.email = str(in, "email");
        if (picture != null && picture.data.length > 0) {
            user.profilePic = server.saveUpload(picture, "profile");
        }
        return session(user, "Sign up successful");
    }

    private JsonObject autoSuggestion(JsonObject in) {
        String name = str(in, "userName").trim();
        if (name.isEmpty()) {
            return fail(BAD_REQUEST, "Enter a user name");
        }
        return byUserName(name) == null ? ok("User name is available") : nameTaken(name);
    }

    private JsonObject nameTaken(String name) {
        JsonObject out = fail(TAKEN, "User name " + name + " is already taken");
        JsonArray list = new JsonArray();
        suggestions(name, 3).forEach(list::add);
        out.add("suggestions", list);
        return out;
    }

    /** Free user names built from the given one: name1, name2, ... */
    private List<String> suggestions(String name, int count) {
        String base = name.replaceAll("[^A-Za-z0-9._]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        List<String> out = new ArrayList<>();
        if (count == 1 && byUserName(base) == null) {
            out.add(base);
        }
        for (int i = 1; out.size() < count; i++) {
            if (byUserName(base + i) == null) {
                out.add(base + i);
            }
        }
        return out;
    }

    private JsonObject forget(JsonObject in, boolean password) {
        User user = str(in, "email").isEmpty() ? null : byEmail(str(in, "email"));
        if (user == null) {
            return fail(NOT_FOUND, "No account is registered with this e-mail");
        }
        return ok(password ? "Password reset instructions have been sent to " + user.email
                : "Your user name has been sent to " + user.email);
    }

    private JsonObject updateQuickBlox(User me, JsonObject in, String token) {
        int id = intOf(in, "quickBloxId", -1);
        if (id < 0) {
            return fail(BAD_REQUEST, "QuickBlox id is missing");
        }
        me.quickBloxId = id;
        JsonObject out = ok("QuickBlox id saved");
        out.add("userDetail", userDetail(me, token));
        return out;
    }

    private JsonObject profile(User me, JsonObject in) {
        User user = users.get(str(in, "profileId"));
        if (user == null) {
            return fail(NOT_FOUND, "User not found");
        }
        boolean less = !str(in, "lessInfo").isEmpty();
        JsonObject detail = new JsonObject();
        detail.addProperty("profileId", user.id);
        detail.addProperty("firstName", user.firstName);
        detail.addProperty("lastName", user.lastName);
        detail.addProperty("email", user.email);
        detail.addProperty("phone", user.phone);
        detail.addProperty("aboutMe", user.aboutMe);
        detail.addProperty("profilePic", user.profilePic);
        detail.addProperty("coverPhoto", user.coverPhoto);
        detail.addProperty("isProfileActive", "1");
        JsonObject count = new JsonObject();
        count.addProperty("postCount", profilePosts(me, user, false).size());
        count.addProperty("uploadedPhotosCount", profilePosts(me, user, true).size());
        count.addProperty("profileGotLikedCount", String.valueOf(user.likedBy.size()));
        count.addProperty("friendsCount", String.valueOf(friendsOf(user).size()));
        detail.add("count", count);
        for (int tap = 1; tap <= 4; tap++) {
            detail.add(SECTIONS[tap], less ? new JsonArray() : section(me, user, tap, 1));
        }
        detail.addProperty("isFriend", friendship(me.id, user.id) != null && friendship(me.id, user.id).accepted);
        detail.addProperty("isLike", user.likedBy.contains(me.id));
        detail.addProperty("quickBloxId", user.quickBloxId);
        JsonObject out = ok("Profile");
        out.add("profileDetail", detail);
        return out;
    }

    private static final String[] SECTIONS = {null, "photos", "posts", "friends", "likes"};

    private JsonArray section(User me, User user, int tap, int page) {
        switch (tap) {
            case 1: return feedArray(me, page(profilePosts(me, user, true), page));
            case 2: return feedArray(me, page(profilePosts(me, user, false), page));
            case 3: return userArray(page(friendsOf(user), page));
            default: {
                List<User> likes = new ArrayList<>();
                user.likedBy.forEach(id -> likes.add(users.get(id)));
                return userArray(page(likes, page));
            }
        }
    }

    private JsonObject profileSection(User me, JsonObject in) {
        User user = users.get(str(in, "profileId"));
        int tap = intOf(in, "tap", 0);
        if (user == null) {
            return fail(NOT_FOUND, "User not found");
        }
        if (tap < 1 || tap > 4) {
            return fail(BAD_REQUEST, "Unknown profile section");
        }
        JsonObject out = ok("Profile " + SECTIONS[tap]);
        out.add(SECTIONS[tap], section(me, user, tap, intOf(in, "page", 1)));
        return out;
    }

    private JsonObject likeProfile(User me, JsonObject in) {
        User user = users.get(str(in, "profileId"));
        if (user == null) {
            return fail(NOT_FOUND, "User not found");
        }
        if (user == me) {
            return fail(NOT_ALLOWED, "You cannot like your own profile");
        }
        if (user.likedBy.contains(me.id)) {
            return fail(NOT_ALLOWED, "You already liked this profile");
        }
        user.likedBy.add(0, me.id);
        notify(user.id, me.id, PROFILE_LIKE, me.id, null);
        return ok("You liked the profile");
    }

    private JsonObject updatePicture(User me, Upload picture, boolean profilePic) throws IOException {
        if (picture == null || picture.data.length == 0) {
            return fail(BAD_REQUEST, "No picture was sent");
        }
        if (profilePic) {
            me.profilePic = server.saveUpload(picture, "profile");
            return ok("Profile picture updated");
        }
        me.coverPhoto = server.saveUpload(picture, "cover");
        return ok("Cover photo updated");
    }

    private JsonObject updateProfile(User me, JsonObject in) {
        User other = str(in, "email").isEmpty() ? null : byEmail(str(in, "email"));
        if (other != null && other != me) {
            return fail(TAKEN, "This e-mail is already registered");
        }
        if (in.has("firstName")) me.firstName = str(in, "firstName");
        if (in.has("lastName")) me.lastName = str(in, "lastName");
        if (in.has("phone")) me.phone = str(in, "phone");
        if (in.has("email")) me.email = str(in, "email");
        if (in.has("aboutMe")) me.aboutMe = str(in, "aboutMe");
        return ok("Profile updated");
    }

    private JsonObject changeUserName(User me, JsonObject in) {
        String name = str(in, "username").trim();
        if (!"0".equals(me.userType)) {
            return fail(NOT_ALLOWED, "The user name of a Facebook account cannot be changed");
        }
        if (name.isEmpty()) {
            return fail(BAD_REQUEST, "Enter a user name");
        }
        User other = byUserName(name);
        if (other != null && other != me) {
            return nameTaken(name);
        }
        me.userName = name;
        return ok("User name changed");
    }

    private JsonObject changePassword(User me, JsonObject in) {
        if (!"0".equals(me.userType) || me.password == null) {
            return fail(NOT_ALLOWED, "The password of a Facebook account cannot be changed");
        }
        if (!me.password.equals(str(in, "currentPassword"))) {
            return fail(LOGIN_FAILED, "Current password is wrong");
        }
        if (str(in, "password").isEmpty()) {
            return fail(BAD_REQUEST, "Enter a new password");
        }
        me.password = str(in, "password");
        return ok("Password changed");
    }

    // ----------------------------------------------------------------- feeds

    private JsonObject feeds(User me, JsonObject in) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestPosts()) {
            if (visible(p, me) && (p.ownerId.equals(me.id) || isFriend(me.id, p.ownerId))) {
                list.add(p);
            }
        }
        JsonObject out = ok("Feeds");
        out.add("feeds", feedArray(me, page(list, intOf(in, "page", 1))));
        out.addProperty("unreadNotificationCount", String.valueOf(unreadNotifications(me)));
        out.addProperty("unreadFRNotificationCount", unreadRequests(me));
        return out;
    }

    private JsonObject saveFeed(User me, JsonObject in, Map<String, Upload> files) throws IOException {
        String type = str(in, "type");
        Upload photo = files.get("photo");
        Upload audio = files.get("audio");
        if (!type.equals("1") && !type.equals("2")) {
            return fail(BAD_REQUEST, "Unknown post type");
        }
        if (type.equals("1") && str(in, "statusText").trim().isEmpty()) {
            return fail(BAD_REQUEST, "Status text is missing");
        }
        if (type.equals("2") && (photo == null || photo.data.length == 0)) {
            return fail(BAD_REQUEST, "Photo is missing");
        }
        Post post = new Post();
        post.id = String.valueOf(++postSeq);
        post.ownerId = me.id;
        post.type = type;
        post.statusText = str(in, "statusText");
        post.location = str(in, "location");
        post.hashTags = str(in, "hashTags");
        post.photo = photo == null || photo.data.length == 0 ? "" : server.saveUpload(photo, "photo");
        post.audio = audio == null || audio.data.length == 0 ? "" : server.saveUpload(audio, "audio");
        post.time = System.currentTimeMillis();
        post.tagged.addAll(userIds(str(in, "taggedFriends"), me));
        posts.put(post.id, post);
        JsonObject out = ok("Post saved");
        if (!post.tagged.isEmpty()) {
            out.addProperty("action", "notifyTaggedFriends");
            JsonObject notify = new JsonObject();
            notify.addProperty("taggedFriends", String.join(", ", post.tagged));
            notify.addProperty("userId", me.id);
            notify.addProperty("usType", me.userType);
            notify.addProperty("notiType", TAG);
            notify.addProperty("notiContId", post.id);
            out.add("notifyTaggedFriends", notify);
        }
        return out;
    }

    private JsonObject notifyTagged(User me, JsonObject in) {
        Post post = posts.get(str(in, "notiContId"));
        if (post == null || post.deleted || !post.ownerId.equals(me.id)) {
            return fail(NOT_FOUND, "Post not found");
        }
        String type = str(in, "notiType").isEmpty() ? TAG : str(in, "notiType");
        for (String id : userIds(str(in, "taggedFriends"), me)) {
            notify(id, me.id, type, post.id, post.ownerId);
        }
        return ok("Tagged friends notified");
    }

    private JsonObject viewFeed(User me, JsonObject in) {
        Post post = posts.get(str(in, "feedId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        post.viewers.add(me.id);
        return ok("Post viewed");
    }

    private JsonObject viewedList(User me, JsonObject in) {
        Post post = posts.get(str(in, "feedId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        List<String> viewers = new ArrayList<>(post.viewers);
        Collections.reverse(viewers);
        JsonArray list = new JsonArray();
        for (String id : page(viewers, intOf(in, "page", 1))) {
            User u = users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("userName", u.userName);
            o.addProperty("profilePic", u.profilePic);
            o.addProperty("statusText", latestStatus(u));
            list.add(o);
        }
        JsonObject out = ok("Viewers");
        out.add("viewedList", list);
        return out;
    }

    private JsonObject saveBookmark(User me, JsonObject in) {
        Post post = posts.get(str(in, "postId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        if (me.bookmarks.remove(post.id)) {
            return ok("Bookmark removed");
        }
        me.bookmarks.add(0, post.id);
        return ok("Bookmark saved");
    }

    private JsonObject bookmarkList(User me, JsonObject in) {
        List<Post> list = new ArrayList<>();
        for (String id : me.bookmarks) {
            if (visible(posts.get(id), me)) {
                list.add(posts.get(id));
            }
        }
        JsonObject out = ok("Bookmarks");
        out.add("bookmarkList", feedArray(me, page(list, intOf(in, "page", 1))));
        return out;
    }

    private JsonObject comments(User me, JsonObject in) {
        Post post = posts.get(str(in, "postId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        return commentPage(post, intOf(in, "page", 1), "Comments");
    }

    private JsonObject postComment(User me, JsonObject in) {
        Post post = posts.get(str(in, "postId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        if (str(in, "commentText").trim().isEmpty()) {
            return fail(BAD_REQUEST, "Comment is empty");
        }
        Comment comment = new Comment();
        comment.userId = me.id;
        comment.text = str(in, "commentText");
        comment.time = System.currentTimeMillis();
        post.comments.add(comment);
        return commentPage(post, 1, "Comment posted");
    }

    private JsonObject commentPage(Post post, int page, String status) {
        List<Comment> newest = new ArrayList<>(post.comments);
        Collections.reverse(newest);
        JsonArray list = new JsonArray();
        for (Comment c : page(newest, page)) {
            User u = users.get(c.userId);
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("userNickName", fullName(u));
            o.addProperty("userFirstName", u.firstName);
            o.addProperty("userLastName", u.lastName);
            o.addProperty("userProfilePicUrl", u.profilePic);
            o.addProperty("commentText", c.text);
            o.addProperty("minutesAgo", minutesAgo(c.time));
            list.add(o);
        }
        JsonObject out = ok(status);
        out.add("comments", list);
        return out;
    }

    private JsonObject reportFeed(User me, JsonObject in) {
        Post post = posts.get(str(in, "feedId"));
        if (post == null || !visible(post, me)) {
            return fail(NOT_FOUND, "Post not found");
        }
        if (post.ownerId.equals(me.id)) {
            return fail(NOT_ALLOWED, "You cannot report your own post");
        }
        post.reports.put(me.id, str(in, "reason"));
        return ok("Post reported");
    }

    private JsonObject deleteFeed(User me, JsonObject in) {
        Post post = posts.get(str(in, "feedId"));
        if (post == null || post.deleted) {
            return fail(NOT_FOUND, "Post not found");
        }
        if (!post.ownerId.equals(me.id)) {
            return fail(NOT_ALLOWED, "You can delete only your own posts");
        }
        post.deleted = true;
        users.values().forEach(u -> u.bookmarks.remove(post.id));
        return ok("Post deleted");
    }

    // ----------------------------------------------------------------- friends

    private JsonObject friendList(User me, JsonObject in) {
        JsonObject out = ok("Paired friends");
        out.add("friendsList", userArray(page(friendsOf(me), intOf(in, "page", 1))));
        return out;
    }

    private JsonObject requestList(User me, JsonObject in) {
        JsonArray list = new JsonArray();
        for (Friendship f : page(pendingTo(me), intOf(in, "page", 1))) {
            JsonObject o = friendJson(users.get(f.fromId));
            o.addProperty("friendshipId", f.id);
            list.add(o);
        }
        JsonObject out = ok("Pairing requests");
        out.add("list", list);
        return out;
    }

    private JsonObject sendRequest(User me, JsonObject in) {
        User user = users.get(str(in, "friendId"));
        if (user == null) {
            return fail(NOT_FOUND, "User not found");
        }
        if (user == me) {
            return fail(NOT_ALLOWED, "You cannot pair with yourself");
        }
        Friendship existing = friendship(me.id, user.id);
        if (existing != null) {
            return fail(NOT_ALLOWED, existing.accepted ? "You are already paired with "
                    + fullName(user) : "A pairing request is already pending");
        }
        Friendship f = new Friendship();
        f.id = String.valueOf(++friendshipSeq);
        f.fromId = me.id;
        f.toId = user.id;
        friendships.put(f.id, f);
        user.unreadRequests++;
        notify(user.id, me.id, FRIEND_REQUEST, f.id, null);
        return ok("Pairing request sent");
    }

    private JsonObject updateRequest(User me, JsonObject in) {
        Friendship f = friendships.get(str(in, "friendshipId"));
        if (f == null || f.accepted || !f.toId.equals(me.id)) {
            return fail(NOT_FOUND, "Pairing request not found");
        }
        int status = intOf(in, "status", 0);
        if (status == 1) {
            f.accepted = true;
            // moved to the end so friend lists show the newest pairing first
            friendships.remove(f.id);
            friendships.put(f.id, f);
            notify(f.fromId, me.id, FRIEND_REQUEST_ACCEPTED, f.id, null);
            return ok("Pairing request accepted");
        }
        if (status == 2) {
            friendships.remove(f.id);
            return ok("Pairing request rejected");
        }
        return fail(BAD_REQUEST, "Unknown request status");
    }

    private JsonObject removeFriend(User me, JsonObject in) {
        Friendship f = friendship(me.id, str(in, "friendId"));
        if (f == null || !f.accepted) {
            return fail(NOT_FOUND, "You are not paired with this user");
        }
        friendships.remove(f.id);
        return ok("Removed from your paired friends");
    }

    private JsonObject search(User me, JsonObject in) {
        String text = str(in, "searchText").trim().toLowerCase(Locale.ROOT);
        boolean friendsOnly = "true".equalsIgnoreCase(str(in, "friend"));
        List<User> found = new ArrayList<>();
        for (User u : friendsOnly ? friendsOf(me) : new ArrayList<>(users.values())) {
            String names = (u.userName + "\n" + u.firstName + "\n" + u.lastName + "\n" + fullName(u))
                    .toLowerCase(Locale.ROOT);
            if (u != me && names.contains(text)) {
                found.add(u);
            }
        }
        JsonObject out = ok(found.isEmpty() ? "No users found" : "Users");
        out.add("users", userArray(page(found, intOf(in, "page", 1))));
        return out;
    }

    // ----------------------------------------------------------------- notifications

    private JsonObject notificationList(User me, JsonObject in) {
        List<Notification> mine = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (notifications.get(i).toId.equals(me.id)) {
                mine.add(notifications.get(i));
            }
        }
        JsonArray list = new JsonArray();
        for (Notification n : page(mine, intOf(in, "page", 1))) {
            n.read = true;
            User actor = users.get(n.actorId);
            JsonObject o = new JsonObject();
            o.addProperty("userId", actor.id);
            o.addProperty("userName", actor.userName);
            o.addProperty("notificationText", actor.userName + notificationText(n.type));
            o.addProperty("notificationType", n.type);
            o.addProperty("minutesAgo", minutesAgo(n.time));
            o.addProperty("userProfilePicUrl", actor.profilePic);
            o.addProperty("notiContentId", n.contentId);
            o.addProperty("postOwnerId", n.postOwnerId);
            o.addProperty("personName", fullName(actor));
            Post post = n.postOwnerId == null ? null : posts.get(n.contentId);
            if (post != null) {
                o.addProperty("postType", post.type);
                o.addProperty("postPhotoUrl", post.photo);
            }
            list.add(o);
        }
        JsonObject out = ok("Notifications");
        out.add("notificationsList", list);
        return out;
    }

    private static String notificationText(String type) {
        switch (type) {
            case FRIEND_REQUEST: return " has sent you a pairing request";
            case FRIEND_REQUEST_ACCEPTED: return " accepted your pairing request";
            case PROFILE_LIKE: return " liked your profile";
            default: return " tagged you in a post";
        }
    }

    private void notify(String toId, String actorId, String type, String contentId, String postOwnerId) {
        Notification n = new Notification();
        n.toId = toId;
        n.actorId = actorId;
        n.type = type;
        n.contentId = contentId;
        n.postOwnerId = postOwnerId;
        n.time = System.currentTimeMillis();
        notifications.add(n);
    }

    private int unreadNotifications(User me) {
        int count = 0;
        for (Notification n : notifications) {
            if (n.toId.equals(me.id) && !n.read) {
                count++;
            }
        }
        return count;
    }

    /** Pairing requests received since the last reset that are still pending. */
    private int unreadRequests(User me) {
        return Math.min(me.unreadRequests, pendingTo(me).size());
    }

    private JsonObject settings(User me) {
        JsonObject o = new JsonObject();
        for (String key : SETTINGS) {
            o.addProperty(key, me.settings.get(key));
        }
        o.addProperty("userId", me.id);
        return o;
    }

    // ----------------------------------------------------------------- model helpers

    private User newUser(String userName, String password, String userType) {
        User user = new User();
        user.id = String.valueOf(++userSeq);
        user.userName = userName;
        user.password = password;
        user.userType = userType;
        for (String key : SETTINGS) {
            user.settings.put(key, "y");
        }
        users.put(user.id, user);
        return user;
    }

    private JsonObject session(User user, String status) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        JsonObject out = ok(status);
        out.add("userDetail", userDetail(user, token));
        return out;
    }

    private JsonObject userDetail(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("userName", u.userName);
        o.addProperty("nickName", fullName(u));
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("userType", u.userType);
        o.addProperty("authToken", token);
        o.addProperty("quickBloxId", u.quickBloxId);
        o.addProperty("profilePicUrl", u.profilePic);
        o.addProperty("unreadNotificationsCount", String.valueOf(unreadNotifications(u)));
        o.addProperty("unreadPairRequestsCount", String.valueOf(unreadRequests(u)));
        o.addProperty("unreadMessagesCount", "0");
        return o;
    }

    private JsonObject friendJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("nickName", fullName(u));
        o.addProperty("userName", u.userName);
        o.addProperty("profilePic", u.profilePic);
        o.addProperty("statusText", latestStatus(u));
        o.addProperty("quickBloxId", String.valueOf(u.quickBloxId));
        return o;
    }

    private JsonArray userArray(List<User> list) {
        JsonArray array = new JsonArray();
        list.forEach(u -> array.add(friendJson(u)));
        return array;
    }

    private JsonObject feedJson(Post p, User viewer) {
        User owner = users.get(p.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", owner.id);
        o.addProperty("postId", p.id);
        o.addProperty("userName", owner.userName);
        o.addProperty("firstName", owner.firstName);
        o.addProperty("lastName", owner.lastName);
        o.addProperty("location", p.location);
        o.addProperty("profilePic", owner.profilePic);
        o.addProperty("feedType", p.type);
        o.addProperty("statusText", p.statusText);
        o.addProperty("audioUrl", p.audio);
        o.addProperty("photo", p.photo);
        o.addProperty("isBookmark", viewer.bookmarks.contains(p.id) ? "1" : "0");
        o.addProperty("commentsCount", String.valueOf(p.comments.size()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("postTimeStamp", format.format(new Date(p.time)));
        o.addProperty("minutesAgo", minutesAgo(p.time));
        o.addProperty("isViewed", p.viewers.contains(viewer.id) ? "1" : "0");
        o.addProperty("viewsCount", p.viewers.size());
        JsonArray tagged = new JsonArray();
        p.tagged.forEach(id -> tagged.add(friendJson(users.get(id))));
        o.add("taggedFriendList", tagged);
        return o;
    }

    private JsonArray feedArray(User viewer, List<Post> list) {
        JsonArray array = new JsonArray();
        list.forEach(p -> array.add(feedJson(p, viewer)));
        return array;
    }

    /** A user's posts as the viewer sees them, newest first; photosOnly keeps photo posts. */
    private List<Post> profilePosts(User viewer, User owner, boolean photosOnly) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestPosts()) {
            if (p.ownerId.equals(owner.id) && visible(p, viewer) && (!photosOnly || p.type.equals("2"))) {
                list.add(p);
            }
        }
        return list;
    }

    private List<Post> newestPosts() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list;
    }

    private static boolean visible(Post p, User viewer) {
        return p != null && !p.deleted && !p.reports.containsKey(viewer.id);
    }

    private String latestStatus(User u) {
        for (Post p : newestPosts()) {
            if (p.ownerId.equals(u.id) && !p.deleted && p.type.equals("1")) {
                return p.statusText;
            }
        }
        return "";
    }

    private Friendship friendship(String a, String b) {
        for (Friendship f : friendships.values()) {
            if ((f.fromId.equals(a) && f.toId.equals(b)) || (f.fromId.equals(b) && f.toId.equals(a))) {
                return f;
            }
        }
        return null;
    }

    private boolean isFriend(String a, String b) {
        Friendship f = friendship(a, b);
        return f != null && f.accepted;
    }

    /** Paired friends, newest pairing first. */
    private List<User> friendsOf(User u) {
        List<User> list = new ArrayList<>();
        for (Friendship f : friendships.values()) {
            if (f.accepted && (f.fromId.equals(u.id) || f.toId.equals(u.id))) {
                list.add(0, users.get(f.fromId.equals(u.id) ? f.toId : f.fromId));
            }
        }
        return list;
    }

    /** Pending requests to the user, newest first. */
    private List<Friendship> pendingTo(User u) {
        List<Friendship> list = new ArrayList<>();
        for (Friendship f : friendships.values()) {
            if (!f.accepted && f.toId.equals(u.id)) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** Known user ids from a "12, 34" list, without the given user and without repeats. */
    private List<String> userIds(String text, User except) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : text.split(",")) {
            id = id.trim();
            if (users.containsKey(id) && !id.equals(except.id)) {
                ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    private User byUserName(String name) {
        return find(u -> u.userName.equalsIgnoreCase(name));
    }

    private User byEmail(String email) {
        return find(u -> !u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim()));
    }

    private User find(Function<User, Boolean> test) {
        for (User u : users.values()) {
            if (test.apply(u)) {
                return u;
            }
        }
        return null;
    }

    private static String fullName(User u) {
        String name = (u.firstName + " " + u.lastName).trim();
        return name.isEmpty() ? u.userName : name;
    }

    // ----------------------------------------------------------------- JSON helpers

    static JsonObject ok(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errorCode", OK);
        return o;
    }

    static JsonObject fail(String code, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errorCode", code);
        return o;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject in, String key, int fallback) {
        try {
            return Integer.parseInt(str(in, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String minutesAgo(long time) {
        return String.valueOf(Math.max(0, (System.currentTimeMillis() - time) / 60000));
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }
}
