/*
 * Drives the app end to end under Robolectric against the live backend and QuickBlox. Before each
 * test a fresh user signs up, gets a QuickBlox id and logs in on LoginActivity, with GCM services
 * run in between. Pushes go out through QuickBloxHelper or as raw QuickBlox events, and
 * runGcmServices delivers them. The test then reads the posted notifications, the latest popup
 * window, the toasts or the pairing badges. Whether a push becomes a notification or a popup
 * depends on whether a screen is alive, so each test first destroys the log-in controller or moves
 * on to HomeActivity. Other tests cover a failed request, two screens with requests out at once,
 * photo decoding, chat-login retries and the bold font.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45: GCM registration, and pushes sent through QuickBlox shown as a system notification or an
 * in-app popup, and the friends badge; also what the screens share around them: request answers
 * and failures, the default fonts, photo rotation before cropping, chat-login retries.
 */
public class PushJobsTest extends AppTestBase {

    /**
     * Set before each test: myQuickBloxId is where pushes are addressed, myName is reused to log
     * in again, and login is kept so a test can destroy it and leave no screen running.
     */
    private Application app;
    private int myQuickBloxId;
    private String myName;
    private ActivityController<LoginActivity> login;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String name = myName = uniqueName("push");
        JSONObject me = signUpUser(name, "secret12");
        myQuickBloxId = withQuickBlox(me).getInt("quickBloxId");

        login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Runs the GCM work queued while the log-in screen was set up, before the log-in is sent;
        // the first test then expects the stored "token" to equal the GCM registration id.
        runGcmServices();
        logIn(login.get(), name, "secret12");
        // A finishing log-in screen marks the log-in as accepted; the intent it started is what
        // two tests read back to open HomeActivity.
        waitUntil(() -> login.get().isFinishing());
    }

    @Test
    public void registeredDeviceGetsPushAsNotificationWhileAppIsNotRunning() throws Exception {
        String token = new SharedPreferenceUtil(app, null).getString("token", "");
        assertFalse(token.isEmpty());
        // The stored token must match the GCM registration id, which ties the push below to this
        // device.
        assertEquals(GCMRegistrar.getRegistrationId(app), token);
        // With the only screen destroyed no activity is running, the case in which a push must
        // become a system notification rather than a popup.
        login.pause().stop().destroy();

        String friend = sessionOfSecondUser();
        QuickBloxHelper.getInstance().sendPushNotification(myQuickBloxId, "See you at eight", friend);
        // Exactly one notification must result: titled with the sender's name, carrying the
        // message, and opening SplashActivity when tapped.
        runGcmServices();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(friend, shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See you at eight", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWhileAppRunsShowsPopupAndPairingRequestRaisesBadge() throws Exception {
        // The HomeActivity intent is taken before the log-in screen goes, then started so the app
        // stays running while pushes arrive.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        HomeActivity home = start(HomeActivity.class, next);
        // Index 3 is the fourth tab, whose count view is the friends badge; the feed fragment's
        // bell count is checked alongside it.
        TextView badge = (TextView) ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
        View feed = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_tab_content).getView();
        TextView bell = (TextView) feed.findViewById(R.id.fragment_home_notifications_count_tv);
        // Once the feed list has an adapter the feed has answered, so later badge changes come
        // from the push and not from the first load.
        waitUntil(() -> ((ListView) feed.findViewById(R.id.fragment_home_feed_lv)).getAdapter() != null);
        assertEquals(0, HomeActivity.unreadFriendsCount);

        String friend = sessionOfSecondUser();
        QuickBloxHelper.getInstance().sendPushNotification(myQuickBloxId, "See you at eight", friend);
        runGcmServices();
        // With a screen alive, the message shows as a popup naming the sender, and no system
        // notification is posted.
        assertEquals(friend + " has sent you a message", popupText());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        // The backend's push for a pairing request, sent as it sends it: JSON in the "data" extra.
        JSONObject requester = signUpUser(friend, "secret12");
        // The requester is signed up on the backend under the QuickBlox friend's name and sends a
        // real friend request, so the backend holds the pending request that the badges count.
        api("friends/sendFriendRequest", requester.getString("authToken"), new JSONObject()
                .put("userId", requester.getString("userId"))
                .put("friendId", new SharedPreferenceUtil(app, null).getString("userId", "")));
        pushData(new JSONObject().put("type", "FR").put("alert", friend + " has sent you a pairing request"));
        runGcmServices();
        assertEquals(friend + " has sent you a pairing request", popupText());
        // Both the bell and the fourth tab's badge must read 1 for the single pending request.
        waitUntil(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("1", bell.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void openingTheLogInScreenAgainKeepsTheDeviceRegistered() throws Exception {
        login.pause().stop().destroy();
        // The log-in screen opens again (as after a log-out) on a device that is already registered.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        runGcmServices();
        // The id must survive that screen and still match the stored token, so the next push still
        // arrives as a notification.
        assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
        assertEquals(GCMRegistrar.getRegistrationId(app), new SharedPreferenceUtil(app, null).getString("token", ""));

        String friend = sessionOfSecondUser();
        QuickBloxHelper.getInstance().sendPushNotification(myQuickBloxId, "Still there?", friend);
        runGcmServices();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Still there?", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dataPushBeforeTheFeedAnswersShowsThePairingBadge() throws Exception {
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        // A pairing request comes while the app is closed.
        JSONObject requester = signUpUser(uniqueName("pairer"), "secret12");
        api("friends/sendFriendRequest", token(requester), new JSONObject().put("userId", id(requester))
                .put("friendId", new SharedPreferenceUtil(app, null).getString("userId", "")));
        pushData(new JSONObject().put("type", "FR").put("alert", "A pairing request"));
        runGcmServices();
        // Delivered with no screen alive, the pairing push must still raise the static unread
        // friends count.
        assertTrue(HomeActivity.unreadFriendsCount > 0);

        // The app opens, and a data push notifies the home screen before its feed has answered.
        Application.ActivityLifecycleCallbacks pushOnceResumed = new Application.ActivityLifecycleCallbacks() {
            // Right after an activity resumes, a broadcast with the HomeActivity action plays the
            // data push that reaches the home screen while its feed request is still out.
            @Override
            public void onActivityPostResumed(Activity activity) {
                app.sendBroadcast(new Intent("com.garrelix.aashiqui.HomeActivity"));
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
        // Registered only around start, so the broadcast fires on HomeActivity's resume and not on
        // any screen opened later.
        app.registerActivityLifecycleCallbacks(pushOnceResumed);
        HomeActivity home = start(HomeActivity.class, next);
        app.unregisterActivityLifecycleCallbacks(pushOnceResumed);

        TextView badge = (TextView) ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        View feed = shown(home).getView();
        waitUntil(() -> ((ListView) feed.findViewById(R.id.fragment_home_feed_lv)).getAdapter() != null);
        // After the feed answers, the badge must read exactly 1 for the one request.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void failedRequestEndsWithAMessageAndNoDialog() throws Exception {
        login.pause().stop().destroy();
        int closedPort;
        // Binding port 0 takes a free port from the system, and try-with-resources closes the
        // socket at once, so nothing listens on closedPort afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The server cannot be reached although the device is online.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        LoginActivity again = start(LoginActivity.class, null);

        logIn(again, myName, "secret12");

        // The progress dialog must close on the failure, and the toast must be the server-issue
        // message.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.server_issue_try_again), ShadowToast.getTextOfLatestToast());
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
    }

    @Test
    public void eachScreenGetsTheAnswerToItsOwnRequest() {
        login.pause().stop().destroy();
        SignUpActivity signUp = start(SignUpActivity.class, null);
        LoginActivity again = start(LoginActivity.class, null);

        // On sign-up the user leaves the user-name field on a taken name; the log-in is sent before
        // that check answers.
        EditText userName = signUp.findViewById(R.id.activity_sign_up_user_name_et);
        userName.setText(myName);
        // Calling the focus listener with false plays leaving the field, which sends the check for
        // the taken name; the log-in follows before it answers.
        userName.getOnFocusChangeListener().onFocusChange(userName, false);
        logIn(again, myName, "secret12");

        View suggestions = signUp.findViewById(R.id.llSuggestions);
        // Each answer must land on the screen that asked: sign-up shows suggestions and the
        // taken-name error, and the log-in screen finishes.
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE && again.isFinishing());
        assertEquals(string(R.string.username_taken), userName.getError().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedPhotoThatCannotBeDecodedIsReportedAndCropStillOpens() throws Exception {
        // Takes the log-in's started intent off the started-activity queue, so the crop intent
        // read below is not mistaken for it.
        shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        SignUpActivity signUp = start(SignUpActivity.class, null);
        Intent camera = AccountJobsTest.takePhoto(signUp);

        // The camera's file says "rotated 90 degrees" but holds no picture after that header.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // A 90-degree orientation makes the app try to rotate the picture before cropping.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // A JPEG opens with a two-byte start marker, then the Exif segment's two-byte marker and a
        // big-endian length that counts itself and the payload, so the segment ends at 4 plus that
        // length. For length bytes 0x01 0x2C the length is 300 and headerEnd is 304.
        int headerEnd = 4 + ((jpeg[4] & 0xff) << 8 | (jpeg[5] & 0xff)); // start marker and the Exif segment
        // Two bytes past the header are kept and overwritten with the end-of-image marker, leaving
        // the orientation tag with no image data.
        byte[] headerOnly = Arrays.copyOf(jpeg, headerEnd + 2);
        headerOnly[headerEnd] = (byte) 0xff;
        headerOnly[headerEnd + 1] = (byte) 0xd9;
        Files.write(photo.toPath(), headerOnly);
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);

        Intent[] crop = new Intent[1];
        // Crop must still open despite the failed decode, and the toast must say that the image
        // could not be loaded.
        waitUntil(() -> (crop[0] = shadowOf(signUp).getNextStartedActivity()) != null);
        assertEquals(CropImageActivity.class.getName(), crop[0].getComponent().getClassName());
        assertEquals(string(R.string.unable_to_load_image_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatLoginRetriesStopWhenTheScreenIsDestroyed() {
        // The app's process was ended while the log-in screen had no chat user; the screen comes
        // back from its saved state and its chat login keeps failing.
        QBChatService.getInstance().destroy();
        // With the chat service destroyed, a log-in screen rebuilt from a saved-state bundle has
        // no chat user, so its chat login fails.
        ActivityController<LoginActivity> restored = Robolectric.buildActivity(LoginActivity.class).setup(new Bundle());
        // Two seconds of main-looper time run the queued chat login, whose failure toast starts
        // with the recreate-session message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in the recreate session request"));

        // After the screen is destroyed, five more seconds must pass with no new toast, so no
        // retry may still be scheduled on the looper.
        restored.pause().stop().destroy();
        int shownBefore = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shownBefore, ShadowToast.shownToastCount());
    }

    @Test
    public void boldItalicTextUsesTheAppsBoldFont() {
        TextView text = new TextView(login.get());
        text.setTypeface(null, Typeface.BOLD_ITALIC);
        // A null family with BOLD_ITALIC must yield the very Typeface.DEFAULT_BOLD instance,
        // checked by identity.
        assertSame(Typeface.DEFAULT_BOLD, text.getTypeface());
    }

    // ------------------------------------------------------------------ helpers

    /** A second user signs up to QuickBlox and opens a session there (another device); returns the name. */
    private static String sessionOfSecondUser() {
        // The second user exists only on QuickBlox, with its login as its name, and opens its
        // session through the app's helper as another device would.
        String name = uniqueName("friend");
        quickBloxUser(name, name);
        // A one-element array lets the anonymous callback set the flag; only onSuccess sets it, so
        // the wait ends only once a session opens.
        boolean[] done = {false};
        QuickBloxHelper.getInstance().createQuickBloxUserSession(name, new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return name;
    }

    /** A push with a JSON "data" extra to this device's user, as the app's backend sends one. */
    private void pushData(JSONObject data) throws Exception {
        // The event targets only this user's QuickBlox id, as a push-type notification in the
        // production environment.
        StringifyArrayList<Integer> users = new StringifyArrayList<>();
        users.add(myQuickBloxId);
        QBEvent event = new QBEvent();
        event.setUserIds(users);
        event.setEnvironment(QBEnvironment.PRODUCTION);
        event.setNotificationType(QBNotificationType.PUSH);
        // The message is a JSON object whose "data" field holds the given JSON as a string, so the
        // data is encoded twice; callers run runGcmServices afterwards to deliver it.
        event.setMessage(new JSONObject().put("data", data.toString()).toString());
        QBMessages.createEvent(event, new QBEntityCallbackImpl<QBEvent>());
    }

    private String popupText() {
        // Fails the test unless the latest popup window is showing, then returns its title text.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return text(popup.getContentView(), R.id.pop_window_notification_title_tv);
    }
}
