// Stand-in for the QuickBlox SDK's QBVideoChatSignalingManagerListener: told of each new
// video-chat signaling channel, made here (createdLocally) or opened by the other side.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBSignaling;

public interface QBVideoChatSignalingManagerListener {

    /**
     * A signaling channel with one other user was made.
     */
    void signalingCreated(QBSignaling signaling, boolean createdLocally);
}
