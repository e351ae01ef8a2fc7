// Stand-in for the QuickBlox SDK's QBIsTypingListener: the other side's typing status, on the
// main looper.
package com.quickblox.chat.listeners;

public interface QBIsTypingListener<T> {

    /**
     * The user started typing.
     */
    void processUserIsTyping(T chat, Integer userId);

    /**
     * The user stopped typing.
     */
    void processUserStopTyping(T chat, Integer userId);
}
