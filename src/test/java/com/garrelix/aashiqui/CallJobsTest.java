/*
 * Drives HomeActivity as the signed-up user me, while an OtherUser plays the friend through its
 * own QuickBlox chat endpoint and video-chat client. Before each test, both users are signed up
 * with QuickBlox ids and paired. Each test opens home and waits for the app's chat login. It then
 * either places a call via the friend list and CallOptionActivity, or has the friend ring through
 * ringMe. Outcomes are read from three places: the events OtherUser records, the current tab's
 * fragment stack and the activity's current session. Call signaling arrives asynchronously, so
 * every check waits through waitUntil, which also runs the main looper.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garrelix.aashiqui.fragments.ConversationFragment;
import com.garrelix.aashiqui.fragments.HomeFragment;
import com.garrelix.aashiqui.fragments.IncomeCallFragment;
import com.garrelix.aashiqui.fragments.PairedFriendFragment;
import com.garrelix.aashiqui.utils.AppUtil;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCConfig;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J46-J48: placing, receiving and ending audio and video calls; a second QuickBlox user's client
 * plays the other side.
 */
public class CallJobsTest extends AppTestBase {

    /** The other side of the calls: a second user's chat endpoint and video-chat client. */
    private static final class OtherUser implements QBRTCClientSessionCallbacks {
        /**
         * Set by online() to the client bound to the second endpoint.
         */
        QBRTCClient client;
        /**
         * Holds the session this side started in call(), or the one received in
         * onReceiveNewSession; tests hang it up or compare its id.
         */
        QBRTCSession session;
        /**
         * Event names in arrival order; tests only check membership.
         */
        final List<String> heard = new ArrayList<>();

        /**
         * Always places an audio call to a single opponent with empty user info.
         */
        void call(int opponent) {
            session = client.createNewSessionWithOpponents(Collections.singletonList(opponent),
                    QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO);
            session.startCall(new HashMap<String, String>());
        }

        @Override public void onReceiveNewSession(QBRTCSession s) { session = s; heard.add("call"); }
        @Override public void onUserNoActions(QBRTCSession s, Integer u) { heard.add("noActions"); }
        /**
         * Not recorded; tests wait for the later "closed" event instead.
         */
        @Override public void onSessionStartClose(QBRTCSession s) { }
        @Override public void onUserNotAnswer(QBRTCSession s, Integer u) { heard.add("notAnswer"); }
        @Override public void onCallRejectByUser(QBRTCSession s, Integer u, Map<String, String> i) { heard.add("reject"); }
        @Override public void onCallAcceptByUser(QBRTCSession s, Integer u, Map<String, String> i) { heard.add("accept"); }
        @Override public void onReceiveHangUpFromUser(QBRTCSession s, Integer u) { heard.add("hangUp"); }
        @Override public void onSessionClosed(QBRTCSession s) { heard.add("closed"); }
    }

    private JSONObject me;
    private JSONObject friend;

    @Before
    public void users() throws Exception {
        me = user("caller", true);
        friend = user("friend", true);
        // The friend sends the request and me accepts, so each side lists the other as paired.
        pair(friend, me);
    }

    @Test
    public void placeVideoCallFromPairedFriends() throws Exception {
        // The friend is logged in before the call is placed, so its client can receive the new
        // session.
        OtherUser other = online(friend);
        HomeActivity home = home(me);

        callFromFriendList(home, R.id.activity_option_video_call);

        // Both conditions are needed: the signal reached the friend, and the tab pushed
        // ConversationFragment and created its view.
        waitUntil(() -> other.heard.contains("call") && top(home) instanceof ConversationFragment
                && view(home) != null);
        // The app placed this call, so the video option picked in the chooser must give a video
        // session, unlike OtherUser.call's audio.
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, other.session.getConferenceType());
        // The caller id is the quickBloxId that withQuickBlox linked to me.
        assertEquals(me.getInt("quickBloxId"), (int) other.session.getCallerID());
        assertEquals(other.session.getSessionID(), home.getCurrentSession().getSessionID());
        assertEquals(fullName(friend), text(view(home), R.id.fragment_conversation_opponent_name_tv));
        assertEquals("Video call", text(view(home), R.id.fragment_conversation_call_type_tv));
        assertEquals("Calling...", text(view(home), R.id.fragment_conversation_status_tv));
    }

    @Test
    public void incomingCallRingsAndAcceptingConnectsWithTimer() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);
        assertEquals(fullName(friend), text(view(home), R.id.fragment_income_call_caller_name_tv));
        assertEquals("Incoming audio call", text(view(home), R.id.fragment_income_call_type_tv));

        view(home).findViewById(R.id.fragment_income_call_accept_btn).performClick();
        waitUntil(() -> other.heard.contains("accept") && top(home) instanceof ConversationFragment
                && view(home) != null);
        // Two fragments: the tab's base fragment plus the conversation; the ringing fragment is no
        // longer on the stack.
        assertEquals(2, stack(home).size());
        assertEquals(View.GONE, view(home).findViewById(R.id.fragment_conversation_status_tv).getVisibility());
        assertEquals(View.VISIBLE, view(home).findViewById(R.id.fragment_conversation_timer_chronometer).getVisibility());
        // Robolectric leaves the window hidden; Android tells the views once it shows them.
        home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advances the simulated clock by five seconds, so the chronometer's ticks run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // it ticks once a second, counting from the connection
        String shown = text(view(home), R.id.fragment_conversation_timer_chronometer);
        // Either 4 or 5 elapsed seconds passes, so a tick landing on either side of the 5 s
        // boundary is accepted.
        assertTrue(shown, shown.matches("00:0[45]"));
    }

    @Test
    public void hangingUpEndsTheCallOnBothSides() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);
        view(home).findViewById(R.id.fragment_income_call_accept_btn).performClick();
        waitUntil(() -> other.heard.contains("accept") && top(home) instanceof ConversationFragment && view(home) != null);

        view(home).findViewById(R.id.fragment_conversation_hang_up_btn).performClick();

        // The app must both close the remote session and clear its own current session.
        waitUntil(() -> other.heard.contains("closed") && home.getCurrentSession() == null);
        assertTrue(other.heard.contains("hangUp"));
        assertTrue(top(home) instanceof HomeFragment);
        // Only the base HomeFragment remains once the conversation is popped.
        assertEquals(1, stack(home).size());
    }

    @Test
    public void otherSideHangingUpClosesTheCallScreen() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);
        view(home).findViewById(R.id.fragment_income_call_accept_btn).performClick();
        waitUntil(() -> other.heard.contains("accept") && top(home) instanceof ConversationFragment && view(home) != null);

        // The hang-up comes from the remote side, so the app has to react to the signal rather
        // than to a tap.
        other.session.hangUp(new HashMap<String, String>());

        waitUntil(() -> home.getCurrentSession() == null && stack(home).size() == 1);
        // The toast names the caller by the friend's nickName.
        assertEquals("User " + fullName(friend) + " hung up conversation", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decliningRejectsTheCallAndClosesTheRingingScreen() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);

        view(home).findViewById(R.id.fragment_income_call_decline_btn).performClick();

        // The friend must hear the rejection, and the app must drop the session.
        waitUntil(() -> other.heard.contains("reject") && home.getCurrentSession() == null);
        assertEquals(1, stack(home).size());
    }

    @Test
    public void unansweredIncomingCallStopsRinging() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);

        // Moves simulated time one second past the SDK's answer interval, so the unanswered-call
        // timeout fires on the app side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(QBRTCConfig.getAnswerTimeInterval() + 1));

        waitUntil(() -> home.getCurrentSession() == null);
        assertEquals(1, stack(home).size());
        assertTrue(other.heard.contains("notAnswer"));
    }

    @Test
    public void unansweredOutgoingCallClosesAfterTheAnswerTimeSetting() throws Exception {
        // The setting is stored as the string "3" under the resource key; commit() writes it
        // synchronously, so it is in place before home opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_answer_time_interval_key), "3").commit();
        OtherUser other = online(friend);
        HomeActivity home = home(me);
        callFromFriendList(home, R.id.activity_option_audio_call);
        waitUntil(() -> other.heard.contains("call") && top(home) instanceof ConversationFragment);

        // After 2 s, still under the 3 s setting, the call screen must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(top(home) instanceof ConversationFragment);
        // Another 2 s makes 4 s in total, past the 3 s setting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The call was placed from the friends tab, so closing it leaves that tab's
        // PairedFriendFragment on top.
        waitUntil(() -> home.getCurrentSession() == null && top(home) instanceof PairedFriendFragment);
        assertTrue(other.heard.contains("noActions"));
    }

    @Test
    public void secondCallWhileRingingIsRejectedAsBusy() throws Exception {
        HomeActivity home = home(me);
        OtherUser other = ringMe(home);
        // The third user is signed up only after me is already ringing.
        JSONObject third = user("third", true);
        OtherUser busyCaller = online(third);

        // The second caller rings me while the first call is still unanswered.
        busyCaller.call(me.getInt("quickBloxId"));

        waitUntil(() -> busyCaller.heard.contains("reject"));
        // The ringing session is still the friend's, so the second call did not replace it.
        assertEquals(other.session.getSessionID(), home.getCurrentSession().getSessionID());
        assertTrue(top(home) instanceof IncomeCallFragment);
    }

    @Test
    public void friendWithoutQuickBloxCannotBeCalled() throws Exception {
        // The user has no QuickBlox id, and its pairing is newer than the friend's.
        JSONObject noChat = user("nochat", false);
        pair(noChat, me);
        HomeActivity home = home(me);
        ListView list = friendList(home, 2);

        // The newest pairing comes first; a row made for the second friend, scrolled and bound
        // again for the first, calls the first.
        View recycled = list.getAdapter().getView(1, null, list);
        // Rebinding to position 0, the user without QuickBlox, must make the call icon act for
        // that user.
        list.getAdapter().getView(0, recycled, list).findViewById(R.id.item_friend_adapter_paired_friend_call).performClick();

        assertEquals("This feature is not supported for this user", ShadowToast.getTextOfLatestToast());
        // No chooser is started for a user who cannot be called.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void afterTheHomeScreenIsRecreatedOnlyTheNewOneRings() throws Exception {
        // The activity is built here instead of through home() so that its controller is kept for
        // recreate().
        storeSession(me);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        waitUntil(() -> QBChatService.getInstance().isLoggedIn());
        HomeActivity old = controller.get();

        // recreate() destroys the old instance and builds a new one with the same intent.
        controller.recreate(); // e.g. the device is rotated
        HomeActivity home = controller.get();
        OtherUser other = ringMe(home);

        assertEquals(other.session.getSessionID(), home.getCurrentSession().getSessionID());
        // The destroyed instance must not have picked up the incoming session.
        assertNull(old.getCurrentSession());
    }

    /** Opens the friends tab, taps the first friend's call icon and picks the option. */
    private void callFromFriendList(HomeActivity home, int option) {
        // With one friend listed, row 0 is that friend.
        friendList(home, 1).getChildAt(0).findViewById(R.id.item_friend_adapter_paired_friend_call).performClick();
        // Tapping the icon starts the chooser for a result; the same intent is reused below as the
        // request key.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        CallOptionActivity options = start(CallOptionActivity.class, chooser);
        options.findViewById(option).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // Delivers the chooser's result to home as Android does on return, which makes home place
        // the call.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, shadowOf(options).getResultIntent());
    }

    private ListView friendList(HomeActivity home, int rows) {
        home.getTabHost().setCurrentTabByTag("friend");
        // Counts laid-out child views, so it waits until the friends request has filled the list
        // with exactly that many.
        waitUntil(() -> view(home) != null && ((ListView) view(home).findViewById(R.id.fragment_friend_paired_friend_lv)).getChildCount() == rows);
        return (ListView) view(home).findViewById(R.id.fragment_friend_paired_friend_lv);
    }

    /** The friend's client calls the app's user; waits for the ringing screen. */
    private OtherUser ringMe(HomeActivity home) throws Exception {
        // Each ring logs the friend in on a new endpoint.
        OtherUser other = online(friend);
        other.call(me.getInt("quickBloxId"));
        waitUntil(() -> top(home) instanceof IncomeCallFragment && view(home) != null);
        return other;
    }

    private HomeActivity home(JSONObject user) throws Exception {
        HomeActivity home = openHome(user);
        // Incoming and outgoing calls need the app's static chat endpoint to be logged in.
        waitUntil(() -> QBChatService.getInstance().isLoggedIn());
        return home;
    }

    /** Logs the user in to chat on a second endpoint whose client takes calls. */
    private OtherUser online(JSONObject user) throws Exception {
        // A separate endpoint from the app's getInstance(), so one JVM can hold both users.
        QBChatService endpoint = QBChatService.newEndpoint();
        // Logs in with the app's fixed QuickBlox password constant.
        endpoint.login(new QBUser(user.getString("userName"), AppUtil.QUICKBLOX_USER_PASSWORD), new QBEntityCallbackImpl<Void>());
        waitUntil(endpoint::isLoggedIn);
        OtherUser other = new OtherUser();
        other.client = QBRTCClient.getInstance(endpoint);
        // Only signaling opened by the remote side is handed to the client, so incoming offers
        // reach it.
        endpoint.getVideoChatWebRTCSignalingManager().addSignalingManagerListener((signaling, createdLocally) -> {
            if (!createdLocally) {
                other.client.addSignaling((QBWebRTCSignaling) signaling);
            }
        });
        // The listener is added before the client starts processing calls, so the first incoming
        // session is recorded.
        other.client.addSessionCallbacksListener(other);
        other.client.prepareToProcessCalls();
        return other;
    }

    /** Signs a user up; with quickBlox, also to QuickBlox as the app does, and stores the id. */
    private static JSONObject user(String prefix, boolean quickBlox) throws Exception {
        String name = uniqueName(prefix);
        JSONObject detail = signUpUser(name, "secret1");
        // withQuickBlox returns the updated userDetail that carries quickBloxId; without
        // QuickBlox, the plain sign-up detail is returned.
        return quickBlox ? withQuickBlox(detail) : detail;
    }

    private static String fullName(JSONObject user) throws Exception {
        // The name the screens and toasts show is the userDetail's nickName.
        return user.getString("nickName");
    }

    private static List<Fragment> stack(HomeActivity home) {
        // This is the current tab's stack, the same one that top() takes its last element from.
        return home.getFragmentsStackInstance().get(home.getCurrentTabName());
    }
}
