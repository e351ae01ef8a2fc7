// Stand-in for the QuickBlox SDK's QBRTCTypes: the call kinds.
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    private QBRTCTypes() {
    }

    /** Video or audio call, with the number that travels in call signals. */
    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO(1),
        QB_CONFERENCE_TYPE_AUDIO(2);

        private final int value;

        QBConferenceType(int value) {
            this.value = value;
        }

        /**
         * @return the type's number (video 1, audio 2)
         */
        public int getValue() {
            return value;
        }
    }
}
