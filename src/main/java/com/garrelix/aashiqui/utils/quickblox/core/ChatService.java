package com.garrelix.aashiqui.utils.quickblox.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's access to the QuickBlox chat connection: set-up, login, the logged-in user and the
 * connection listeners. The listeners are kept here as well, so they stay registered on a chat
 * service made again after a logout destroyed the previous one.
 */
public class ChatService {

    private static ChatService instance;
    @NonNull
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private ChatService() {
    }

    /**
     * Sets the chat service up when it is not yet.
     *
     * @param context any context
     * @return true when it was set up now (a new process, e.g. one restored after being killed),
     * false when it was already set up
     */
    public static boolean initIfNeed(@NonNull Context context) {
        if (!QBChatService.isInitialized()) {
            QBChatService.init(context);
            return true;
        }
        return false;
    }

    /**
     * @return the single instance
     */
    @NonNull
    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /**
     * Logs the user in to the chat: by id when it has one, else by login; the password must be
     * the QuickBlox one. The callback gets onSuccess() or onError(errors).
     *
     * @param user     the user to log in
     * @param callback the result
     */
    @SuppressWarnings("rawtypes")
    public void login(@NonNull QBUser user, @NonNull QBEntityCallback callback) {
        QBChatService chatService = QBChatService.getInstance();
        for (ConnectionListener listener : connectionListeners) {
            chatService.addConnectionListener(listener);
        }
        chatService.login(user, callback);
    }

    /**
     * @return the user logged in to the chat, or null when none is
     */
    @Nullable
    public QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }

    /**
     * Registers a listener of the chat connection (connected, authenticated, closed, reconnecting).
     *
     * @param listener the listener; added once however often it is passed
     */
    public void addConnectionListener(@NonNull ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
        QBChatService.getInstance().addConnectionListener(listener);
    }

    /**
     * Unregisters a listener added with addConnectionListener.
     *
     * @param listener the listener
     */
    public void removeConnectionListener(@NonNull ConnectionListener listener) {
        connectionListeners.remove(listener);
        QBChatService.getInstance().removeConnectionListener(listener);
    }

    /**
     * Finds the other person of a one-to-one dialog: its first occupant who is not the user
     * logged in to the chat.
     *
     * @param dialog a private dialog
     * @return the opponent's id, or -1 when the dialog has no other occupant
     */
    @NonNull
    public Integer getOpponentIDForPrivateDialog(@NonNull QBDialog dialog) {
        QBUser currentUser = getCurrentUser();
        Integer currentUserId = currentUser == null ? null : currentUser.getId();
        for (Integer userId : dialog.getOccupants()) {
            if (!userId.equals(currentUserId)) {
                return userId;
            }
        }
        return -1;
    }
}
