// Stand-in for the QuickBlox SDK's QBDialogType: the dialog kinds getChatDialogs can filter by;
// the stand-in keeps one-to-one dialogs only.
package com.quickblox.chat.model;

public enum QBDialogType {
    PRIVATE
}
