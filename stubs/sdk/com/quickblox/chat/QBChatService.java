// Stand-in for the QuickBlox SDK's QBChatService: a chat endpoint of the stand-in's store. The
// app's endpoint is getInstance(); newEndpoint() (not in the SDK) makes another one, so a test can
// log a second user in and talk to or call the app's user. Logging in registers the endpoint as
// its user's, so messages, typing status and call signals meant for that user reach it. Also the
// dialog/message requests (getChatDialogs, getDialogMessages, deleteMessages), made for the user of
// the current REST session. Everything answers on the main looper.
package com.quickblox.chat;

import android.content.Context;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatService {

    private QBUser user;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager(this);
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();
    private final QBVideoChatWebRTCSignalingManager signalingManager = new QBVideoChatWebRTCSignalingManager(this);

    private QBChatService() {
    }

    /**
     * Marks the chat as set up; isInitialized() is true from now until destroy().
     */
    public static void init(Context context) {
        QBStore store = QBStore.get();
        synchronized (store) {
            store.chatInitialized = true;
        }
    }

    /**
     * @return whether init ran since the last destroy of the app's endpoint
     */
    public static boolean isInitialized() {
        QBStore store = QBStore.get();
        synchronized (store) {
            return store.chatInitialized;
        }
    }

    /**
     * @return the app's endpoint (a new one after destroy)
     */
    public static QBChatService getInstance() {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (store.appChat == null) {
                store.appChat = new QBChatService();
            }
            return store.appChat;
        }
    }

    /**
     * Not in the SDK: makes another endpoint of the same store, e.g. for a second user in a test.
     * Log it in with login(user, callback) before using it.
     */
    public static QBChatService newEndpoint() {
        return new QBChatService();
    }

    /**
     * @return whether this endpoint is logged in (and still its user's endpoint)
     */
    public boolean isLoggedIn() {
        QBStore store = QBStore.get();
        synchronized (store) {
            return user != null && store.chatEndpoints.get(user.getId()) == this;
        }
    }

    /**
     * @return the logged-in user (login and password as given, id from the store), or null
     */
    public QBUser getUser() {
        QBStore store = QBStore.get();
        synchronized (store) {
            return isLoggedIn() ? user : null;
        }
    }

    /**
     * Logs the user (found by id, else by login) in when the password matches: connection
     * listeners get connected and authenticated (with a null connection), then callback.onSuccess().
     * Logging in the user who is already logged in here just succeeds; another user fails.
     */
    @SuppressWarnings("rawtypes")
    public void login(QBUser qbUser, final QBEntityCallback callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            QBUser stored = qbUser.getId() != null ? store.users.get(qbUser.getId())
                    : store.findUserByLogin(qbUser.getLogin());
            if (isLoggedIn()) {
                if (stored != null && stored.getId().equals(user.getId())) {
                    QBStore.answer(callback);
                } else {
                    QBStore.fail(callback, "You have already logged in chat");
                }
                return;
            }
            if (stored == null || stored.getPassword() == null
                    || !stored.getPassword().equals(qbUser.getPassword())) {
                QBStore.fail(callback, "Unauthorized");
                return;
            }
            QBUser me = new QBUser(stored.getLogin(), qbUser.getPassword());
            me.setId(stored.getId());
            me.setFullName(stored.getFullName());
            me.setEmail(stored.getEmail());
            me.setFileId(stored.getFileId());
            user = me;
            store.chatEndpoints.put(me.getId(), this);
        }
        QBStore.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : connectionListeners) {
                    listener.connected(null);
                    listener.authenticated(null);
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Logs out: connection listeners get connectionClosed, then callback.onSuccess().
     */
    @SuppressWarnings("rawtypes")
    public void logout(final QBEntityCallback callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (!isLoggedIn()) {
                QBStore.fail(callback, "You are not logged in chat");
                return;
            }
            store.chatEndpoints.remove(user.getId());
            user = null;
        }
        QBStore.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : connectionListeners) {
                    listener.connectionClosed();
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Drops this endpoint without callbacks; for the app's endpoint getInstance() makes a new one
     * and isInitialized() is false until init runs again.
     */
    public void destroy() {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (isLoggedIn()) {
                store.chatEndpoints.remove(user.getId());
            }
            user = null;
            if (store.appChat == this) {
                store.appChat = null;
                store.chatInitialized = false;
            }
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * @return this endpoint's one-to-one chats and dialog creation
     */
    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    /**
     * @return the dialog deletion
     */
    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    /**
     * @return this endpoint's video-chat signaling channels
     */
    public QBVideoChatWebRTCSignalingManager getVideoChatWebRTCSignalingManager() {
        return signalingManager;
    }

    /**
     * Answers the dialogs of the session's user, the one with the newest message first (dialogs
     * without messages last, newest dialog first), cut by the builder's skip and limit. A null
     * type means every type.
     */
    public static void getChatDialogs(QBDialogType type, QBRequestGetBuilder builder,
                                      QBEntityCallback<ArrayList<QBDialog>> callback) {
        QBStore store = QBStore.get();
        ArrayList<QBDialog> answer = new ArrayList<>();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            int me = store.sessionUserId;
            List<QBDialog> all = new ArrayList<>();
            for (QBStore.Dialog dialog : store.dialogs.values()) {
                if (dialog.occupants.contains(me)) {
                    all.add(0, snapshot(store, dialog, me));
                }
            }
            Collections.sort(all, new Comparator<QBDialog>() {
                @Override
                public int compare(QBDialog a, QBDialog b) {
                    return Long.compare(b.getLastMessageDateSent(), a.getLastMessageDateSent());
                }
            });
            answer.addAll(cut(all, builder));
        }
        QBStore.answer(callback, answer);
    }

    /**
     * Answers the stored messages of the dialog, newest first, cut by the builder's skip and limit;
     * an empty list for a null or unknown dialog. The session's user has then read them all.
     */
    public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
                                         QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBStore store = QBStore.get();
        ArrayList<QBChatMessage> answer = new ArrayList<>();
        synchronized (store) {
            if (QBStore.failed(callback, store.sessionError())) {
                return;
            }
            QBStore.Dialog stored = dialog == null ? null : store.dialogs.get(dialog.getDialogId());
            if (stored != null) {
                List<QBChatMessage> all = new ArrayList<>();
                for (QBStore.Message message : newestFirst(stored)) {
                    all.add(message.message.copy());
                    if (store.sessionUserId != null) {
                        message.readBy.add(store.sessionUserId);
                    }
                }
                answer.addAll(cut(all, builder));
            }
        }
        QBStore.answer(callback, answer);
    }

    /**
     * Deletes the stored messages with these ids.
     */
    public static void deleteMessages(Set<String> messageIds, QBEntityCallback<Void> callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            for (QBStore.Dialog dialog : store.dialogs.values()) {
                for (Iterator<QBStore.Message> it = dialog.messages.iterator(); it.hasNext(); ) {
                    if (messageIds.contains(it.next().message.getId())) {
                        it.remove();
                    }
                }
            }
        }
        QBStore.answer(callback);
    }

    /**
     * Gets or makes the one-to-one dialog of two users. Call with the store locked.
     */
    static QBStore.Dialog privateDialog(QBStore store, int userA, int userB) {
        for (QBStore.Dialog dialog : store.dialogs.values()) {
            if (dialog.occupants.size() == 2 && dialog.occupants.contains(userA)
                    && dialog.occupants.contains(userB)) {
                return dialog;
            }
        }
        ArrayList<Integer> occupants = new ArrayList<>();
        occupants.add(Math.min(userA, userB));
        occupants.add(Math.max(userA, userB));
        QBStore.Dialog dialog = new QBStore.Dialog(store.nextObjectId(), occupants);
        store.dialogs.put(dialog.id, dialog);
        return dialog;
    }

    /**
     * The dialog as the user sees it. Call with the store locked.
     */
    static QBDialog snapshot(QBStore store, QBStore.Dialog dialog, int forUser) {
        QBDialog answer = new QBDialog();
        answer.setDialogId(dialog.id);
        answer.setOccupantsIds(new ArrayList<>(dialog.occupants));
        for (Integer occupant : dialog.occupants) {
            QBUser other = store.users.get(occupant);
            if (occupant != forUser && other != null) {
                answer.setName(other.getFullName() != null && !other.getFullName().isEmpty()
                        ? other.getFullName() : other.getLogin());
            }
        }
        List<QBStore.Message> messages = newestFirst(dialog);
        if (!messages.isEmpty()) {
            answer.setLastMessage(messages.get(0).message.getBody());
            answer.setLastMessageDateSent(messages.get(0).message.getDateSent());
        }
        int unread = 0;
        for (QBStore.Message message : messages) {
            Integer sender = message.message.getSenderId();
            if ((sender == null || sender != forUser) && !message.readBy.contains(forUser)) {
                unread++;
            }
        }
        answer.setUnreadMessageCount(unread);
        return answer;
    }

    private static List<QBStore.Message> newestFirst(QBStore.Dialog dialog) {
        List<QBStore.Message> messages = new ArrayList<>(dialog.messages);
        Collections.reverse(messages);
        Collections.sort(messages, new Comparator<QBStore.Message>() {
            @Override
            public int compare(QBStore.Message a, QBStore.Message b) {
                return Long.compare(b.message.getDateSent(), a.message.getDateSent());
            }
        });
        return messages;
    }

    private static <T> List<T> cut(List<T> all, QBRequestGetBuilder builder) {
        int skip = builder == null ? 0 : Math.max(0, builder.getPagesSkip());
        int limit = builder == null ? all.size() : Math.max(0, builder.getPagesLimit());
        if (skip >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + limit)));
    }
}
