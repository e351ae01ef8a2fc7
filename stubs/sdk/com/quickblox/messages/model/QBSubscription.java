// Stand-in for the QuickBlox SDK's QBSubscription: a push subscription of one user's device.
package com.quickblox.messages.model;

public class QBSubscription {

    private Integer id;
    private QBDevice device;

    /**
     * @return the id QBMessages.deleteSubscription takes
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public QBDevice getDevice() {
        return device;
    }

    public void setDevice(QBDevice device) {
        this.device = device;
    }
}
