// Stand-in for the QuickBlox SDK's QBPrivateChat: the one-to-one chat of an endpoint's user with
// one opponent. A sent message marked "save_to_history" = "1" is stored in their dialog; every sent
// message and typing status reaches the opponent's chat listeners (on the main looper) when the
// opponent is logged in to the store through some endpoint.
package com.quickblox.chat;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBStore;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivateChat {

    private final QBChatService service;
    private final int participant;
    private final List<QBMessageListener<QBPrivateChat>> messageListeners = new CopyOnWriteArrayList<>();
    private final List<QBIsTypingListener<QBPrivateChat>> typingListeners = new CopyOnWriteArrayList<>();

    QBPrivateChat(QBChatService service, int participant) {
        this.service = service;
        this.participant = participant;
    }

    /**
     * @return the opponent's id
     */
    public Integer getParticipant() {
        return participant;
    }

    /**
     * Sends the message to the opponent (sender id and send time are filled in when missing).
     *
     * @throws SmackException.NotConnectedException when this endpoint is not logged in
     */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException, XMPPException {
        QBStore store = QBStore.get();
        final QBChatService receiver;
        final QBChatMessage delivered;
        final int me;
        synchronized (store) {
            if (!service.isLoggedIn()) {
                throw new SmackException.NotConnectedException();
            }
            me = service.getUser().getId();
            if (message.getSenderId() == null) {
                message.setSenderId(me);
            }
            if (message.getDateSent() == 0) {
                message.setDateSent(System.currentTimeMillis() / 1000);
            }
            if (!store.users.containsKey(participant)) {
                final QBChatMessage origin = message;
                QBStore.post(new Runnable() {
                    @Override
                    public void run() {
                        QBChatException problem = new QBChatException("recipient " + participant + " not found");
                        for (QBMessageListener<QBPrivateChat> listener : messageListeners) {
                            listener.processError(QBPrivateChat.this, problem, origin);
                        }
                    }
                });
                return;
            }
            if ("1".equals(message.getProperty("save_to_history"))) {
                QBStore.Message stored = new QBStore.Message(message.copy());
                stored.readBy.add(me);
                QBChatService.privateDialog(store, me, participant).messages.add(stored);
            }
            receiver = store.chatEndpoints.get(participant);
            delivered = message.copy();
        }
        if (receiver != null) {
            QBStore.post(new Runnable() {
                @Override
                public void run() {
                    QBPrivateChat chat = receiver.getPrivateChatManager().chatWith(me);
                    for (QBMessageListener<QBPrivateChat> listener : chat.messageListeners) {
                        listener.processMessage(chat, delivered);
                    }
                }
            });
        }
    }

    /**
     * Tells the opponent that this user is typing.
     *
     * @throws SmackException.NotConnectedException when this endpoint is not logged in
     */
    public void sendIsTypingNotification() throws SmackException.NotConnectedException, XMPPException {
        sendTyping(true);
    }

    /**
     * Tells the opponent that this user stopped typing.
     *
     * @throws SmackException.NotConnectedException when this endpoint is not logged in
     */
    public void sendStopTypingNotification() throws SmackException.NotConnectedException, XMPPException {
        sendTyping(false);
    }

    private void sendTyping(final boolean typing) throws SmackException.NotConnectedException {
        QBStore store = QBStore.get();
        final QBChatService receiver;
        final int me;
        synchronized (store) {
            if (!service.isLoggedIn()) {
                throw new SmackException.NotConnectedException();
            }
            me = service.getUser().getId();
            receiver = store.chatEndpoints.get(participant);
        }
        if (receiver != null) {
            QBStore.post(new Runnable() {
                @Override
                public void run() {
                    QBPrivateChat chat = receiver.getPrivateChatManager().chatWith(me);
                    for (QBIsTypingListener<QBPrivateChat> listener : chat.typingListeners) {
                        if (typing) {
                            listener.processUserIsTyping(chat, me);
                        } else {
                            listener.processUserStopTyping(chat, me);
                        }
                    }
                }
            });
        }
    }

    public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(QBMessageListener<QBPrivateChat> listener) {
        messageListeners.remove(listener);
    }

    public void addIsTypingListener(QBIsTypingListener<QBPrivateChat> listener) {
        if (listener != null && !typingListeners.contains(listener)) {
            typingListeners.add(listener);
        }
    }

    public void removeIsTypingListener(QBIsTypingListener<QBPrivateChat> listener) {
        typingListeners.remove(listener);
    }
}
