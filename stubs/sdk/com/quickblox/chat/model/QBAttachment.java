// Stand-in for the QuickBlox SDK's QBAttachment: a file attached to a chat message ("image",
// "video", "BITMAP", ...), named by its uploaded file's id and URL.
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private String id;
    private String url;

    /**
     * @param type the kind of attachment, e.g. "image" or "video"
     */
    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
