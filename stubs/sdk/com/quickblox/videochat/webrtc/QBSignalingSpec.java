// Stand-in for the QuickBlox SDK's QBSignalingSpec: the call signals the stand-in sends.
package com.quickblox.videochat.webrtc;

public class QBSignalingSpec {

    private QBSignalingSpec() {
    }

    /** The kinds of call signal. */
    public enum QBSignalCMD {
        CALL,
        ACCEPT,
        REJECT,
        HANG_UP
    }
}
