// Stand-in for the QuickBlox SDK's QBSettings: fastConfigInit only stores the application's
// credentials in the stand-in's store; nothing here checks them.
package com.quickblox.core;

public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    private QBSettings() {
    }

    /**
     * @return the one settings object of this JVM
     */
    public static QBSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the application id, key and secret.
     */
    public void fastConfigInit(String applicationId, String authKey, String authSecret) {
        QBStore store = QBStore.get();
        synchronized (store) {
            store.applicationId = applicationId;
            store.authKey = authKey;
            store.authSecret = authSecret;
        }
    }
}
