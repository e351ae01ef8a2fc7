// Stand-in for the QuickBlox SDK's QBChatMessage: a chat message with an id given on creation,
// body, attachments, custom properties, send time in seconds and sender id.
package com.quickblox.chat.model;

import com.quickblox.core.QBStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QBChatMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String body;
    private ArrayList<QBAttachment> attachments = new ArrayList<>();
    private final HashMap<String, String> properties = new HashMap<>();
    private long dateSent;
    private Integer senderId;

    /**
     * Makes a message with a new id, unique in the store.
     */
    public QBChatMessage() {
        id = QBStore.get().nextObjectId();
    }

    /**
     * @return the message's id (the key of QBChatService.deleteMessages)
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the attachments, empty when there are none
     */
    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Collection<QBAttachment> attachments) {
        this.attachments = attachments == null ? new ArrayList<QBAttachment>() : new ArrayList<>(attachments);
    }

    /**
     * Sets a custom property; "save_to_history" = "1" makes the chat store the message.
     */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * @return the custom property, or null
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * @return all custom properties
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * @return the send time in seconds since the epoch
     */
    public long getDateSent() {
        return dateSent;
    }

    /**
     * @param dateSent the send time in seconds since the epoch
     */
    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    /**
     * @return a separate message with the same id and content, as the other side receives it
     */
    public QBChatMessage copy() {
        QBChatMessage copy = new QBChatMessage();
        copy.id = id;
        copy.body = body;
        for (QBAttachment attachment : attachments) {
            QBAttachment a = new QBAttachment(attachment.getType());
            a.setId(attachment.getId());
            a.setUrl(attachment.getUrl());
            copy.attachments.add(a);
        }
        copy.properties.putAll(properties);
        copy.dateSent = dateSent;
        copy.senderId = senderId;
        return copy;
    }

    @Override
    public String toString() {
        return "QBChatMessage{id=" + id + ", senderId=" + senderId + ", body=" + body + "}";
    }
}
