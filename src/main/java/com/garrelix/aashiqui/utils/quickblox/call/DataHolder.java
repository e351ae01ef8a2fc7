package com.garrelix.aashiqui.utils.quickblox.call;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The QuickBlox users the call screens know by id: the logged-in user and the people of the
 * calls opened since. Shared by every screen of the process.
 */
public class DataHolder {

    @NonNull
    private static final Map<Integer, QBUser> users = new HashMap<>();

    DataHolder() {
    }

    /**
     * Makes the logged-in user known by id.
     *
     * @param user the user of this device
     */
    public static synchronized void setLoggedUser(@Nullable QBUser user) {
        if (user != null && user.getId() != null) {
            users.put(user.getId(), user);
        }
    }

    /**
     * Remembers the people of a call so their names can be shown by id.
     *
     * @param callUsers users with ids
     */
    public static synchronized void addUsers(@NonNull List<QBUser> callUsers) {
        for (QBUser user : callUsers) {
            if (user != null && user.getId() != null) {
                users.put(user.getId(), user);
            }
        }
    }

    /**
     * Gives the name to show for a user id: the full name of a known user (its login when it has
     * no full name), looking also in the users of the chat list; an unknown id gives the id
     * itself as text.
     *
     * @param userID a QuickBlox user id
     * @return the name to show
     */
    @NonNull
    public static synchronized String getUserNameByID(Integer userID) {
        QBUser user = users.get(userID);
        if (user == null) {
            user = QuickBloxHelper.getInstance().getDialogsUsers().get(userID);
        }
        if (user == null) {
            return String.valueOf(userID);
        }
        String fullName = user.getFullName();
        return fullName != null && !fullName.isEmpty() ? fullName : user.getLogin();
    }
}
