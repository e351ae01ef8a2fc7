// Stand-in for the QuickBlox SDK's QBRTCClientVideoTracksCallbacks: receiver of video tracks.
// The stand-in carries no media, so it declares no events and none are reported.
package com.quickblox.videochat.webrtc.callbacks;

public interface QBRTCClientVideoTracksCallbacks {
}
