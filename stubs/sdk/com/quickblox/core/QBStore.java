// Stand-in for the QuickBlox service itself (no SDK class): the one in-memory store of this JVM
// that every class of the QuickBlox stand-in reads and writes: settings, users, the REST session,
// chat endpoints, dialogs and messages, uploaded files, push subscriptions and video-chat clients.
// Internal to the stand-in; the app does not use it. Tests may call reset() to start empty.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class QBStore {

    private static QBStore current = new QBStore();

    /** Application credentials from QBSettings.fastConfigInit. */
    public String applicationId;
    public String authKey;
    public String authSecret;

    /** Users by id, as stored (with password). */
    public final Map<Integer, QBUser> users = new LinkedHashMap<>();

    /** The REST session: its token (null before QBAuth.createSession) and its user (null for an application session). */
    public String token;
    public Integer sessionUserId;

    /** Chat: whether QBChatService.init ran, the app's endpoint, and the logged-in endpoint of each user. */
    public boolean chatInitialized;
    public QBChatService appChat;
    public final Map<Integer, QBChatService> chatEndpoints = new HashMap<>();

    /** One-to-one dialogs by id. */
    public final Map<String, Dialog> dialogs = new LinkedHashMap<>();

    /** Uploaded files by id and the folder holding their copies. */
    public final Map<Integer, QBFile> files = new HashMap<>();
    public File contentDir;

    /** Push subscriptions. */
    public final List<Subscription> subscriptions = new ArrayList<>();

    /** Video-chat clients, one for each chat endpoint. */
    public final Map<QBChatService, QBRTCClient> rtcClients = new HashMap<>();

    private int lastId;
    private long lastObjectId;

    private QBStore() {
    }

    /**
     * @return the store of this JVM
     */
    public static synchronized QBStore get() {
        return current;
    }

    /**
     * Replaces the store with an empty one (for tests): everything stored so far is forgotten.
     */
    public static synchronized void reset() {
        current = new QBStore();
    }

    /**
     * Runs the task on the main looper, where the stand-in answers.
     */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * @return a new number id (users, files, subscriptions), unique in this store
     */
    public synchronized int nextId() {
        return ++lastId;
    }

    /**
     * @return a new 24-digit hexadecimal id (dialogs, messages), unique in this store
     */
    public synchronized String nextObjectId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++lastObjectId);
    }

    /**
     * @return a new session token
     */
    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return the stored user with that login (case ignored), or null
     */
    public QBUser findUserByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (QBUser user : users.values()) {
            if (login.equalsIgnoreCase(user.getLogin())) {
                return user;
            }
        }
        return null;
    }

    /**
     * @return a copy of the user as the service answers it: everything but the password
     */
    public static QBUser copyOf(QBUser stored) {
        QBUser copy = new QBUser(stored.getLogin());
        copy.setId(stored.getId());
        copy.setFullName(stored.getFullName());
        copy.setEmail(stored.getEmail());
        copy.setFileId(stored.getFileId());
        if (stored.getTags() != null) {
            StringifyArrayList<String> tags = new StringifyArrayList<>();
            tags.addAll(stored.getTags());
            copy.setTags(tags);
        }
        return copy;
    }

    /**
     * @return the error of a request that needs a session while none exists, else null
     */
    public String sessionError() {
        return token == null ? "Token is required" : null;
    }

    /**
     * @return the error of a request that needs a user session while there is none, else null
     */
    public String userSessionError() {
        if (token == null) {
            return "Token is required";
        }
        return sessionUserId == null ? "Unauthorized" : null;
    }

    /**
     * Answers a value on the main looper.
     */
    public static <T> void answer(final QBEntityCallback<T> callback, final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, new Bundle());
            }
        });
    }

    /**
     * Answers a success without a value on the main looper.
     */
    public static void answer(final QBEntityCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Answers a failure on the main looper.
     */
    public static void fail(final QBEntityCallback<?> callback, String... errors) {
        final List<String> list = new ArrayList<>(Arrays.asList(errors));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(list);
            }
        });
    }

    /**
     * Answers the error through the callback when there is one.
     *
     * @return whether there was an error
     */
    public static boolean failed(QBEntityCallback<?> callback, String error) {
        if (error != null) {
            fail(callback, error);
        }
        return error != null;
    }

    /** A one-to-one dialog and its stored messages, oldest stored first. */
    public static final class Dialog {
        public final String id;
        public final ArrayList<Integer> occupants;
        public final List<Message> messages = new ArrayList<>();

        public Dialog(String id, ArrayList<Integer> occupants) {
            this.id = id;
            this.occupants = occupants;
        }
    }

    /** A stored message and the users who have read it. */
    public static final class Message {
        public final QBChatMessage message;
        public final Set<Integer> readBy = new HashSet<>();

        public Message(QBChatMessage message) {
            this.message = message;
        }
    }

    /** A push subscription of one user's device. */
    public static final class Subscription {
        public final int id;
        public final int userId;
        public final String deviceId;
        public String registrationId;
        public QBEnvironment environment;

        public Subscription(int id, int userId, String deviceId) {
            this.id = id;
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }
}
