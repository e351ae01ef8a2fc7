// Stand-in for the QuickBlox SDK's BaseService: gives the token of the current REST session.
package com.quickblox.core.server;

import com.quickblox.core.QBStore;
import com.quickblox.core.exception.BaseServiceException;

public class BaseService {

    private static final BaseService INSTANCE = new BaseService();

    private BaseService() {
    }

    /**
     * @return the one service object of this JVM
     */
    public static BaseService getBaseService() {
        return INSTANCE;
    }

    /**
     * @return the token of the session made by QBAuth.createSession, or null before there is one
     */
    public String getToken() throws BaseServiceException {
        QBStore store = QBStore.get();
        synchronized (store) {
            return store.token;
        }
    }
}
