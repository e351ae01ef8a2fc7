// Stand-in for the QuickBlox SDK's QBRTCClient: the video-chat client of one chat endpoint (the
// app's: getInstance(context); another endpoint's: getInstance(endpoint), not in the SDK). It
// makes outgoing sessions, and, once prepareToProcessCalls ran, turns call signals arriving on the
// signaling channels handed to addSignaling into incoming sessions (onReceiveNewSession) and
// session events. There is no media: the camera error handler is only kept.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBStore;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.quickblox.videochat.webrtc.exception.QBRTCSignalException;

import org.jivesoftware.smack.SmackException;
import org.webrtc.VideoCapturerAndroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No SDP offers or answers, ICE candidates or peer connections are ever made here, unlike the SDK,
 * where these signals set up real WebRTC media; a call signal here only carries the session id,
 * caller, opponents, call type and the prefixed user-info entries.
 */
public class QBRTCClient {

    private static final String USER_INFO_PREFIX = "userInfo.";

    private final QBChatService chat;
    private final List<QBRTCClientSessionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, QBRTCSession> sessions = new HashMap<>();
    private final Set<QBWebRTCSignaling> channels = Collections.newSetFromMap(new IdentityHashMap<QBWebRTCSignaling, Boolean>());
    private volatile boolean prepared;
    private VideoCapturerAndroid.CameraErrorHandler cameraErrorHandler;

    private final QBMessageListener<QBWebRTCSignaling> signalListener = new QBMessageListener<QBWebRTCSignaling>() {
        @Override
        public void processMessage(QBWebRTCSignaling channel, QBChatMessage message) {
            receive(channel.getParticipant(), message);
        }

        @Override
        public void processError(QBWebRTCSignaling channel, QBChatException problem, QBChatMessage originMessage) {
        }
    };

    private QBRTCClient(QBChatService chat) {
        this.chat = chat;
    }

    /**
     * @return the client of the app's chat endpoint (QBChatService.getInstance())
     */
    public static QBRTCClient getInstance(Context context) {
        return getInstance(QBChatService.getInstance());
    }

    /**
     * Not in the SDK: the client of another chat endpoint (see QBChatService.newEndpoint).
     */
    public static QBRTCClient getInstance(QBChatService endpoint) {
        QBStore store = QBStore.get();
        synchronized (store) {
            QBRTCClient client = store.rtcClients.get(endpoint);
            if (client == null) {
                client = new QBRTCClient(endpoint);
                store.rtcClients.put(endpoint, client);
            }
            return client;
        }
    }

    /**
     * Listens for call signals on the channel (one opened by another user).
     */
    public void addSignaling(QBWebRTCSignaling signaling) {
        synchronized (channels) {
            if (!channels.add(signaling)) {
                return;
            }
        }
        signaling.addMessageListener(signalListener);
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void removeSessionsCallbacksListener(QBRTCClientSessionCallbacks listener) {
        callbacks.remove(listener);
    }

    /**
     * From now on incoming calls make sessions; call signals that came before are dropped.
     */
    public void prepareToProcessCalls() {
        prepared = true;
    }

    /**
     * Keeps the handler; without a camera it is never called.
     */
    public void setCameraErrorHendler(VideoCapturerAndroid.CameraErrorHandler handler) {
        cameraErrorHandler = handler;
    }

    /**
     * @return a new outgoing session (new id, this endpoint's user as caller); startCall places it
     */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBRTCSession session = new QBRTCSession(this, UUID.randomUUID().toString(), userId(), userId(),
                opponents, type, null);
        synchronized (sessions) {
            sessions.put(session.getSessionID(), session);
        }
        return session;
    }

    Integer userId() {
        QBUser user = chat.getUser();
        return user == null ? null : user.getId();
    }

    List<QBRTCClientSessionCallbacks> callbacks() {
        return callbacks;
    }

    /**
     * Sends a call signal of the session to one user; the session's signaling callbacks hear
     * whether it went out.
     */
    void send(QBRTCSession session, final QBSignalingSpec.QBSignalCMD command, final Integer to,
              Map<String, String> userInfo) {
        QBChatMessage message = new QBChatMessage();
        message.setProperty("moduleIdentifier", "WebRTCVideoChat");
        message.setProperty("signalType", command.name());
        message.setProperty("sessionID", session.getSessionID());
        message.setProperty("callerID", String.valueOf(session.getCallerID()));
        StringBuilder opponents = new StringBuilder();
        for (Integer opponent : session.getOpponents()) {
            opponents.append(opponents.length() == 0 ? "" : ",").append(opponent);
        }
        message.setProperty("opponentsIDs", opponents.toString());
        message.setProperty("callType", String.valueOf(session.getConferenceType().getValue()));
        if (userInfo != null) {
            for (Map.Entry<String, String> entry : userInfo.entrySet()) {
                message.setProperty(USER_INFO_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        final List<QBRTCSignalingCallback> signalingCallbacks = session.signalingCallbacks();
        QBRTCSignalException failure = null;
        if (to == null) {
            failure = new QBRTCSignalException("no user to send to");
        } else {
            QBWebRTCSignaling channel = chat.getVideoChatWebRTCSignalingManager().createSignaling(to);
            addSignaling(channel);
            try {
                channel.sendMessage(message);
            } catch (SmackException.NotConnectedException e) {
                failure = new QBRTCSignalException("chat is not logged in");
            }
        }
        final QBRTCSignalException error = failure;
        QBStore.post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCSignalingCallback callback : signalingCallbacks) {
                    if (error == null) {
                        callback.onSuccessSendingPacket(command, to);
                    } else {
                        callback.onErrorSendingPacket(command, to, error);
                    }
                }
            }
        });
    }

    private void receive(Integer from, QBChatMessage message) {
        QBSignalingSpec.QBSignalCMD command;
        try {
            command = QBSignalingSpec.QBSignalCMD.valueOf(message.getProperty("signalType"));
        } catch (RuntimeException e) {
            return;
        }
        String sessionId = message.getProperty("sessionID");
        Map<String, String> userInfo = new HashMap<>();
        for (Map.Entry<String, String> property : message.getProperties().entrySet()) {
            if (property.getKey().startsWith(USER_INFO_PREFIX)) {
                userInfo.put(property.getKey().substring(USER_INFO_PREFIX.length()), property.getValue());
            }
        }
        QBRTCSession session;
        synchronized (sessions) {
            session = sessions.get(sessionId);
            if (command == QBSignalingSpec.QBSignalCMD.CALL) {
                Integer me = userId();
                if (session != null || !prepared || me == null) {
                    return;
                }
                List<Integer> opponents = new ArrayList<>();
                for (String id : message.getProperty("opponentsIDs").split(",")) {
                    if (!id.isEmpty()) {
                        opponents.add(Integer.valueOf(id));
                    }
                }
                QBRTCTypes.QBConferenceType type = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                for (QBRTCTypes.QBConferenceType candidate : QBRTCTypes.QBConferenceType.values()) {
                    if (String.valueOf(candidate.getValue()).equals(message.getProperty("callType"))) {
                        type = candidate;
                    }
                }
                session = new QBRTCSession(this, sessionId, from, me, opponents, type, userInfo);
                sessions.put(sessionId, session);
            }
        }
        if (session == null) {
            return;
        }
        if (command == QBSignalingSpec.QBSignalCMD.CALL) {
            session.ring();
        } else {
            session.onSignal(command, from, userInfo);
        }
    }
}
