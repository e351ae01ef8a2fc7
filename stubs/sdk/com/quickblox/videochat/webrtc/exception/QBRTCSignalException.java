// Stand-in for the QuickBlox SDK's QBRTCSignalException: a call signal that could not be sent.
package com.quickblox.videochat.webrtc.exception;

public class QBRTCSignalException extends QBRTCException {

    /**
     * @param message why the signal was not sent
     */
    public QBRTCSignalException(String message) {
        super(message);
    }
}
