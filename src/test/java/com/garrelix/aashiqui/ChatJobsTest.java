/*
 * Drives the app's chat screens from Robolectric tests in which the app's user and a paired friend
 * talk through QuickBlox. friends() sets up both users and logs the friend in on a chat endpoint
 * of its own. The test then plays the friend's side through chatWithMe and fromFriend, and opens
 * the app as the first user through startHome and the navigation helpers. What the friend's
 * endpoint receives is collected in friendGot and friendSaw, and the tests assert on those lists
 * as well as on the app's views and toasts. friends() must run before startHome, openConversation
 * or chatWithMe, because they read the users, ids and endpoint it sets.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrelix.aashiqui.fragments.MessageConversationFragment;
import com.garrelix.aashiqui.fragments.MessageFragment;
import com.garrelix.aashiqui.fragments.NewChatFragment;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J40-J44: chat between the app's user and a paired friend. The friend is a second user of
 * the QuickBlox stand-in, logged in on its own chat endpoint.
 */
public class ChatJobsTest extends AppTestBase {

    /**
     * Backend JSON of the app's user from signUpUser; friends() later adds its quickBloxId, and
     * this object is what openHome receives.
     */
    private JSONObject me;
    private JSONObject friend;
    /**
     * QuickBlox user ids of the two sides, read from withQuickBlox; chatWithMe addresses myQb, and
     * the conversation tests create dialogs with friendQb.
     */
    private int myQb;
    private int friendQb;
    /**
     * The friend's chat endpoint, separate from QBChatService.getInstance(), which the app itself
     * uses; set in friends().
     */
    private QBChatService friendChat;
    /**
     * Messages the friend's endpoint received from the app, appended by the listener registered in
     * friends(); copy-on-write so the listener and the polling test can share the list.
     */
    private final List<QBChatMessage> friendGot = new CopyOnWriteArrayList<>();
    /**
     * Typing events seen by the friend, recorded as the strings "typing" and "stopped".
     */
    private final List<String> friendSaw = new CopyOnWriteArrayList<>();
    /**
     * Home activity from startHome; shown(home) gives the fragment currently on screen.
     */
    private HomeActivity home;

    /**
     * Two saved messages from a friend with a 37-pixel-wide picture should give one recent-chat
     * row with that picture, the later text, its date and an unread count of 2.
     */
    @Test
    public void recentChatsShowFriendPictureLastMessageTimeAndUnreadCount() throws Exception {
        friends(true);
        // The two send times are 43200 seconds apart, so "see you" is the later message and the
        // one the row must show.
        fromFriend("first", 1425340800L);
        fromFriend("see you", 1425384000L);
        startHome();
        ListView list = openMessages().getView().findViewById(R.id.lv_comments_feed);
        // The wait also checks the picture width, because the picture can load after the row has
        // appeared; 37 matches the PNG that friends(true) uploads.
        waitUntil(() -> list.getAdapter().getCount() == 1 && pictureWidth(list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_friend_adapter_profile_pic_iv)) == 37);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(friend.getString("userName"), text(row, R.id.item_chat_list_sender_name_tv));
        assertEquals("see you", text(row, R.id.item_chat_list_message_tv));
        assertEquals("03 Mar 2015", text(row, R.id.item_chat_list_time_tv));
        assertEquals("2", text(row, R.id.item_unread_message_count_tv));
    }

    /**
     * Without fromFriend calls no dialog exists, so the list is expected to be hidden and the
     * empty text shown.
     */
    @Test
    public void withoutChatsTheListSaysNoMessagesFound() throws Exception {
        friends(false);
        startHome();
        View view = openMessages().getView();
        TextView empty = view.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No messages found", empty.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.lv_comments_feed).getVisibility());
    }

    @Test
    public void newChatWithAFriendOpensAnEmptyConversation() throws Exception {
        friends(false);
        startHome();
        // The add-chat icon in the messages toolbar opens NewChatFragment with the paired friends.
        openMessages().getView().findViewById(R.id.toolbar_iv_addchat).performClick();
        // friendRows answers 0 while the new fragment's view or adapter is not ready, so the wait
        // stays valid during the switch.
        waitUntil(() -> shown(home) instanceof NewChatFragment && friendRows() > 0);
        ListView friends = shown(home).getView().findViewById(R.id.fragment_friend_paired_friend_lv);
        View row = friends.getAdapter().getView(0, null, friends);
        // The friend list shows nickName, while the conversation opened below is titled with
        // userName.
        assertEquals(friend.getString("nickName"), text(row, R.id.item_friend_adapter_friend_name_tv));
        row.findViewById(R.id.item_friend_adapter_friend_name_tv).performClick();
        waitUntil(() -> shown(home) instanceof MessageConversationFragment
                && friend.optString("userName").equals(text(shown(home).getView(), R.id.toolbar_title)));
        TextView none = shown(home).getView().findViewById(R.id.fragment_conversation_message_no_result_found_tv);
        // A new dialog has no history, so the no-result text must become visible.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
    }

    /**
     * Text goes out from the app to the friend, and back from the friend into the open list.
     */
    @Test
    public void textGoesBothWaysInTheOpenConversation() throws Exception {
        ListView list = conversationAfter("hi there");
        EditText box = shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et);
        // The surrounding spaces check that the body is trimmed before sending, since the friend
        // must get exactly "hello back".
        box.setText("  hello back ");
        shown(home).getView().findViewById(R.id.fragment_message_conversation_send_tv).performClick();
        // Both ends must show the message: the friend got one, and the local list went from 1 to 2
        // rows.
        waitUntil(() -> friendGot.size() == 1 && list.getAdapter().getCount() == 2);
        assertEquals("hello back", friendGot.get(0).getBody());
        assertEquals("", box.getText().toString());
        // A send time of 0 means now, so this message is the newest and lands at index 2.
        fromFriend("how are you", 0);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("how are you", text(list.getAdapter().getView(2, null, list),
                R.id.item_message_adapter_message_tv_comments_feed));
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        ListView list = conversationAfter("hi there");
        ((EditText) shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et)).setText("   ");
        shown(home).getView().findViewById(R.id.fragment_message_conversation_send_tv).performClick();
        waitUntil(() -> "Please type a message".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(friendGot.isEmpty());
    }

    /**
     * Typing notifications go both ways: the friend sees typing start and stop, and the app's
     * toolbar title changes to "typing…" and back.
     */
    @Test
    public void typingStatusReachesBothSides() throws Exception {
        conversationAfter("hi there");
        ((EditText) shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et)).setText("h");
        waitUntil(() -> friendSaw.contains("typing") && friendSaw.contains("stopped"));
        TextView title = shown(home).getView().findViewById(R.id.toolbar_title);
        // Now the friend types; the conversation's toolbar title switches to "typing…" and returns
        // to the friend's userName after the stop notification.
        chatWithMe().sendIsTypingNotification();
        waitUntil(() -> "typing…".equals(title.getText().toString()));
        chatWithMe().sendStopTypingNotification();
        waitUntil(() -> friend.optString("userName").equals(title.getText().toString()));
    }

    /**
     * Twelve history messages load ten at a time, and a refresh prepends the two older ones.
     */
    @Test
    public void pullToRefreshLoadsOlderMessages() throws Exception {
        friends(false);
        for (int i = 1; i <= 12; i++) {
            // Send times one second apart make m1 the oldest and m12 the newest.
            fromFriend("m" + i, 1425340800L + i);
        }
        ListView list = openConversation();
        // The first page holds the newest 10, m3 to m12, so m3 is at the top.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("m3", text(list.getAdapter().getView(0, null, list), R.id.item_message_adapter_message_tv_comments_feed));
        // The end of the pull gesture: the layout hands the refresh to its listener.
        SwipeRefreshLayout pull = shown(home).getView().findViewById(R.id.fragment_message_pull_to_refresh_srl);
        // mListener is the private field in which SwipeRefreshLayout keeps the listener set on it;
        // reading it reaches the fragment's refresh handler without a touch sequence.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // After the refresh m1 and m2 are added before the rest: 12 rows, with m1 at index 0 and
        // m12 at index 11.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("m1", text(list.getAdapter().getView(0, null, list), R.id.item_message_adapter_message_tv_comments_feed));
        assertEquals("m12", text(list.getAdapter().getView(11, null, list), R.id.item_message_adapter_message_tv_comments_feed));
    }

    /**
     * A camera photo is uploaded, reaches the friend as an "image" attachment, and opens full
     * screen when tapped.
     */
    @Test
    public void imageIsSentAndOpensFullScreen() throws Exception {
        ListView list = conversationAfter("hi there");
        Intent camera = chooseAttachment(R.id.activity_pick_image_option_camera_btn);
        // The camera intent's EXTRA_OUTPUT names the file the app expects the photo in; the test
        // writes a 29 by 19 JPEG there in place of a camera.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(29, 19, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data intent, so the app has to read the file it named itself.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> friendGot.size() == 1 && list.getAdapter().getCount() == 2);
        // The upload answered before the progress dialog's delay: no dialog comes up afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        QBAttachment sent = friendGot.get(0).getAttachments().iterator().next();
        assertEquals("image", sent.getType());
        // The attachment URL is a file URI whose bytes equal the photo, which proves the upload
        // kept the content.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Uri.parse(sent.getUrl()).getPath()).toPath()));

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_message_adapter_image_attachment).performClick();
        // Tapping the image in row 1 must start FullScreenImageViewActivity with the attachment
        // URL under "qbImageUrl".
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(FullScreenImageViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(sent.getUrl(), full.getStringExtra("qbImageUrl"));
        FullScreenImageViewActivity viewer = start(FullScreenImageViewActivity.class, full);
        // A width of 29 shows that the viewer displays the uploaded photo; pictureWidth walks down
        // from the content root to the first image view.
        waitUntil(() -> pictureWidth(viewer.findViewById(android.R.id.content)) == 29);
    }

    /**
     * A small captured video goes out with a thumbnail, and tapping its play icon plays it full
     * screen.
     */
    @Test
    public void videoIsSentAndPlaysFullScreen() throws Exception {
        ListView list = conversationAfter("hi there");
        Intent capture = chooseAttachment(R.id.activity_pick_image_option_video_btn);
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // 64 KiB of zero bytes stays well under the app's 10 MB limit.
        Files.write(new File(path).toPath(), new byte[64 * 1024]);
        // Registers a 16 by 9 frame for this path so that the app can extract a thumbnail, which
        // becomes the "BITMAP" attachment.
        ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> friendGot.size() == 1 && list.getAdapter().getCount() == 2);
        // Lets delayed main-looper work run for 3 seconds, so a late progress dialog would be
        // caught by the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The attachments are expected in the order video, then thumbnail.
        List<QBAttachment> sent = new ArrayList<>(friendGot.get(0).getAttachments());
        assertEquals("video", sent.get(0).getType());
        assertEquals("BITMAP", sent.get(1).getType());
        // The uploaded file keeps its size of 65536 bytes.
        assertEquals(64 * 1024, new File(Uri.parse(sent.get(0).getUrl()).getPath()).length());

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_message_adapter_iv_play).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(FullScreenVideoViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(sent.get(0).getUrl(), full.getStringExtra("qbVideoUrl"));
        FullScreenVideoViewActivity player = start(FullScreenVideoViewActivity.class, full);
        // The VideoView is found as the first child of the first child under the content root, so
        // this depends on the player's layout.
        VideoView video = (VideoView) ((android.view.ViewGroup) ((android.view.ViewGroup) player
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(sent.get(0).getUrl(), shadowOf(video).getVideoURIString());
    }

    /**
     * A video above the size limit is refused before anything is sent.
     */
    @Test
    public void videoOverTenMegabytesIsRefused() throws Exception {
        ListView list = conversationAfter("hi there");
        Intent capture = chooseAttachment(R.id.activity_pick_image_option_video_btn);
        try (RandomAccessFile big = new RandomAccessFile(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), "rw")) {
            // setLength makes the file 11 MiB, 11534336 bytes, which is above 10 MiB (10485760)
            // without writing any content.
            big.setLength(11L * 1024 * 1024);
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        // The expected text is the app's toast, quoted exactly as the app shows it.
        waitUntil(() -> "Video size should be less then 10 MB".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(friendGot.isEmpty());
    }

    /**
     * The sender's own message is deleted after confirming in the popup, both from the list and
     * from the server history.
     */
    @Test
    public void ownMessageIsDeletedAfterConfirming() throws Exception {
        ListView list = conversationAfter("hi there");
        EditText box = shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et);
        box.setText("oops");
        shown(home).getView().findViewById(R.id.fragment_message_conversation_send_tv).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The id is kept so the server history can be checked for it afterwards.
        String id = ((QBChatMessage) list.getAdapter().getItem(1)).getId();
        list.getAdapter().getView(1, null, list).performLongClick();
        // The long press opens a popup window; its yes button confirms the delete.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_delete_message_yes_btn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("hi there", ((QBChatMessage) list.getAdapter().getItem(0)).getBody());
        List<String> kept = new ArrayList<>();
        // Reads the history straight from the service using the dialog that the fragment holds in
        // its arguments under the qb_dialog key.
        QBChatService.getDialogMessages((QBDialog) shown(home).getArguments().getSerializable(home.getString(R.string.qb_dialog)),
                null, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                        for (QBChatMessage message : messages) {
                            kept.add(message.getId());
                        }
                        // "answered" marks that the callback ran; 2 entries therefore means one
                        // remaining message id plus the marker.
                        kept.add("answered");
                    }
                });
        waitUntil(() -> kept.contains("answered"));
        assertEquals(2, kept.size());
        assertFalse(kept.contains(id));
    }


    /**
     * A gallery URI that cannot be resolved produces a toast and sends nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageThatCannotBeFoundIsNotSent() throws Exception {
        ListView list = conversationAfter("hi there");
        Intent chooser = chooseAttachment(R.id.activity_pick_video_option_gallery_btn);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        waitUntil(() -> "Unable to load the gallery image".equals(ShadowToast.getTextOfLatestToast()));
        // Idles 2 seconds so that any delayed sending or dialog work has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(friendGot.isEmpty());
    }

    /**
     * Sending before the conversation's chat exists keeps the typed text, and it is sent once the
     * chat is ready.
     */
    @Test
    public void typingAndSendingBeforeTheChatIsBuiltWaitForIt() throws Exception {
        friends(false);
        fromFriend("hi there", 0);
        startHome();
        ListView chats = openMessages().getView().findViewById(R.id.lv_comments_feed);
        waitUntil(() -> chats.getAdapter().getCount() == 1);
        View send;
        EditText box;
        // The conversation builds its chat on a thread of its own; while the chat manager is held
        // here, that thread has not finished.
        synchronized (QBChatService.getInstance().getPrivateChatManager()) {
            chats.getAdapter().getView(0, null, chats).performClick();
            waitUntil(() -> shown(home) instanceof MessageConversationFragment && shown(home).getView() != null);
            ListView list = shown(home).getView().findViewById(R.id.lv_messages);
            waitUntil(() -> list.getAdapter().getCount() == 1);
            box = shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et);
            send = shown(home).getView().findViewById(R.id.fragment_message_conversation_send_tv);
            box.setText("hello");
            // The send happens while the chat manager is still locked by this test, so the chat is
            // not ready yet.
            send.performClick();
            idle();
            // The box still holds "hello", so the app did not treat the message as sent.
            assertEquals("hello", box.getText().toString());
        }
        // After the lock is released, send is clicked on each poll until the friend receives the
        // message. Later clicks find the box cleared and go through the blank-message path, so
        // only one copy goes out.
        waitUntil(() -> {
            send.performClick();
            return friendGot.size() == 1;
        });
        assertEquals("hello", friendGot.get(0).getBody());
    }

    /**
     * A conversation given only a dialog in its arguments still loads the history and titles
     * itself with the friend's userName.
     */
    @Test
    public void conversationOpenedWithOnlyItsDialogFindsTheFriend() throws Exception {
        friends(false);
        fromFriend("hi there", 0);
        startHome();
        openMessages();
        List<QBDialog> dialog = new ArrayList<>();
        // Creates the dialog with the friend through the app's own chat manager, as the
        // recent-chats list would hold it.
        QBChatService.getInstance().getPrivateChatManager().createDialog(friendQb, new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog qbDialog, Bundle args) {
                dialog.add(qbDialog);
            }
        });
        waitUntil(() -> !dialog.isEmpty());
        Bundle arguments = new Bundle();
        // The Bundle carries only the dialog, with no user id or name, so the fragment must find
        // the friend from the dialog alone.
        arguments.putSerializable(home.getString(R.string.qb_dialog), dialog.get(0));
        MessageConversationFragment conversation = new MessageConversationFragment();
        conversation.setArguments(arguments);
        // Pushed onto the current tab's fragment stack, the same way the app navigates.
        home.pushFragmentInFragment(home.getCurrentTabName(), conversation);
        waitUntil(() -> conversation.getView() != null);
        ListView list = conversation.getView().findViewById(R.id.lv_messages);
        waitUntil(() -> list.getAdapter().getCount() == 1
                && friend.optString("userName").equals(text(conversation.getView(), R.id.toolbar_title)));
        ((EditText) conversation.getView().findViewById(R.id.fragment_conversation_message_box_et)).setText("hello");
        waitUntil(() -> {
            conversation.getView().findViewById(R.id.fragment_message_conversation_send_tv).performClick();
            return friendGot.size() == 1;
        });
        assertEquals("hello", friendGot.get(0).getBody());
    }

    /**
     * History still loads, and no dialog stays open, when the friend's picture cannot be fetched.
     */
    @Test
    public void friendWhosePictureCannotBeFoundStillGetsTheHistory() throws Exception {
        friends(false);
        // The friend's picture names a file the content store does not hold.
        List<String> done = new ArrayList<>();
        // The REST session switches to the friend so that the friend's own user record can be
        // updated with a file id the store does not hold.
        QuickBloxHelper.getInstance().createQuickBloxUserSession(friend.getString("userName"),
                new QBEntityCallbackImpl<QBSession>() {
                    @Override
                    public void onSuccess(QBSession qbSession, Bundle params) {
                        QBUser picture = new QBUser();
                        picture.setId(friendQb);
                        picture.setFileId(987654);
                        QBUsers.updateUser(picture, new QBEntityCallbackImpl<QBUser>() {
                            @Override
                            public void onSuccess(QBUser user, Bundle args) {
                                done.add("ok");
                            }
                        });
                    }
                });
        waitUntil(() -> !done.isEmpty());
        // The session switches back to the app's user before the conversation opens; the order
        // matters because the update above runs as whoever holds the session.
        QuickBloxHelper.getInstance().createQuickBloxUserSession(me.getString("userName"),
                new QBEntityCallbackImpl<QBSession>() {
                    @Override
                    public void onSuccess(QBSession qbSession, Bundle params) {
                        done.add("me");
                    }
                });
        waitUntil(() -> done.contains("me"));
        fromFriend("hi there", 0);
        ListView list = openConversation();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("hi there", text(list.getAdapter().getView(0, null, list), R.id.item_message_adapter_message_tv_comments_feed));
        // No dialog may stay open, so a failed picture fetch must not block the loading.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * When the service refuses the delete, the app shows the server-issue toast, closes its dialog
     * and keeps the message.
     */
    @Test
    public void refusedDeleteKeepsTheMessageAndSaysSo() throws Exception {
        ListView list = conversationAfter("hi there");
        EditText box = shown(home).getView().findViewById(R.id.fragment_conversation_message_box_et);
        box.setText("oops");
        shown(home).getView().findViewById(R.id.fragment_message_conversation_send_tv).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The REST session is now one without a user; the service refuses its deletes.
        List<String> session = new ArrayList<>();
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle params) {
                session.add("ok");
            }
        });
        waitUntil(() -> !session.isEmpty());
        list.getAdapter().getView(1, null, list).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_delete_message_yes_btn).performClick();
        // The failure is reported with the server_issue_try_again string.
        waitUntil(() -> string(R.string.server_issue_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * A conversation opened for a user without a QuickBlox account; tapping audio call must close
     * the wait dialog and show a toast.
     */
    @Test
    public void callToSomeoneWithoutAChatAccountEndsTheWaitAndSaysSo() throws Exception {
        friends(false);
        startHome();
        openMessages();
        // As the profile screen opens a conversation with a user who has no QuickBlox account.
        Bundle arguments = new Bundle();
        // "-1" is the user id put into the arguments here, as coming from the profile screen.
        arguments.putString(home.getString(R.string.user_id), "-1");
        arguments.putString(home.getString(R.string.user_name), "No Chat");
        MessageConversationFragment conversation = new MessageConversationFragment();
        conversation.setArguments(arguments);
        home.pushFragmentInFragment(home.getCurrentTabName(), conversation);
        waitUntil(() -> conversation.getView() != null && conversation.getView()
                .findViewById(R.id.fragment_conversation_message_no_result_found_tv).getVisibility() == View.VISIBLE);
        conversation.getView().findViewById(R.id.toolbar_iv_call).performClick();
        // The call icon opens a dialog; its audio option starts the attempt that fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_audio_call).performClick();
        waitUntil(() -> string(R.string.server_issue_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Picking a friend without a QuickBlox account from the new-chat list shows a wait dialog that
     * closes again, leaving the tabs visible and the list on screen.
     */
    @Test
    public void newChatWithAFriendWithoutAChatAccountLeavesTheScreenUsable() throws Exception {
        friends(false);
        // This third user is signed up without withQuickBlox, so it has no QuickBlox account.
        JSONObject noChat = signUpUser(uniqueName("chnc"), "secret12");
        pair(me, noChat);
        startHome();
        openMessages().getView().findViewById(R.id.toolbar_iv_addchat).performClick();
        // Two rows are expected: the chat friend and noChat.
        waitUntil(() -> shown(home) instanceof NewChatFragment && friendRows() == 2);
        ListView friends = shown(home).getView().findViewById(R.id.fragment_friend_paired_friend_lv);
        // Row order is not fixed, so the row to tap is found by nickName.
        for (int i = 0; i < 2; i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (noChat.getString("nickName").equals(text(row, R.id.item_friend_adapter_friend_name_tv))) {
                row.findViewById(R.id.item_friend_adapter_friend_name_tv).performClick();
            }
        }
        // The tap must first show a dialog; the next wait requires it to close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, home.getTabHost().getTabWidget().getVisibility());
        assertTrue(shown(home) instanceof NewChatFragment);
    }

    /**
     * Two backend users paired as friends, each with a QuickBlox user linked through
     * users/updateQuickBloxData; the app user's QuickBlox session is made and the session stored as
     * after a log-in; the friend is logged in to the chat on a second endpoint.
     */
    private void friends(boolean friendHasPicture) throws Exception {
        // Both users get fresh unique names, so the tests do not share backend or QuickBlox data.
        me = signUpUser(uniqueName("chme"), "secret12");
        friend = signUpUser(uniqueName("chfr"), "secret12");
        // withQuickBlox links each user to a QuickBlox user and answers JSON that carries
        // quickBloxId.
        myQb = withQuickBlox(me).getInt("quickBloxId");
        friendQb = withQuickBlox(friend).getInt("quickBloxId");
        if (friendHasPicture) {
            File picture = File.createTempFile("friend", ".png");
            // A 37 by 37 PNG, uploaded as the friend's picture; the recent-chats test detects it
            // by its width.
            ImageIO.write(new BufferedImage(37, 37, BufferedImage.TYPE_INT_RGB), "png", picture);
            List<String> done = new ArrayList<>();
            QuickBloxHelper.getInstance().updateProfilePicture(friend.getString("userName"), friendQb, picture,
                    new QBEntityCallbackImpl() {
                        @Override
                        public void onSuccess() {
                            done.add("ok");
                        }
                    });
            waitUntil(() -> !done.isEmpty());
        }
        pair(me, friend);

        List<String> session = new ArrayList<>();
        // Opens a QuickBlox session for the app's user, as a log-in would, before the chat
        // endpoint is reset.
        QuickBloxHelper.getInstance().createQuickBloxUserSession(me.getString("userName"),
                new QBEntityCallbackImpl<QBSession>() {
                    @Override
                    public void onSuccess(QBSession qbSession, Bundle params) {
                        session.add("ok");
                    }
                });
        waitUntil(() -> !session.isEmpty());
        // A new app process: its chat endpoint is not logged in yet.
        QBChatService.getInstance().destroy();
        // The JSON that is later passed to openHome now carries the QuickBlox id.
        me.put("quickBloxId", myQb);

        // A second endpoint lets the friend stay logged in while the app's own chat service logs
        // in separately.
        friendChat = QBChatService.newEndpoint();
        List<String> login = new ArrayList<>();
        // The friend logs in with the shared password from AppUtil.QUICKBLOX_USER_PASSWORD.
        friendChat.login(new QBUser(friend.getString("userName"), AppUtil.QUICKBLOX_USER_PASSWORD),
                new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        login.add("ok");
                    }
                });
        waitUntil(() -> !login.isEmpty());
        QBPrivateChat chat = chatWithMe();
        // Every message the app sends to the friend ends up in friendGot, which the sending tests
        // poll.
        chat.addMessageListener(new QBMessageListener<QBPrivateChat>() {
            @Override
            public void processMessage(QBPrivateChat c, QBChatMessage message) {
                friendGot.add(message);
            }

            // Errors are ignored; a message that never arrives shows up as a waitUntil that never
            // succeeds.
            @Override
            public void processError(QBPrivateChat c, QBChatException problem, QBChatMessage message) {
            }
        });
        // Typing events from the app are recorded in friendSaw for typingStatusReachesBothSides.
        chat.addIsTypingListener(new QBIsTypingListener<QBPrivateChat>() {
            @Override
            public void processUserIsTyping(QBPrivateChat c, Integer userId) {
                friendSaw.add("typing");
            }

            @Override
            public void processUserStopTyping(QBPrivateChat c, Integer userId) {
                friendSaw.add("stopped");
            }
        });
    }

    /**
     * The friend's private chat with the app's user, asked for again from the friend's chat
     * manager on each call.
     */
    private QBPrivateChat chatWithMe() {
        return friendChat.getPrivateChatManager().createChat(myQb, null);
    }

    /** The friend sends a message that is kept in the history; a date of 0 means now. */
    private void fromFriend(String body, long dateSent) throws Exception {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        // save_to_history "1" stores the message in the dialog history, which the app loads when
        // it opens the chat list and conversation.
        message.setProperty("save_to_history", "1");
        message.setDateSent(dateSent);
        chatWithMe().sendMessage(message);
        idle();
    }

    private void startHome() throws Exception {
        home = openHome(me);
        // friends() destroyed the app's chat service, so this waits until the app has logged it in
        // again.
        waitUntil(() -> QBChatService.getInstance().isLoggedIn());
    }

    private MessageFragment openMessages() {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        waitUntil(() -> shown(home) instanceof MessageFragment && shown(home).getView() != null);
        return (MessageFragment) shown(home);
    }

    /** Opens the conversation from the recent chats list; answers its message list. */
    private ListView openConversation() throws Exception {
        // Requires exactly one recent chat, so friends() and at least one fromFriend call must
        // come first.
        startHome();
        ListView chats = openMessages().getView().findViewById(R.id.lv_comments_feed);
        waitUntil(() -> chats.getAdapter().getCount() == 1);
        chats.getAdapter().getView(0, null, chats).performClick();
        waitUntil(() -> shown(home) instanceof MessageConversationFragment && shown(home).getView() != null);
        return shown(home).getView().findViewById(R.id.lv_messages);
    }

    /**
     * Shared setup: a friend without a picture sends one message, and the test opens that
     * conversation with its single row.
     */
    private ListView conversationAfter(String friendSays) throws Exception {
        friends(false);
        fromFriend(friendSays, 0);
        ListView list = openConversation();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** Taps attach, answers the option screen with the given button; answers the camera intent it leads to. */
    private Intent chooseAttachment(int button) {
        // Tapping attach starts ImageOptionActivity for a result.
        shown(home).getView().findViewById(R.id.fragment_message_conversation_iv_attach).performClick();
        ShadowActivity.IntentForResult option = shadowOf(home).getNextStartedActivityForResult();
        // The option screen is started by hand, its button is tapped, and its result is passed
        // back to home, which then starts the capture or pick intent returned here.
        ImageOptionActivity picker = start(ImageOptionActivity.class, option.intent);
        picker.findViewById(button).performClick();
        shadowOf(home).receiveResult(option.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    private int friendRows() {
        // Answers 0 while the shown fragment has no view, list or adapter, so waits can poll
        // during fragment changes.
        ListView friends = shown(home).getView() == null ? null : shown(home).getView().findViewById(R.id.fragment_friend_paired_friend_lv);
        return friends == null || friends.getAdapter() == null ? 0 : friends.getAdapter().getCount();
    }

    /** Width of the bitmap an image view (or the first image view under a view) shows, else -1. */
    private static int pictureWidth(View view) {
        // Follows first children down from the given view until an ImageView is found or a view
        // has no children; for example, a friend row whose first image view holds the 37-pixel
        // picture answers 37.
        while (!(view instanceof ImageView) && view instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) view).getChildCount() > 0) {
            view = ((android.view.ViewGroup) view).getChildAt(0);
        }
        // A view that is not an ImageView, or one without a BitmapDrawable, gives -1, so a wait
        // for a width keeps polling until the image has loaded.
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() : -1;
    }
}
