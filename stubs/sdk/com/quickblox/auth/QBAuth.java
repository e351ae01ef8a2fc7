// Stand-in for the QuickBlox SDK's QBAuth: makes the REST session of the stand-in's store, either
// an application session or a user session after checking login and password. Answers on the
// main looper.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;
import com.quickblox.users.model.QBUser;

public class QBAuth {

    private QBAuth() {
    }

    /**
     * Makes a new application session (no user) with a new token.
     */
    public static void createSession(QBEntityCallback<QBSession> callback) {
        QBStore store = QBStore.get();
        QBSession session;
        synchronized (store) {
            store.token = store.newToken();
            store.sessionUserId = null;
            session = new QBSession(store.token, null);
        }
        QBStore.answer(callback, session);
    }

    /**
     * Makes a new user session with a new token when a user with that login (or, without a
     * login, that id) exists and the password matches; otherwise fails with "Unauthorized" and the
     * current session stays.
     */
    public static void createSession(QBUser user, QBEntityCallback<QBSession> callback) {
        QBStore store = QBStore.get();
        QBSession session;
        synchronized (store) {
            QBUser stored = user.getLogin() != null ? store.findUserByLogin(user.getLogin())
                    : user.getId() != null ? store.users.get(user.getId()) : null;
            if (stored == null || stored.getPassword() == null
                    || !stored.getPassword().equals(user.getPassword())) {
                QBStore.fail(callback, "Unauthorized");
                return;
            }
            store.token = store.newToken();
            store.sessionUserId = stored.getId();
            session = new QBSession(store.token, stored.getId());
        }
        QBStore.answer(callback, session);
    }
}
