/*
 * Holds shared constants for request codes, attach-file options, string keys and messaging labels;
 * classes read them through the interface without creating any object.
 */
package com.garrelix.aashiqui.interfaces;

public interface IAppConstants {
    String APPTOKEN_VALUE = "YOUR_APP_TOKEN";
    int GALLERY_CODE = 933;
    int GALLERY_CROP_CODE = 9162;
    int CAMERA_CODE = 922;
    int CAMERA_CROP_CODE = 944;
    String DEVICETYPE_VALUE = "1";
    String QUICKBLOX_CHAT_LOGGED_IN = "isQuickBloxChatLogin";
    String APP_RUNNING_STATUS = "appRunning";
    String QUICKBLOX_ID = "quickBloxId";
    String TAG_QUICKBLOX = "QuickBlox";

    String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    String PROPERTY_VIDEO_FILE_PATH = "videoPath";
    String RENAME = "renametext";

    String ATTACH_FILE = "attachFile";
    /**
     * Attach options are numbered one to five, with no gaps or repeats.
     */
    int IMAGE_OPTION = 1;
    int PICK_IMAGE = 2;
    int CLICK_IMAGE = 3;
    int PICK_VIDEO = 4;
    int PICK_AUDIO = 5;

    /**
     * These three labels end in a colon and a space, so any text placed after them reads as its
     * value.
     */
    String GCM_SEND_ERROR = "Send error: ";
    String GCM_DELETED_MESSAGE = "Deleted messages on server: ";
    String GCM_RECEIVED = "Received: ";
    String GCM_INTENT_SERVICE = "GcmIntentService";
    String GCM_NOTIFICATION = "GCM Notification";
    String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    String EXTRA_MESSAGE = "message";
    String QB_VIDEO_URL = "qbVideoUrl";
    String QB_IMAGE_URL = "qbImageUrl";
    String NEW_PUSH_EVENT = "new-push-event";
}
