// Stand-in for the QuickBlox SDK's QBDialog: a one-to-one dialog as one of its occupants sees it
// (name = the other occupant's name, unread count = messages that occupant has not read).
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QBDialog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dialogId;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private String name;
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer unreadMessageCount = 0;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * @return the ids of both occupants
     */
    public ArrayList<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(ArrayList<Integer> occupants) {
        this.occupants = occupants;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the body of the newest stored message, or null
     */
    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * @return the send time of the newest stored message in seconds, 0 without messages
     */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public String toString() {
        return "QBDialog{id=" + dialogId + ", occupants=" + occupants + ", name=" + name
                + ", unread=" + unreadMessageCount + "}";
    }
}
