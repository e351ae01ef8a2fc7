// Stand-in for the QuickBlox SDK's QBDevice: the device of a push subscription.
package com.quickblox.messages.model;

public class QBDevice {

    private String id;

    /**
     * @return the device id given when subscribing
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
