// Stand-in for the QuickBlox SDK's QBVideoChatWebRTCSignalingManager: an endpoint's video-chat
// signaling channels, one for each other user, and the listeners told when one is made.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBVideoChatWebRTCSignalingManager {

    private final QBChatService service;
    private final List<QBVideoChatSignalingManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, QBWebRTCSignaling> channels = new HashMap<>();

    QBVideoChatWebRTCSignalingManager(QBChatService service) {
        this.service = service;
    }

    public void addSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the channel with that user, made here (listeners told, createdLocally true) if needed
     */
    public QBWebRTCSignaling createSignaling(int participant) {
        return channelWith(participant, true);
    }

    QBWebRTCSignaling channelWith(int participant, boolean createdLocally) {
        QBWebRTCSignaling channel;
        synchronized (channels) {
            channel = channels.get(participant);
            if (channel != null) {
                return channel;
            }
            channel = new QBWebRTCSignaling(service, participant);
            channels.put(participant, channel);
        }
        for (QBVideoChatSignalingManagerListener listener : listeners) {
            listener.signalingCreated(channel, createdLocally);
        }
        return channel;
    }
}
