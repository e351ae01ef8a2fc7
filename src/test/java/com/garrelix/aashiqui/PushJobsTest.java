package com.garrelix.aashiqui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.auth.model.QBSession;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45: GCM registration, and pushes sent through QuickBlox shown as a system notification or an
 * in-app popup, and the friends badge.
 */
public class PushJobsTest extends AppTestBase {

    private Application app;
    private int myQuickBloxId;
    private ActivityController<LoginActivity> login;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String name = uniqueName("push");
        JSONObject me = signUpUser(name, "secret12");
        myQuickBloxId = withQuickBlox(me).getInt("quickBloxId");

        login = Robolectric.buildActivity(LoginActivity.class).setup();
        runGcmServices();
        logIn(login.get(), name, "secret12");
        waitUntil(() -> login.get().isFinishing());
    }

    @Test
    public void registeredDeviceGetsPushAsNotificationWhileAppIsNotRunning() throws Exception {
        String token = new SharedPreferenceUtil(app, null).getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals(GCMRegistrar.getRegistrationId(app), token);
        login.pause().stop().destroy();

        String friend = sessionOfSecondUser();
        QuickBloxHelper.getInstance().sendPushNotification(myQuickBloxId, "See you at eight", friend);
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
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        HomeActivity home = start(HomeActivity.class, next);
        TextView badge = (TextView) ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
        View feed = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_tab_content).getView();
        TextView bell = (TextView) feed.findViewById(R.id.fragment_home_notifications_count_tv);
        waitUntil(() -> ((ListView) feed.findViewById(R.id.fragment_home_feed_lv)).getAdapter() != null);
        assertEquals(0, HomeActivity.unreadFriendsCount);

        String friend = sessionOfSecondUser();
        QuickBloxHelper.getInstance().sendPushNotification(myQuickBloxId, "See you at eight", friend);
        runGcmServices();
        assertEquals(friend + " has sent you a message", popupText());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        // The backend's push for a pairing request, sent as it sends it: JSON in the "data" extra.
        JSONObject requester = signUpUser(friend, "secret12");
        api("friends/sendFriendRequest", requester.getString("authToken"), new JSONObject()
                .put("userId", requester.getString("userId"))
                .put("friendId", new SharedPreferenceUtil(app, null).getString("userId", "")));
        pushData(new JSONObject().put("type", "FR").put("alert", friend + " has sent you a pairing request"));
        runGcmServices();
        assertEquals(friend + " has sent you a pairing request", popupText());
        waitUntil(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("1", bell.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A second user signs up to QuickBlox and opens a session there (another device); returns the name. */
    private static String sessionOfSecondUser() {
        String name = uniqueName("friend");
        quickBloxUser(name, name);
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
        StringifyArrayList<Integer> users = new StringifyArrayList<>();
        users.add(myQuickBloxId);
        QBEvent event = new QBEvent();
        event.setUserIds(users);
        event.setEnvironment(QBEnvironment.PRODUCTION);
        event.setNotificationType(QBNotificationType.PUSH);
        event.setMessage(new JSONObject().put("data", data.toString()).toString());
        QBMessages.createEvent(event, new QBEntityCallbackImpl<QBEvent>());
    }

    private String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return text(popup.getContentView(), R.id.pop_window_notification_title_tv);
    }
}
