// Stand-in for the QuickBlox SDK's QBFile: an uploaded file of the stand-in's store, with the
// file: URL of its stored copy as public URL.
package com.quickblox.content.model;

import java.io.Serializable;

public class QBFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private long size;
    private boolean isPublic;
    private String publicUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the uploaded file's own name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the size in bytes
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * @return a URL the stored copy loads from (file:///...)
     */
    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }
}
