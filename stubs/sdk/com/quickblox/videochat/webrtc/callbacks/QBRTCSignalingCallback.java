// Stand-in for the QuickBlox SDK's QBRTCSignalingCallback: whether a session's call signals went
// out, reported on the main looper.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBSignalingSpec;
import com.quickblox.videochat.webrtc.exception.QBRTCSignalException;

public interface QBRTCSignalingCallback {

    /** The signal was sent to the user. */
    void onSuccessSendingPacket(QBSignalingSpec.QBSignalCMD command, Integer userId);

    /** The signal could not be sent (this user's chat is not logged in). */
    void onErrorSendingPacket(QBSignalingSpec.QBSignalCMD command, Integer userId, QBRTCSignalException exception);
}
