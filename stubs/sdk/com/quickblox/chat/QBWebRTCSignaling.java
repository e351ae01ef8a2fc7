// Stand-in for the QuickBlox SDK's QBWebRTCSignaling: the video-chat signaling channel of an
// endpoint with one other user. Signals are chat messages; one sent here reaches the listeners of
// the other user's channel (on the main looper) when that user is logged in to the store. The
// other user's endpoint makes that channel on the first signal and tells its signaling manager
// listeners (createdLocally false) before the signal is handed on.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBStore;

import org.jivesoftware.smack.SmackException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBWebRTCSignaling implements QBSignaling {

    private final QBChatService service;
    private final int participant;
    private final List<QBMessageListener<QBWebRTCSignaling>> listeners = new CopyOnWriteArrayList<>();

    QBWebRTCSignaling(QBChatService service, int participant) {
        this.service = service;
        this.participant = participant;
    }

    @Override
    public Integer getParticipant() {
        return participant;
    }

    /**
     * Sends a signal to the other user; it is lost when that user is not logged in.
     *
     * @throws SmackException.NotConnectedException when this endpoint is not logged in
     */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBStore store = QBStore.get();
        final QBChatService receiver;
        final QBChatMessage delivered;
        final int me;
        synchronized (store) {
            if (!service.isLoggedIn()) {
                throw new SmackException.NotConnectedException();
            }
            me = service.getUser().getId();
            message.setSenderId(me);
            message.setDateSent(System.currentTimeMillis() / 1000);
            receiver = store.chatEndpoints.get(participant);
            delivered = message.copy();
        }
        if (receiver != null) {
            QBStore.post(new Runnable() {
                @Override
                public void run() {
                    QBWebRTCSignaling channel = receiver.getVideoChatWebRTCSignalingManager().channelWith(me, false);
                    for (QBMessageListener<QBWebRTCSignaling> listener : channel.listeners) {
                        listener.processMessage(channel, delivered);
                    }
                }
            });
        }
    }

    public void addMessageListener(QBMessageListener<QBWebRTCSignaling> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(QBMessageListener<QBWebRTCSignaling> listener) {
        listeners.remove(listener);
    }
}
