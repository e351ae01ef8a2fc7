package com.garrelix.aashiqui.utils.quickblox.core;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallbackImpl;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.List;

/**
 * The open one-to-one chat of the conversation screen with one opponent: sends messages and the
 * typing status, and hands the opponent's messages and typing status to HomeActivity, which shows
 * them in the conversation on top. Release it when the conversation closes.
 */
public class PrivateChatImpl implements QBMessageListener<QBPrivateChat>,
        QBIsTypingListener<QBPrivateChat> {

    private static final String TAG = PrivateChatImpl.class.getSimpleName();

    @NonNull
    private final HomeActivity homeActivity;
    @NonNull
    private final QBPrivateChat privateChat;

    /**
     * Opens (or reuses) the chat with the opponent on the logged-in chat service and starts
     * listening to it.
     *
     * @param homeActivity receives the incoming messages and typing status
     * @param opponentID   the QuickBlox id of the other person
     */
    public PrivateChatImpl(@NonNull HomeActivity homeActivity, @NonNull Integer opponentID) {
        this.homeActivity = homeActivity;
        QBPrivateChatManager privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        QBPrivateChat chat = privateChatManager.getChat(opponentID);
        if (chat == null) {
            chat = privateChatManager.createChat(opponentID, this);
        } else {
            chat.addMessageListener(this);
        }
        chat.addIsTypingListener(this);
        privateChat = chat;
    }

    /**
     * Logs the user stored by the login or sign-up screen (prefs "userName" and "quickBloxId")
     * in to the chat service; the result is only logged.
     *
     * @param activity the screen that stored the user
     */
    public static void loginInChatService(@NonNull BaseActivity activity) {
        ChatService.initIfNeed(activity);
        ChatService.getInstance().login(QuickBloxHelper.getInstance().getUser(activity),
                new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        Log.d("QuickBlox", "Chat login onSuccess");
                    }

                    @Override
                    public void onError(List errors) {
                        Log.d("QuickBlox", "Chat login onError: " + errors);
                    }
                });
    }

    /**
     * Sends the message to the opponent.
     *
     * @param message the message, with its body or attachments set
     * @throws XMPPException   when the chat server refuses it
     * @throws SmackException  when the chat is not connected
     */
    public void sendMessage(@NonNull QBChatMessage message) throws XMPPException, SmackException {
        privateChat.sendMessage(message);
    }

    /**
     * Tells the opponent that this user is typing; a failure is only logged.
     */
    public void sendStartTypingStatus() {
        try {
            privateChat.sendIsTypingNotification();
        } catch (XMPPException e) {
            Crashlytics.logException(e);
        } catch (SmackException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Tells the opponent that this user stopped typing; a failure is only logged.
     */
    public void sendStopTypingStatus() {
        try {
            privateChat.sendStopTypingNotification();
        } catch (XMPPException e) {
            Crashlytics.logException(e);
        } catch (SmackException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Stops listening to the chat; nothing more reaches HomeActivity through this object.
     */
    public void release() {
        privateChat.removeMessageListener(this);
        privateChat.removeIsTypingListener(this);
    }

    @Override
    public void processMessage(QBPrivateChat chat, QBChatMessage message) {
        homeActivity.showMessage(message);
    }

    @Override
    public void processError(QBPrivateChat chat, QBChatException problem, QBChatMessage originMessage) {
        Log.e(TAG, "message not delivered", problem);
    }

    @Override
    public void processUserIsTyping(QBPrivateChat chat, Integer userId) {
        homeActivity.sendOpponentTypingStatus(true);
    }

    @Override
    public void processUserStopTyping(QBPrivateChat chat, Integer userId) {
        homeActivity.sendOpponentTypingStatus(false);
    }
}
