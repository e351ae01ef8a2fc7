package com.garrelix.aashiqui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.ImageOptionActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.MessageAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.models.ChatUserModel;
import com.garrelix.aashiqui.receivers.MessageReceiver;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.call.DataHolder;
import com.garrelix.aashiqui.utils.quickblox.core.ChatService;
import com.garrelix.aashiqui.utils.quickblox.core.PrivateChatImpl;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.content.result.QBFileResult;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.result.Result;
import com.quickblox.core.server.BaseService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Message Fragment class, contains all the methods
 * that implements and show chat conversation.And send and show images , video
 */
public class MessageConversationFragment extends BaseFragment implements View.OnClickListener,
        MessageAdapter.DeleteMessageListener, IJsonAppTag {

    /**
     * Folder under the public Pictures directory where getOutputMediaFile places recorded videos;
     * it is created on first use.
     */
    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
    /**
     * Selects the "VID_" prefix and ".mp4" extension in getOutputMediaFile; recordVideo is the
     * only caller here and always passes this value.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Selects the "IMG_" prefix and ".jpg" extension in getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Sent with the video capture intent and matched in onActivityResult, which then uploads the
     * file at fileUri.
     */
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

    /**
     * Static, so it is shared by every instance of this fragment. onCreateView resets it to 0,
     * each pull-to-refresh adds one, and updateChatMsgList treats 0 as the first load that
     * replaces the list and anything above 0 as an older page to merge.
     */
    private static int pageNo = 0;
    /**
     * Milliseconds of unchanged text after the last edit before the stop-typing status is sent.
     */
    private static final int DELAY = 500;

    private EditText messageBox;
    private ImageView ivAttach;
    private TextView tvNoMessages = null;
    /**
     * Created lazily by callDialog(boolean) and dismissed when the opponent lookup of a call
     * succeeds.
     */
    Dialog callDialog;

    /**
     * Set in onAttach; used for UI-thread posting, content resolver queries and toasts.
     */
    private Activity activity;

    /**
     * LIst View
     */
    private ListView mMessageListView;
    /**
     * QuickBlox friend Id
     */
    private String quickBloxFriendId;
    /**
     * Message Adapter
     */
    private MessageAdapter messageAdapter;
    /**
     * Taken from the bundle and may be null; when no friend id is passed, the opponent is derived
     * from it, and every history fetch passes it to the helper.
     */
    @Nullable
    private QBDialog qbDialog;
    /**
     * Set synchronously by initiateQBCall and read later inside its asynchronous callbacks, so a
     * second call attempt before the first answers overwrites the type the first one uses.
     */
    private QBRTCTypes.QBConferenceType qbConferenceType;

    /**
     * Id of the most recently uploaded file; every upload callback overwrites it before copying it
     * into an attachment id.
     */
    private int blobId;

    /**
     * Output URI of the video recorder, set in recordVideo before the intent is launched and read
     * when the capture result arrives.
     */
    private Uri fileUri;

    /**
     * Both names stay null until the user lookup in onActivityCreated fills them; myUserName is
     * passed as the sender name in push notifications and opponentUserName is the title restored
     * when typing stops.
     */
    private String myUserName;
    private String opponentUserName;

    //Smack chat documentation related code
    private volatile PrivateChatImpl chat;
    /**
     * Set only by initChat, so it stays null when no session was active at onCreateView; the call
     * paths pass it to the user lookup.
     */
    private Integer opponentID;
    private TextWatcher messageTextWatcher;
    /**
     * Replaced on each text change because a cancelled java.util.Timer cannot schedule new tasks.
     */
    @NonNull
    private Timer timer = new Timer();
    /**
     * A new receiver is created and registered in each onResume and unregistered in the matching
     * onPause.
     */
    private MessageReceiver receiver;

    /**
     * Camera output URI chosen before the camera opens and uploaded when the CAMERA_CODE result
     * arrives.
     */
    private Uri imgUri;
    /**
     * Posts the delayed progress dialog of an upload; the upload's answer removes it if still
     * pending.
     */
    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());

    /**
     * Logged-in user, read in onActivityCreated and compared by id with each fetched user to tell
     * which one is this device's user.
     */
    QBUser qbUserMe = null;

    /**
     * Lets other classes read the page counter shared by all instances.
     */
    public static int getPageNo() {
        return pageNo;
    }


    /**
     * Stores the helper's current user in DataHolder; the cast means the host activity must be a
     * HomeActivity.
     */
    private void setCurrentUser() {
        DataHolder.setLoggedUser(QuickBloxHelper.getInstance().getUser((HomeActivity) activity));
    }

    /**
     * Order matters here: the watcher created below must exist before onActivityCreated runs
     * prepareView, which attaches it to the message box. Without an active session neither the
     * chat nor the watcher is built, so send and attach clicks do nothing.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_conversation_message, container, false);
        homeActivity = (HomeActivity) mActivity;
        homeActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // Null when the caller opened the conversation from a dialog instead of a user id;
        // initChat then derives it.
        quickBloxFriendId = bundle.getString(mActivity.getResources().getString(R.string
                .user_id), null);
        qbDialog = (QBDialog) bundle.getSerializable(mActivity.getResources().getString(R.string
                .qb_dialog));

        // Dismissed by updateChatMsgList once the history arrives, or by the history or user
        // lookup error callback.
        progressBarListener.showProgressDialog();
        //Smack chat documentation related code
        if (mActivity.isSessionActive()) {
            initChat();
            initializeTextWatcher();
        }

        // Reset so the first history result is treated as page 0, whatever earlier instances left
        // in the shared counter.
        pageNo = 0;

        return mFragmentView;
    }

    /**
     * Read Chat Message
     */
    private void initChat() {
        //QuickBlox available QBDialog
        if (quickBloxFriendId == null) {
            // With no friend id in the bundle, the opponent is taken from the dialog passed in,
            // and is the friend id from then on. Otherwise the id string must parse as an int.
            opponentID = ChatService.getInstance().
                    getOpponentIDForPrivateDialog(qbDialog);
            quickBloxFriendId = String.valueOf(opponentID);
        } else {
            opponentID = Integer.parseInt(quickBloxFriendId);
        }
        // PrivateChatImpl is built on a background thread, so chat stays null until that thread
        // finishes, even after this method returns; typing and sending wait for it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getActivity() is evaluated when the thread runs, not when it was started.
                chat = new PrivateChatImpl((HomeActivity) getActivity(), opponentID);
            }
        };

        // Because chat is volatile, the UI and timer threads see the finished object as soon as
        // this thread assigns it.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Set TextWatcher on the message box so that we can handle typing status
     * i.e we notify the opponent that typing is in progress when user is typing
     * and tells the opponent that user has stopped typing
     */
    private void initializeTextWatcher() {
        messageTextWatcher = new TextWatcher() {
            // Snapshot of the box text at the latest edit, compared by the scheduled task to
            // decide whether the user has stopped.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Before the chat is built no typing status is sent and no timer is scheduled.
                if (chat == null) {
                    return;
                }
                //We will notify opponent that user is typing
                chat.sendStartTypingStatus();

                previousText = messageBox.getText().toString();
                //Also lets send opponent about user stopped typing
                //after DELAY ms of user inactivity
                //We will keep track of last message and will check it at
                // the DELAY ms in future
                // As the user types this timer will keep getting reset
                timer.cancel();
                // Example: an edit at 0 ms schedules a check at 500 ms; a second edit at 300 ms
                // cancels it and schedules a new one at 800 ms, so stop-typing goes out only 500
                // ms after the last edit.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //compare last message in these DELAY ms
                        if (previousText.equalsIgnoreCase(messageBox.getText().toString()))
                            chat.sendStopTypingStatus();
                    }
                }, DELAY);
            }
        };

    }


    /**
     * Notify user about the opponent typing status
     */
    public void setOpponentTypingStatus(final boolean isTyping) {
        // Posts the title change to the UI thread, so the method can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTyping) {
                    //Shown when opponent is typing
                    titleTv.setText(resources.getString(R.string.str_typing));
                } else {
                    //Continue showing users name when opponent has stopped typing
                    titleTv.setText(opponentUserName);
                }
            }
        });
    }

    /**
     * Releases the chat only if the builder thread has finished; any exception is logged and
     * swallowed so the view teardown in super still runs.
     */
    @Override
    public void onDestroyView() {
        //Smack Chat documentation
        try {
            if (chat != null) {
                chat.release();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("QuickBlox", "failed to release chat", e);
        }
        super.onDestroyView();
    }


    /**
     * Method to get messages between two users by dialog id
     *
     * @param qbDialog
     */
    private void getChatsFromDialog(QBDialog qbDialog) {
        // Fetches the history of the given dialog; the result arrives through the callback, and
        // the list update is posted to the UI thread.
        QuickBloxHelper.getInstance().retrieveChatsFromDialogInstance(qbDialog, new
                QBEntityCallback() {
                    @Override
                    public void onSuccess(Object response, Bundle bundle) {
                        // Unchecked cast; the helper's success result is taken to be an ArrayList
                        // of QBChatMessage.
                        final ArrayList<QBChatMessage> chatMessages = (ArrayList<QBChatMessage>) response;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateChatMsgList(chatMessages);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        //do nothing
                    }

                    @Override
                    public void onError(@NonNull List errors) {
                        com.garrelix.aashiqui.utils.Log.i("QuickBlox", errors.toString());
                        // A failed fetch only closes the progress dialog; the list keeps what it
                        // showed before.
                        progressBarListener.progressBarDismiss();
                    }
                });
    }

    /**
     * Shows new incoming messages in list
     *
     * @param qbChatMessage
     */
    public void addMessageInList(final QBChatMessage qbChatMessage){
        // Appends to the end of the adapter, makes the list visible and scrolls to the newest row;
        // both send paths use it to show the user's own message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.add(qbChatMessage);
                showMessagesList();
                messageAdapter.notifyDataSetChanged();
                scrollDown();
            }
        });
    }

    /**
     * Writes the bitmap as PNG (the quality argument is ignored for PNG) to a new file from
     * createBitmapFile. The path is returned whether or not the write succeeded; a failure is only
     * logged.
     */
    private String saveBitmapToFile(Bitmap bmp) {
        FileOutputStream out = null;
        String bitmapFile = homeActivity.createBitmapFile().getAbsolutePath();
        try {
            out = new FileOutputStream(bitmapFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return bitmapFile;
    }

    /**
     * Works in two stages: the IMAGE_OPTION result carries the option picked in
     * ImageOptionActivity and launches the camera, an image picker, the video recorder or a video
     * picker; the results of those launches come back here under their own request codes and start
     * an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == IMAGE_OPTION) {
            // The option text is matched case-insensitively against resource strings; an option
            // that matches none of them does nothing.
            String tabOptionBtn = data.getStringExtra(getResources().getString(R.string.choose_option));

            if (tabOptionBtn.equalsIgnoreCase(getResources().getString(R.string.camera))) {
                // The camera URI is kept in imgUri so the later CAMERA_CODE result knows which
                // file to upload.
                imgUri = homeActivity.getImageUri();
                homeActivity.openCamera(imgUri);
            } else if (tabOptionBtn.equalsIgnoreCase(getResources().getString(R.string.image))) {
                getActivity().startActivityForResult(
                        Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT)
                                .setType("image/*"), "Choose an image"), PICK_IMAGE);
            } else if (tabOptionBtn.equalsIgnoreCase(getResources().getString(R.string.video))) {
                recordVideo();
            } else if (tabOptionBtn.equalsIgnoreCase(getResources().getString(R.string.gallery))) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                getActivity().startActivityForResult(Intent.createChooser(intent, "Select Video"),
                        PICK_VIDEO);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Camera results are checked apart from the chain below and upload the file the camera
            // wrote to imgUri.
            if (requestCode == CAMERA_CODE) {
                uploadImage(imgUri.getPath());
            }
            if (requestCode == PICK_VIDEO && data != null) {
                Uri selectedVideoUri = data.getData();
                uploadVideo(getPath(selectedVideoUri));
            } else if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
                String mImagePath;
                if (data != null) {
                    // Below API level 19 the content URI is resolved with a DATA-column query;
                    // from 19 on the document id is looked up in MediaStore by getImagePath.
                    if (Build.VERSION.SDK_INT < 19) {
                        mImagePath = getPath(data.getData());
                    } else {
                        mImagePath = getImagePath(data.getData());
                    }
                    uploadImage(mImagePath);
                } else {
                    CustomToast.show(activity, getResources().getString(R.string.unable_to_load_gallery_image));
                }
            } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
                // The recorder wrote to fileUri, which recordVideo set before launching it.
                uploadVideo(fileUri.getPath());
            }
        }
    }

    /**
     * get the image path from uri
     *
     * @param uri:get this form activity result
     */

    public String getImagePath(@NonNull Uri uri) {
        String path = "";
        try {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = activity.getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        } catch (Exception e) {
            android.widget.Toast.makeText(activity, getResources().getString(R.string
                    .unable_to_load_gallery_image), android.widget.Toast.LENGTH_SHORT).show();
            Crashlytics.logException(e);
            path = "";
        }
        return path;
    }


    /**
     * Starts an image message: schedules the delayed progress dialog, sends the push notice at
     * once, and hands the file to createChatAttachmentMessage, which sends the chat message only
     * after the upload succeeds.
     */
    private void uploadImage(String path) {
        // getImagePath answers "" when the gallery image cannot be found; it has shown a toast.
        if (path != null && !path.isEmpty()) {
            // The progress dialog appears only after 1200 ms; an upload answered sooner removes it
            // before it is shown.
            mProgressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBarListener.showProgressDialog();
                }
            }, 1200);
            // A plain file path parses to a URI whose getPath gives back the same path, e.g.
            // "/sdcard/a.jpg".
            Uri selectedImage = Uri.parse(path);
            Bitmap bmp = BitmapFactory.decodeFile(selectedImage.getPath());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 40, bos);
            final QBChatMessage chatMessage = new QBChatMessage();

            /*
             * Get Message entered by the user.
             */
            final String messageText = messageBox.getText().toString().trim();
            File myFile = null;
            if (selectedImage != null) {
                myFile = new File(selectedImage.getPath());
            }
            // The push notice goes out before the upload finishes and carries the typed text,
            // which may be empty; quickBloxFriendId must parse as an int.
            QuickBloxHelper.getInstance().sendPushNotification(Integer.parseInt(quickBloxFriendId),
                    messageText, myUserName);
            createChatAttachmentMessage(myFile, chatMessage, "image");
            // The typed text is used only in the push notice; the chat message body is fixed by
            // createChatAttachmentMessage.
            messageBox.setText("");
        }
    }

    /**
     * Three outcomes: a null path or a file over the size limit only shows a toast; otherwise a
     * thumbnail is cut, the video is uploaded, then the thumbnail, and only after both succeed is
     * the message sent.
     */
    private void uploadVideo(final String path) {
        if (path == null) {
            Toast.makeText(activity, "Unable to share this video", Toast.LENGTH_SHORT).show();
        } else if (checkFileSize(path)) {
            Toast.makeText(activity, "Video size should be less then 10 MB", Toast.LENGTH_SHORT)
                    .show();
        } else {

            // Video uploads wait 2500 ms before showing the progress dialog, longer than the 1200
            // ms used for images.
            mProgressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBarListener.showProgressDialog();
                }
            }, 2500);

            final QBChatMessage chatMessage = new QBChatMessage();

            /*
             * Get Message entered by the user.
             */
            final String messageText = messageBox.getText().toString().trim();
            try {

                File file = new File(path);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(path);
                // getFrameAtTime takes microseconds, so 1000 picks a frame about 1 ms into the
                // video.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
                String thumbnailPath = saveBitmapToFile(bitmap);

                // Shared by both callbacks: the video attachment is added first and the thumbnail
                // second, so receivers see them in that order.
                final List<QBAttachment> attachmentList = new ArrayList<>();
                // The thumbnail upload starts only inside this success callback, so the two
                // uploads run one after the other.
                QBContent.uploadFileTask(file, true, null, new QBEntityCallbackImpl<QBFile>() {
                    @Override
                    public void onSuccess(QBFile qbFile, Bundle params) {
                        super.onSuccess(qbFile, params);

                        // Overwritten again by the thumbnail upload below, so after a video
                        // message blobId holds the thumbnail's id.
                        blobId = qbFile.getId();
                        String mPublicUrl = qbFile.getPublicUrl();

                        QBAttachment attachment = new QBAttachment("video");
                        attachment.setId(Integer.toString(blobId));
                        attachment.setUrl(mPublicUrl);
                        attachmentList.add(attachment);

                        QBContent.uploadFileTask(new File(thumbnailPath), true, null, new QBEntityCallback<QBFile>() {
                            @Override
                            public void onSuccess(QBFile qbFile, Bundle bundle) {

                                blobId = qbFile.getId();
                                String mPublicUrl = qbFile.getPublicUrl();
                                QBAttachment attachment1 = new QBAttachment("BITMAP");
                                // The body is fixed; the typed text reaches the opponent only
                                // through the push notice below.
                                chatMessage.setBody("Attachment Video");
                                attachment1.setId("" + blobId);
                                attachment1.setUrl(mPublicUrl);
                                attachmentList.add(attachment1);

                                //Send notification to receiver
                                QuickBloxHelper.getInstance().sendPushNotification(Integer.parseInt(quickBloxFriendId), messageText, myUserName);

                                chatMessage.setAttachments(attachmentList);
                                // Asks the QuickBlox server to keep the message in the dialog
                                // history, so it appears in later history fetches.
                                chatMessage.setProperty("save_to_history", "1");
                                // Seconds since the epoch: milliseconds divided by 1000 with the
                                // remainder dropped, e.g. 5,250 ms becomes 5.
                                chatMessage.setDateSent(new Date().getTime() / 1000);
                                chatMessage.setSenderId(QuickBloxHelper.getInstance().getUser(homeActivity).getId());
                                sendAttachmentChatMessage(chatMessage);
                                // addMessageInList also shows the list, so this only matters for
                                // the moment before that posted runnable runs.
                                if (messageAdapter.getCount() == 0) {
                                    showMessagesList();
                                }
                                //hide progress dialog
                                mProgressHandler.removeCallbacksAndMessages(null);
                                progressBarListener.progressBarDismiss();
                                //clear the text from editText
                                messageBox.setText("");
                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(List<String> strings) {
                                // The video is already on the server at this point; only the
                                // thumbnail failed, and no message is sent.
                                mProgressHandler.removeCallbacksAndMessages(null);
                                progressBarListener.progressBarDismiss();
                                CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                            }
                        });


                    }

                    @Override
                    public void onError(List<String> errors) {
                        super.onError(errors);
                        mProgressHandler.removeCallbacksAndMessages(null);
                        progressBarListener.progressBarDismiss();
                        CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
                mProgressHandler.removeCallbacksAndMessages(null);
                CustomToast.show(mActivity, resources.getString(R.string.invalid_video));
            }
        }
    }

    /**
     * Integer division truncates at each step. 11,010,048 bytes gives 10,752 KB and then 10 MB,
     * which is allowed; 11,534,336 bytes gives 11 MB, which is rejected. A missing file has length
     * 0 and passes.
     */
    private boolean checkFileSize(String file) {
        boolean isTooLarge;
        long fileSizeInBytes = new File(file).length();

        long fileSizeInKB = fileSizeInBytes / 1024;

        long fileSizeInMB = fileSizeInKB / 1024;
        if (fileSizeInMB > 10) {
            isTooLarge = true;
        } else {
            isTooLarge = false;
        }
        return isTooLarge;
    }

    /**
     * Reached only from the two buttons of the call dialog, so callDialog already exists when the
     * callbacks dismiss it.
     */
    private void initiateQBCall(boolean isVideoCall) {
        qbConferenceType = null;
        progressBarListener.showProgressDialog();
        if (isVideoCall) {
            qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
        } else {
            qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        }

        // Stays null when reading the token throws, which sends the code down the session-creation
        // path.
        String token = null;
        try {
            token = BaseService.getBaseService().getToken();
        } catch (BaseServiceException e) {
            e.printStackTrace();
        }

        // Without a token, a user session is created first, and the opponent is fetched only after
        // it succeeds. With a token, the opponent is fetched at once. Both paths then close the
        // call dialog, open the call screen and push a call notice; a failure closes the progress
        // dialog and says so.
        if (token == null) {

            com.garrelix.aashiqui.utils.Log.i("sss", "tttt");
            // Implementation of session for already created user
            QuickBloxHelper.getInstance().createQuickBloxUserSession(QuickBloxHelper.getInstance().getUser(homeActivity).getLogin(), new QBEntityCallback() {
                @Override
                public void onSuccess(Object response, Bundle bundle) {
                }

                @Override
                public void onSuccess() {
                    QBUsers.getUser(opponentID, new QBEntityCallbackImpl<QBUser>() {
                        @Override
                        public void onSuccess(QBUser user, Bundle args) {
                            ArrayList<QBUser> alstUsers = new ArrayList<>();
                            alstUsers.add(user);
                            callDialog.dismiss();
                            homeActivity.addConversationFragmentStartCall(alstUsers, qbConferenceType, null);
                            //Send notification to receiver
                            QuickBloxHelper.getInstance().sendPushNotification(opponentID, (new SharedPreferenceUtil(mActivity, null).getString("userName", "")) + " is Calling you ", user.getFullName());
                            progressBarListener.progressBarDismiss();
                        }

                        @Override
                        public void onError(List<String> errors) {
                            com.garrelix.aashiqui.utils.Log.i("Call start error", errors.toString());
                            progressBarListener.progressBarDismiss();
                            CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                        }
                    });
                }

                @Override
                public void onError(List errors) {
                    com.garrelix.aashiqui.utils.Log.i("createQuickBloxUserSession error", errors.toString());
                    progressBarListener.progressBarDismiss();
                    CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                }
            });
        } else {
            // Same steps as the session path above, without creating a session first.
            QBUsers.getUser(opponentID, new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser user, Bundle args) {
                    ArrayList<QBUser> alstUsers = new ArrayList<>();
                    alstUsers.add(user);
                    callDialog.dismiss();
                    homeActivity.addConversationFragmentStartCall(alstUsers, qbConferenceType, null);
                    QuickBloxHelper.getInstance().sendPushNotification(opponentID, (new SharedPreferenceUtil(mActivity, null).getString("userName", "")) + " is Calling you ", user.getFullName());
                    progressBarListener.progressBarDismiss();
                }

                @Override
                public void onError(List<String> errors) {
                    com.garrelix.aashiqui.utils.Log.i("Call start error", errors.toString());
                    progressBarListener.progressBarDismiss();
                    CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                }
            });
        }
    }

    /**
     * The list's parent and the empty label are always toggled in opposite states, so exactly one
     * of them is visible.
     */
    private void showMessagesList() {
        ((View) mMessageListView.getParent()).setVisibility(View.VISIBLE);
        tvNoMessages.setVisibility(View.GONE);
    }

    private void hideMessagesList() {
        ((View) mMessageListView.getParent()).setVisibility(View.GONE);
        tvNoMessages.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the DATA column of the first row; the cursor comes from managedQuery, so the activity
     * owns it and it is not closed here. Answers null when the query gives no cursor.
     */
    @Nullable
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = homeActivity.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * The attachment type is given by the caller, but the body is always "Attachment Image". The
     * message is sent only from the upload success callback; an error closes the progress dialog
     * and says the upload failed.
     */
    private void createChatAttachmentMessage(File myFile, @NonNull final QBChatMessage chatMessage, final
    String attachmentType) {
        // The progress callback only logs each upload percentage.
        QBContent.uploadFileTask(myFile, true, null,
                new QBEntityCallbackImpl<QBFile>() {
                    @Override
                    public void onSuccess(@NonNull QBFile qbFile, Bundle params) {
                        String mPublicUrl = qbFile.getPublicUrl();
                        blobId = qbFile.getId();
                        QBAttachment attachment = new QBAttachment(attachmentType);
                        attachment.setId("" + blobId);
                        attachment.setUrl(mPublicUrl);
                        final List<QBAttachment> attachmentList = new ArrayList<>();
                        attachmentList.add(attachment);
                        chatMessage.setAttachments(attachmentList);
                        chatMessage.setBody("Attachment Image");
                        // Keeps the message in the dialog history on the server, so it returns in
                        // later history fetches.
                        chatMessage.setProperty("save_to_history", "1");
                        chatMessage.setDateSent(new Date().getTime() / 1000);
                        chatMessage.setSenderId(QuickBloxHelper.getInstance().getUser(homeActivity).getId());
                        sendAttachmentChatMessage(chatMessage);
                        if (messageAdapter.getCount() == 0) {
                            showMessagesList();
                        }
                        // Cancels the delayed dialog if it is still pending; the dismiss covers
                        // one already shown.
                        mProgressHandler.removeCallbacksAndMessages(null);
                        progressBarListener.progressBarDismiss();
                    }

                    @Override
                    public void onError(@NonNull List<String> errors) {
                        Crashlytics.log(errors.toString());
                        mProgressHandler.removeCallbacksAndMessages(null);
                        progressBarListener.progressBarDismiss();
                        CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                    }
                }, new QBProgressCallback() {
                    @Override
                    public void onProgressUpdate(int i) {
                        com.garrelix.aashiqui.utils.Log.i("Progress", i + "");
                    }
                });
    }

    /**
     * Stores the activity before any other lifecycle call uses it, then records the logged user in
     * DataHolder.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
        setCurrentUser();
    }

    /**
     * The dialog is built once and reused; the button listeners are set on every call. Showing or
     * hiding happens only when the state differs, so repeated calls are harmless.
     */
    private void callDialog(boolean visible) {
        if (callDialog == null) {
            callDialog = new Dialog(getActivity());
            callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            callDialog.setContentView(R.layout.layout_call_option);
        }
        callDialog.findViewById(R.id.iv_audio_call).setOnClickListener(this);
        callDialog.findViewById(R.id.iv_video_call).setOnClickListener(this);
        if (visible && !callDialog.isShowing()) {
            callDialog.show();
        } else if (!visible && callDialog.isShowing()) {
            callDialog.dismiss();
        }
    }

    /**
     * prepareView must run first, because the user lookup callbacks write to titleTv and
     * messageAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareView();

        final ArrayList<Integer> alstQuickBloxIds = new ArrayList<>();
        // The user's own id comes from the "quickBloxId" preference and must parse as an int; the
        // friend id is added second.
        alstQuickBloxIds.add(Integer.parseInt(homeActivity.sharePreferenceManager.getString("quickBloxId", "")));
        alstQuickBloxIds.add(new Integer(quickBloxFriendId));

        qbUserMe = QuickBloxHelper.getInstance().getUser((BaseActivity) getActivity());

        /*
         * Retrieve User from QuickBlox.
         */
        QuickBloxHelper.getInstance().retrieveUsersByIds(alstQuickBloxIds, qbUserMe, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {
                ArrayList<QBUser> alstQbUsers = (ArrayList<QBUser>) o;
                final ArrayList<ChatUserModel> alstChatUsers = new ArrayList<>();

                // Each user is added to alstChatUsers either at once or inside its picture
                // callback, and the size check means the users are handed to the adapter and the
                // history is fetched only after the last one is added. Example with two users
                // where only one has a picture: the other is added first (1 of 2), and the picture
                // callback adds the second (2 of 2) and starts the history fetch.
                for (final QBUser qbUser : alstQbUsers) {
                    final ChatUserModel chatUserModel = new ChatUserModel();
                    chatUserModel.userName = qbUser.getLogin();
                    chatUserModel.userId = "" + qbUser.getId();

                    // Ids are compared as trimmed strings, ignoring case.
                    if (String.valueOf(qbUserMe.getId()).trim().equalsIgnoreCase(String.valueOf(qbUser.getId()).trim())) {
                        chatUserModel.isMe = true;
                        myUserName = qbUser.getLogin();
                    } else {
                        opponentUserName = qbUser.getLogin();
                        // The title shows the opponent's login until typing status replaces it.
                        titleTv.setText(opponentUserName);
                    }
                    if (qbUser.getFileId() != null) {
                        QBContent.getFile(qbUser.getFileId(), new QBCallbackImpl() {
                            @Override
                            public void onComplete(@NonNull Result result) {

                                if (result.isSuccess()) {
                                    QBFileResult qbFileResult = (QBFileResult) result;
                                    QBFile qbFile = qbFileResult.getFile();
                                    chatUserModel.picUrl = qbFile.getPublicUrl();
                                } else {
                                    com.garrelix.aashiqui.utils.Log.i("QuickBlox", resources.getString(R.string
                                            .get_file_success));
                                }
                                // A user whose picture lookup failed is added without a picture.
                                alstChatUsers.add(chatUserModel);
                                if (alstChatUsers.size() == alstQbUsers.size()) {
                                    messageAdapter.setQBUsersInChat(alstChatUsers);
                                    getChatsFromDialog(qbDialog);
                                }
                            }
                        });
                    } else {
                        alstChatUsers.add(chatUserModel);
                        if (alstChatUsers.size() == alstQbUsers.size()) {
                            messageAdapter.setQBUsersInChat(alstChatUsers);
                            getChatsFromDialog(qbDialog);
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                com.garrelix.aashiqui.utils.Log.i("QuickBlox", resources.getString(R.string.get_file_success));
            }

            @Override
            public void onError(List list) {
                // A failed user lookup closes the progress dialog, and no history is fetched.
                com.garrelix.aashiqui.utils.Log.i("QuickBlox", resources.getString(R.string.get_file_success));
                progressBarListener.progressBarDismiss();
            }
        });
    }

    /**
     * Registered only while the fragment is resumed, so broadcasts for the HomeActivity action
     * reach the receiver only in that window.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrelix.aashiqui.HomeActivity");
        receiver = new MessageReceiver(homeActivity);
        mActivity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(receiver);
    }

    /**
     * Initialize all views
     */
    private void prepareView() {
        mFragmentView.findViewById(R.id.fragment_message_conversation_send_tv).setOnClickListener(this);
        messageAdapter = new MessageAdapter(mActivity, this);
        prepareToolBar("", mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        ImageView ivToolbarCall = ((ImageView) mToolbar.findViewById(R.id.toolbar_iv_call));
        ivToolbarCall.setVisibility(View.VISIBLE);
        ivToolbarCall.setOnClickListener(this);
        messageBox = (EditText) mFragmentView.findViewById(R.id.fragment_conversation_message_box_et);
        // Without an active session no watcher was made, and none is attached.
        if (messageTextWatcher != null) {
            messageBox.addTextChangedListener(messageTextWatcher);
        }
        tvNoMessages = (TextView) mFragmentView.findViewById(R.id.fragment_conversation_message_no_result_found_tv);
        ivAttach = (ImageView) mFragmentView.findViewById(R.id.fragment_message_conversation_iv_attach);
        ivAttach.setOnClickListener(this);

        mMessageListView = (ListView) mFragmentView.findViewById(R.id.lv_messages);

        setTopRefreshViewConversation(mMessageListView);
        mSwipeRefreshLayoutTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped and pageNo stays as it was, so the next refresh
                // asks for the same page.
                if (homeActivity.isInternetWorking()) {
                    pageNo++;
                    getChatsFromDialog(qbDialog);
                } else {
                    if (mSwipeRefreshLayoutTop != null) {
                        mSwipeRefreshLayoutTop.setRefreshing(false);
                    }
                }
            }
        });

        mMessageListView.setAdapter(messageAdapter);

        initializeUpdateLoadMore();
    }

    /**
     * Selects the last row; with n messages that is index n - 1.
     */
    private void scrollDown() {
        mMessageListView.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Send a message to opponent via smack chat
     *
     * @param text
     */
    private void sendChatMessage(String text) {
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(text);
        chatMessage.setSenderId(QuickBloxHelper.getInstance().getUser(mActivity).getId());
        chatMessage.setProperty("save_to_history", "1");
        chatMessage.setDateSent(new Date().getTime() / 1000);
        try {
            //Xmmp use Smack methods
            chat.sendMessage(chatMessage);
            messageBox.setText("");
            addMessageInList(chatMessage);
        } catch (XMPPException e) {
            Crashlytics.logException(e);
            Log.e("QuickBlox", "failed to send a message", e);
        } catch (SmackException sme) {
            Crashlytics.logException(sme);
            Log.e("QuickBlox", "failed to send a message", sme);
        }
    }

    /**
     * Send a chat message to opponent via smack chat after successfully uploading the attachment
     *
     * @param chatMessage
     */
    private void sendAttachmentChatMessage(@NonNull QBChatMessage chatMessage) {
        try {
            chat.sendMessage(chatMessage);

        } catch (XMPPException e) {
            Crashlytics.logException(e);
            Log.e("QuickBlox", "failed to send a message", e);
        } catch (SmackException sme) {
            Crashlytics.logException(sme);
            Log.e("QuickBlox", "failed to send a message", sme);
        }
        messageBox.setText("");
        addMessageInList(chatMessage);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_message_conversation_iv_attach:
                // Nothing is attached or sent until the chat is built.
                if (chat == null) {
                    break;
                }
                Intent optionActivity = new Intent(mActivity, ImageOptionActivity.class);
                optionActivity.putExtra("attachFile", true);
                optionActivity.putExtra("renametext", true);
                getActivity().startActivityForResult(optionActivity, IMAGE_OPTION);
                mActivity.overridePendingTransition(R.anim.slide_up_slow, 0);
                break;
            case R.id.fragment_message_conversation_send_tv:
                // Nothing is sent until the chat is built.
                if (chat == null) {
                    break;
                }
                // The text is trimmed, so spaces only count as blank and show the blank-message
                // toast.
                if (!messageBox.getText().toString().trim().isEmpty()) {
                    String messageText = messageBox.getText().toString().trim();
                    sendChatMessage(messageText);
                    // Sent after the chat message; the notice body is the stored "userName"
                    // preference, a colon and the text, e.g. "A" and "hi" give "A:hi".
                    QuickBloxHelper.getInstance().sendPushNotification(Integer.parseInt(quickBloxFriendId), new SharedPreferenceUtil(mActivity, null).getString("userName", "") + ":" + messageText, myUserName);
                    // At this point the adapter may not hold the new message yet, because
                    // addMessageInList posts its update.
                    if (messageAdapter.getCount() == 0) {
                        showMessagesList();
                    }
                } else {
                    CustomToast.show(getActivity(), resources.getString(R.string.blank_message));
                }
                break;

            case R.id.iv_audio_call:
                initiateQBCall(false);
                break;

            case R.id.iv_video_call:
                initiateQBCall(true);
                break;

            // Does the same as onBackPressed and then pops this fragment.
            case R.id.toolbar_back_iv:
                homeActivity.showTabBar();
                homeActivity.hideKeyBoard(mActivity);
                fragmentPushPopListener.popFragmentInFragment();
                break;

            case R.id.toolbar_iv_call:
                callDialog(true);
                break;

            default:
                break;
        }
    }


    /**
     * Restores the tab bar and hides the keyboard, then leaves the answer to the base class.
     */
    @Override
    public boolean onBackPressed() {
        homeActivity.showTabBar();
        homeActivity.hideKeyBoard(mActivity);
        return super.onBackPressed();
    }


    /**
     * Four cases: page 0 and empty shows the no-message label; page 0 with messages replaces the
     * list and scrolls to the bottom; a later page merges non-empty results as older messages and
     * ignores empty ones. Every case stops the refresh spinner and closes the progress dialog
     * shown in onCreateView.
     */
    private void updateChatMsgList(@NonNull ArrayList<QBChatMessage> chatMessages) {
        if (chatMessages != null && chatMessages.isEmpty() && pageNo == 0) {
            ((View) mMessageListView.getParent()).setVisibility(View.GONE);
            tvNoMessages.setVisibility(View.VISIBLE);
            tvNoMessages.setText(mActivity.getResources().getString(R.string.no_message_found));
        } else {
            if (pageNo > 0) {
                if (chatMessages != null && !chatMessages.isEmpty()) {
                    messageAdapter.updateMessageMoreList(chatMessages);
                }
            } else {
                ((View) mMessageListView.getParent()).setVisibility(View.VISIBLE);
                tvNoMessages.setVisibility(View.GONE);
                if (chatMessages != null) {
                    messageAdapter.updateMessageList(chatMessages);
                    scrollDown();
                }
            }
            // Every case except the empty first page leaves the list visible, even a later page
            // that brought nothing.
            tvNoMessages.setVisibility(View.GONE);
            ((View) mMessageListView.getParent()).setVisibility(View.VISIBLE);
        }
        if (mSwipeRefreshLayoutTop != null) {
            mSwipeRefreshLayoutTop.setRefreshing(false);
        }
        progressBarListener.progressBarDismiss();
    }

    /**
     * method to update the list according to pagination
     *
     * @param homeActivity
     */
    public void updateList(@NonNull HomeActivity homeActivity) {
        AppController.getInstance(homeActivity).getConversationMsg(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(),
                quickBloxFriendId, 1);
    }


    /**
     * Method to delete messages
     *
     * @param messageId
     */
    @Override
    public void deleteMessage(@NonNull final String messageId) {
        // Nothing happens when offline. The row is removed from the adapter only after the server
        // confirms the delete, and the empty state is shown once the last message is gone; a
        // refused delete keeps the row and says so.
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            Set<String> messages = new HashSet<>();
            messages.add(messageId);
            QuickBloxHelper.getInstance().deleteChatMessages(messages,
                    new QBEntityCallback() {
                        @Override
                        public void onSuccess(Object o, Bundle bundle) {
                            /*NO OPERATION*/
                        }

                        @Override
                        public void onSuccess() {
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.deleteMessage(messageId);
                                    if (messageAdapter.getCount() == 0) {
                                        hideMessagesList();
                                    }
                                    progressBarListener.progressBarDismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(List list) {
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarListener.progressBarDismiss();
                                    CustomToast.show(mActivity, resources.getString(R.string.server_issue_try_again));
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Asks the adapter to refresh its own list.
     */
    public void updateMessageList() {
        messageAdapter.updateList();
    }

    /**
     * fileUri is set before the recorder opens so the capture result can find the file. An
     * EXTRA_VIDEO_QUALITY of 1 requests high quality.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        getActivity().startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Answers null when the folder cannot be created or the type is neither image nor video. Names
     * carry a timestamp to the second, like VID_yyyyMMdd_HHmmss.mp4, so two files made in the same
     * second of the same type get the same name.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

}
