// Stand-in for the QuickBlox SDK's QBGroupChatManager: only the dialog deletion the app uses.
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;

public class QBGroupChatManager {

    QBGroupChatManager() {
    }

    /**
     * Deletes the dialog with that id and its messages, when the session's user is an occupant.
     */
    public void deleteDialog(String dialogId, QBEntityCallback<Void> callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            QBStore.Dialog dialog = store.dialogs.get(dialogId);
            if (dialog == null || !dialog.occupants.contains(store.sessionUserId)) {
                QBStore.fail(callback, "Dialog not found");
                return;
            }
            store.dialogs.remove(dialogId);
        }
        QBStore.answer(callback);
    }
}
