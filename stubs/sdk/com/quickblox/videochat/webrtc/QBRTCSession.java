// Stand-in for the QuickBlox SDK's QBRTCSession: one side of a call (the caller's side made by
// QBRTCClient.createNewSessionWithOpponents, a called user's side made when the call signal
// arrives). Actions send call signals to the other side; the events they and the other side's
// actions cause go to the client's QBRTCClientSessionCallbacks and to this session's connection
// and signaling callbacks, always on the main looper. The caller waits QBRTCConfig's answer time
// for each opponent (then onUserNotAnswer); a called user who neither accepts nor rejects in that
// time gets onUserNoActions. A side closes (onSessionStartClose, onSessionClosed) when nobody is
// left waiting or connected. No media: accepting connects at once.
package com.quickblox.videochat.webrtc;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBStore;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSignalingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBRTCSession {

    private enum Peer { WAITING, CONNECTED, DONE }

    private final QBRTCClient client;
    private final String sessionId;
    private final Integer callerId;
    private final Integer me;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private Map<String, String> userInfo;

    /** The other users of this side: the opponents for the caller, the caller for a called user. */
    private final Map<Integer, Peer> peers = new LinkedHashMap<>();
    private boolean started;
    private boolean ringing;
    private boolean closed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable answerTimer;

    private final List<QBRTCSessionConnectionCallbacks> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<QBRTCSignalingCallback> signalingCallbacks = new CopyOnWriteArrayList<>();
    private final List<QBRTCClientVideoTracksCallbacks> videoTracksCallbacks = new CopyOnWriteArrayList<>();

    QBRTCSession(QBRTCClient client, String sessionId, Integer callerId, Integer me, List<Integer> opponents,
                 QBRTCTypes.QBConferenceType conferenceType, Map<String, String> userInfo) {
        this.client = client;
        this.sessionId = sessionId;
        this.callerId = callerId;
        this.me = me;
        this.opponents = Collections.unmodifiableList(new ArrayList<>(opponents));
        this.conferenceType = conferenceType;
        this.userInfo = userInfo;
    }

    public String getSessionID() {
        return sessionId;
    }

    public Integer getCallerID() {
        return callerId;
    }

    /**
     * @return the called users' ids
     */
    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    /**
     * @return the caller's user info: as given to startCall, or as received with the call
     */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * Places the call (caller's side, once): every opponent gets the call signal and the answer
     * timer starts.
     */
    public void startCall(Map<String, String> info) {
        List<Integer> called = new ArrayList<>();
        synchronized (this) {
            if (started || closed || !isCaller()) {
                return;
            }
            started = true;
            userInfo = info;
            for (Integer opponent : opponents) {
                peers.put(opponent, Peer.WAITING);
                called.add(opponent);
            }
            startAnswerTimer();
        }
        // Each opponent is sent CALL only once here, and QBRTCConfig's dialing interval is never
        // read. The QuickBlox SDK instead keeps resending the call signal at that interval until
        // the opponent answers or the answer time runs out.
        for (Integer opponent : called) {
            client.send(this, QBSignalingSpec.QBSignalCMD.CALL, opponent, info);
        }
    }

    /**
     * Accepts an incoming call that still rings: the caller gets onCallAcceptByUser and both sides
     * connect.
     */
    public void acceptCall(Map<String, String> info) {
        synchronized (this) {
            if (!ringing || closed) {
                return;
            }
            ringing = false;
            cancelAnswerTimer();
            peers.put(callerId, Peer.CONNECTED);
        }
        client.send(this, QBSignalingSpec.QBSignalCMD.ACCEPT, callerId, info);
        final Integer caller = callerId;
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                    callback.onStartConnectToUser(QBRTCSession.this, caller);
                }
                for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                    callback.onConnectedToUser(QBRTCSession.this, caller);
                }
            }
        });
    }

    /**
     * Rejects an incoming call that still rings: the caller gets onCallRejectByUser and this side
     * closes.
     */
    public void rejectCall(Map<String, String> info) {
        synchronized (this) {
            if (!ringing || closed) {
                return;
            }
            ringing = false;
            cancelAnswerTimer();
            peers.put(callerId, Peer.DONE);
        }
        client.send(this, QBSignalingSpec.QBSignalCMD.REJECT, callerId, info);
        closeIfDone();
    }

    /**
     * Leaves the call: everyone still waiting or connected gets onReceiveHangUpFromUser,
     * connections close and this side closes.
     */
    public void hangUp(Map<String, String> info) {
        List<Integer> told = new ArrayList<>();
        final List<Integer> connected = new ArrayList<>();
        synchronized (this) {
            if (closed) {
                return;
            }
            ringing = false;
            cancelAnswerTimer();
            for (Map.Entry<Integer, Peer> peer : peers.entrySet()) {
                if (peer.getValue() != Peer.DONE) {
                    told.add(peer.getKey());
                    if (peer.getValue() == Peer.CONNECTED) {
                        connected.add(peer.getKey());
                    }
                    peer.setValue(Peer.DONE);
                }
            }
        }
        for (Integer peer : told) {
            client.send(this, QBSignalingSpec.QBSignalCMD.HANG_UP, peer, info);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Integer peer : connected) {
                    for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                        callback.onConnectionClosedForUser(QBRTCSession.this, peer);
                    }
                }
            }
        });
        closeIfDone();
    }

    /**
     * Adds a connection listener (at most once).
     */
    public void addSessionCallbacksListener(QBRTCSessionConnectionCallbacks callback) {
        if (callback != null && !connectionCallbacks.contains(callback)) {
            connectionCallbacks.add(callback);
        }
    }

    /**
     * Removes a connection listener (the SDK's spelling).
     */
    public void removeSessionnCallbacksListener(QBRTCSessionConnectionCallbacks callback) {
        connectionCallbacks.remove(callback);
    }

    public void addSignalingCallback(QBRTCSignalingCallback callback) {
        if (callback != null && !signalingCallbacks.contains(callback)) {
            signalingCallbacks.add(callback);
        }
    }

    public void removeSignalingCallback(QBRTCSignalingCallback callback) {
        signalingCallbacks.remove(callback);
    }

    /**
     * Keeps the listener; without media no video track is ever reported.
     */
    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks callback) {
        if (callback != null && !videoTracksCallbacks.contains(callback)) {
            videoTracksCallbacks.add(callback);
        }
    }

    @Override
    public String toString() {
        return "QBRTCSession{id=" + sessionId + ", caller=" + callerId + ", opponents=" + opponents + "}";
    }

    List<QBRTCSignalingCallback> signalingCallbacks() {
        return signalingCallbacks;
    }

    /**
     * A called user's side starts ringing: onReceiveNewSession and the answer timer.
     */
    void ring() {
        synchronized (this) {
            started = true;
            ringing = true;
            peers.put(callerId, Peer.WAITING);
            startAnswerTimer();
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                    callback.onReceiveNewSession(QBRTCSession.this);
                }
            }
        });
    }

    /**
     * A signal from the other side of this session.
     */
    void onSignal(QBSignalingSpec.QBSignalCMD command, final Integer from, final Map<String, String> info) {
        final Peer before;
        synchronized (this) {
            before = peers.get(from);
            if (closed || before == null || before == Peer.DONE) {
                return;
            }
            switch (command) {
                case ACCEPT:
                    if (!isCaller() || before != Peer.WAITING) {
                        return;
                    }
                    peers.put(from, Peer.CONNECTED);
                    if (!peers.containsValue(Peer.WAITING)) {
                        cancelAnswerTimer();
                    }
                    break;
                case REJECT:
                    if (!isCaller() || before != Peer.WAITING) {
                        return;
                    }
                    peers.put(from, Peer.DONE);
                    break;
                case HANG_UP:
                    peers.put(from, Peer.DONE);
                    if (ringing) {
                        ringing = false;
                        cancelAnswerTimer();
                    }
                    break;
                default:
                    return;
            }
        }
        switch (command) {
            case ACCEPT:
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                            callback.onCallAcceptByUser(QBRTCSession.this, from, info);
                        }
                        for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                            callback.onStartConnectToUser(QBRTCSession.this, from);
                        }
                        for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                            callback.onConnectedToUser(QBRTCSession.this, from);
                        }
                    }
                });
                break;
            case REJECT:
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                            callback.onCallRejectByUser(QBRTCSession.this, from, info);
                        }
                    }
                });
                closeIfDone();
                break;
            default:
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                            callback.onReceiveHangUpFromUser(QBRTCSession.this, from);
                        }
                        if (before == Peer.CONNECTED) {
                            for (QBRTCSessionConnectionCallbacks callback : connectionCallbacks) {
                                callback.onConnectionClosedForUser(QBRTCSession.this, from);
                            }
                        }
                    }
                });
                closeIfDone();
                break;
        }
    }

    private boolean isCaller() {
        return callerId != null && callerId.equals(me);
    }

    /** Call with this session locked. */
    private void startAnswerTimer() {
        answerTimer = new Runnable() {
            @Override
            public void run() {
                answerTimeOver(this);
            }
        };
        handler.postDelayed(answerTimer, QBRTCConfig.getAnswerTimeInterval() * 1000);
    }

    /** Call with this session locked. */
    private void cancelAnswerTimer() {
        if (answerTimer != null) {
            handler.removeCallbacks(answerTimer);
            answerTimer = null;
        }
    }

    private void answerTimeOver(Runnable timer) {
        final List<Integer> notAnswered = new ArrayList<>();
        final boolean noActions;
        synchronized (this) {
            if (timer != answerTimer || closed) {
                return;
            }
            answerTimer = null;
            noActions = ringing;
            if (ringing) {
                ringing = false;
                peers.put(callerId, Peer.DONE);
            } else {
                for (Map.Entry<Integer, Peer> peer : peers.entrySet()) {
                    if (peer.getValue() == Peer.WAITING) {
                        notAnswered.add(peer.getKey());
                        peer.setValue(Peer.DONE);
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                    if (noActions) {
                        callback.onUserNoActions(QBRTCSession.this, me);
                    }
                    for (Integer opponent : notAnswered) {
                        callback.onUserNotAnswer(QBRTCSession.this, opponent);
                    }
                }
            }
        });
        closeIfDone();
    }

    private void closeIfDone() {
        synchronized (this) {
            if (closed || ringing || peers.containsValue(Peer.WAITING) || peers.containsValue(Peer.CONNECTED)) {
                return;
            }
            closed = true;
            cancelAnswerTimer();
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                    callback.onSessionStartClose(QBRTCSession.this);
                }
                for (QBRTCClientSessionCallbacks callback : client.callbacks()) {
                    callback.onSessionClosed(QBRTCSession.this);
                }
            }
        });
    }

    private static void post(Runnable task) {
        QBStore.post(task);
    }
}
