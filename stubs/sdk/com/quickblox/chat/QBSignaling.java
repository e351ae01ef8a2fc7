// Stand-in for the QuickBlox SDK's QBSignaling: a signaling channel with one other user.
package com.quickblox.chat;

public interface QBSignaling {

    /**
     * @return the other user's id
     */
    Integer getParticipant();
}
