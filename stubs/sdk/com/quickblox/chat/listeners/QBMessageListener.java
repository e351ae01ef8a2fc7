// Stand-in for the QuickBlox SDK's QBMessageListener: receives the messages of a chat (or of a
// video-chat signaling channel) on the main looper.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

    /**
     * A message from the other side arrived.
     */
    void processMessage(T chat, QBChatMessage message);

    /**
     * A message sent on this chat could not be delivered.
     */
    void processError(T chat, QBChatException problem, QBChatMessage originMessage);
}
