// Stand-in for the QuickBlox SDK's QBPrivateChatManager: an endpoint's one-to-one chats (one per
// opponent) and the creation of one-to-one dialogs.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;

import java.util.HashMap;
import java.util.Map;

public class QBPrivateChatManager {

    private final QBChatService service;
    private final Map<Integer, QBPrivateChat> chats = new HashMap<>();

    QBPrivateChatManager(QBChatService service) {
        this.service = service;
    }

    /**
     * @return the chat with that opponent, or null when none was made yet (incoming messages make
     * one too)
     */
    public synchronized QBPrivateChat getChat(int opponentId) {
        return chats.get(opponentId);
    }

    /**
     * @return the chat with that opponent (made if needed), with the listener added when not null
     */
    public synchronized QBPrivateChat createChat(int opponentId, QBMessageListener<QBPrivateChat> listener) {
        QBPrivateChat chat = chatWith(opponentId);
        if (listener != null) {
            chat.addMessageListener(listener);
        }
        return chat;
    }

    synchronized QBPrivateChat chatWith(int opponentId) {
        QBPrivateChat chat = chats.get(opponentId);
        if (chat == null) {
            chat = new QBPrivateChat(service, opponentId);
            chats.put(opponentId, chat);
        }
        return chat;
    }

    /**
     * Answers the one-to-one dialog of this endpoint's user (or, when it is not logged in, the
     * REST session's user) and the opponent, made if they had none.
     */
    public void createDialog(int opponentId, QBEntityCallback<QBDialog> callback) {
        QBStore store = QBStore.get();
        QBDialog answer;
        synchronized (store) {
            Integer me = service.isLoggedIn() ? service.getUser().getId() : null;
            if (me == null) {
                if (QBStore.failed(callback, store.userSessionError())) {
                    return;
                }
                me = store.sessionUserId;
            }
            if (!store.users.containsKey(opponentId) || opponentId == me) {
                QBStore.fail(callback, "Opponent not found");
                return;
            }
            answer = QBChatService.snapshot(store, QBChatService.privateDialog(store, me, opponentId), me);
        }
        QBStore.answer(callback, answer);
    }
}
