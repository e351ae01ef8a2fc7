// Stand-in for the QuickBlox SDK's QBRTCClientSessionCallbacks: the call events a QBRTCClient
// reports (on the main looper) for every session of its user.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

public interface QBRTCClientSessionCallbacks {

    /** Another user called this user. */
    void onReceiveNewSession(QBRTCSession session);

    /** This user neither accepted nor rejected an incoming call within the answer time. */
    void onUserNoActions(QBRTCSession session, Integer userId);

    /** The session starts closing. */
    void onSessionStartClose(QBRTCSession session);

    /** The called user did not answer within the answer time. */
    void onUserNotAnswer(QBRTCSession session, Integer userId);

    /** The called user rejected the call. */
    void onCallRejectByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);

    /** The called user accepted the call. */
    void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);

    /** The other user hung up. */
    void onReceiveHangUpFromUser(QBRTCSession session, Integer userId);

    /** The session is closed. */
    void onSessionClosed(QBRTCSession session);
}
