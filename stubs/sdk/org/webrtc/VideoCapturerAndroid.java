// Stand-in for WebRTC's VideoCapturerAndroid: only the type and its nested CameraErrorHandler,
// which the app hands to the video-chat client to hear about camera errors.
package org.webrtc;

/**
 * Android camera capturer.
 */
public class VideoCapturerAndroid {

    /**
     * Told about camera errors.
     */
    public interface CameraErrorHandler {
        /**
         * Called with a description of the camera error.
         */
        void onCameraError(String errorDescription);
    }
}
