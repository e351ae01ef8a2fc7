// Stand-in for the QuickBlox SDK's QBEnvironment: the push environment of a subscription or event.
package com.quickblox.messages.model;

public enum QBEnvironment {
    PRODUCTION
}
