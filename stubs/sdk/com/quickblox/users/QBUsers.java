// Stand-in for the QuickBlox SDK's QBUsers: sign-up, sign-in, sign-out, look-ups and partial
// updates of the users in the stand-in's store. Every request needs a session (QBAuth) and
// answers on the main looper; users are answered as copies without their password.
package com.quickblox.users;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class QBUsers {

    private static final String LOGIN_TAKEN = "login has already been taken";

    private QBUsers() {
    }

    /**
     * Stores a new user with a new id. Fails with exactly "login has already been taken" when
     * another user has that login (case ignored).
     */
    public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        QBStore store = QBStore.get();
        QBUser stored;
        synchronized (store) {
            String error = store.sessionError();
            if (error == null && (user.getLogin() == null || user.getLogin().isEmpty())) {
                error = "login can't be blank";
            }
            if (error == null && (user.getPassword() == null || user.getPassword().isEmpty())) {
                error = "password can't be blank";
            }
            if (error == null && store.findUserByLogin(user.getLogin()) != null) {
                error = LOGIN_TAKEN;
            }
            if (error != null) {
                QBStore.fail(callback, error);
                return;
            }
            stored = new QBUser(user.getLogin(), user.getPassword());
            stored.setId(store.nextId());
            stored.setFullName(user.getFullName());
            stored.setEmail(user.getEmail());
            stored.setFileId(user.getFileId());
            if (user.getTags() != null) {
                StringifyArrayList<String> tags = new StringifyArrayList<>();
                tags.addAll(user.getTags());
                stored.setTags(tags);
            }
            store.users.put(stored.getId(), stored);
            stored = QBStore.copyOf(stored);
        }
        QBStore.answer(callback, stored);
    }

    /**
     * Makes the current session a session of the user with that login when the password matches.
     */
    public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        QBStore store = QBStore.get();
        QBUser stored;
        synchronized (store) {
            if (QBStore.failed(callback, store.sessionError())) {
                return;
            }
            stored = store.findUserByLogin(user.getLogin());
            if (stored == null || stored.getPassword() == null
                    || !stored.getPassword().equals(user.getPassword())) {
                QBStore.fail(callback, "Unauthorized");
                return;
            }
            store.sessionUserId = stored.getId();
            stored = QBStore.copyOf(stored);
        }
        QBStore.answer(callback, stored);
    }

    /**
     * Ends the user part of the current session; its token stays as an application session.
     */
    public static void signOut(QBEntityCallback<Void> callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            store.sessionUserId = null;
        }
        QBStore.answer(callback);
    }

    /**
     * Answers the user with that id, or fails when there is none.
     */
    public static void getUser(int id, QBEntityCallback<QBUser> callback) {
        QBStore store = QBStore.get();
        QBUser stored;
        synchronized (store) {
            if (QBStore.failed(callback, store.sessionError())) {
                return;
            }
            stored = store.users.get(id);
            if (stored == null) {
                QBStore.fail(callback, "User not found");
                return;
            }
            stored = QBStore.copyOf(stored);
        }
        QBStore.answer(callback, stored);
    }

    /**
     * Answers each distinct stored user of the ids, in the order of the ids, cut to the page the
     * builder asks for (page from 1, perPage entries; a perPage below 1 means no cut).
     */
    public static void getUsersByIDs(Collection<Integer> ids, QBPagedRequestBuilder builder,
                                     QBEntityCallback<ArrayList<QBUser>> callback) {
        QBStore store = QBStore.get();
        ArrayList<QBUser> page = new ArrayList<>();
        synchronized (store) {
            if (QBStore.failed(callback, store.sessionError())) {
                return;
            }
            List<QBUser> found = new ArrayList<>();
            for (Integer id : new LinkedHashSet<>(ids)) {
                QBUser stored = store.users.get(id);
                if (stored != null) {
                    found.add(QBStore.copyOf(stored));
                }
            }
            int perPage = builder == null ? 0 : builder.getPerPage();
            if (perPage < 1) {
                page.addAll(found);
            } else {
                int from = Math.max(0, (builder.getPage() - 1) * perPage);
                for (int i = from; i < found.size() && i < from + perPage; i++) {
                    page.add(found.get(i));
                }
            }
        }
        QBStore.answer(callback, page);
    }

    /**
     * Changes the fields set in the request (login, password, full name, email, tags, picture)
     * of the user with the request's id; the others stay. Only the session's own user may be
     * changed, and a new login must be free.
     */
    public static void updateUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBStore store = QBStore.get();
        QBUser stored;
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            stored = user.getId() == null ? null : store.users.get(user.getId());
            if (stored == null) {
                QBStore.fail(callback, "User not found");
                return;
            }
            if (!stored.getId().equals(store.sessionUserId)) {
                QBStore.fail(callback, "You don't have appropriate permissions to perform this operation");
                return;
            }
            if (user.getLogin() != null) {
                QBUser owner = store.findUserByLogin(user.getLogin());
                if (owner != null && owner != stored) {
                    QBStore.fail(callback, LOGIN_TAKEN);
                    return;
                }
                stored.setLogin(user.getLogin());
            }
            if (user.getPassword() != null) {
                stored.setPassword(user.getPassword());
            }
            if (user.getFullName() != null) {
                stored.setFullName(user.getFullName());
            }
            if (user.getEmail() != null) {
                stored.setEmail(user.getEmail());
            }
            if (user.getTags() != null) {
                StringifyArrayList<String> tags = new StringifyArrayList<>();
                tags.addAll(user.getTags());
                stored.setTags(tags);
            }
            if (user.getFileId() != null) {
                stored.setFileId(user.getFileId());
            }
            stored = QBStore.copyOf(stored);
        }
        QBStore.answer(callback, stored);
    }
}
