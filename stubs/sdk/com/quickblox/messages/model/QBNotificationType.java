// Stand-in for the QuickBlox SDK's QBNotificationType: how an event reaches its users.
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
