// Stand-in for the QuickBlox SDK's QBRTCException: a video-chat failure.
package com.quickblox.videochat.webrtc.exception;

public class QBRTCException extends Exception {

    /**
     * @param message what went wrong
     */
    public QBRTCException(String message) {
        super(message);
    }
}
