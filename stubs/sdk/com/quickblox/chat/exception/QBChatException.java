// Stand-in for the QuickBlox SDK's QBChatException: a chat message that could not be delivered.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    /**
     * @param message why the message was not delivered
     */
    public QBChatException(String message) {
        super(message);
    }
}
