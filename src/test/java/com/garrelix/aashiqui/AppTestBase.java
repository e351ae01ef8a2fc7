package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.aashiqui.backend.BackendServer;
import com.garrelix.aashiqui.services.GCMIntentService;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.google.android.gcm.GCMBaseIntentService;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's job tests: a fresh backend replacement per test, reached through the
 * JVM's proxy setting as the app reaches it, and helpers that play the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.startWithProxy(0);
    }

    /** A new app process: the static QuickBlox chat endpoint is not logged in as an earlier test's user. */
    @Before
    public void freshChatEndpoint() {
        QBChatService.getInstance().destroy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user name no other test of this JVM uses (the QuickBlox store lives as long as the JVM). */
    protected static String uniqueName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** POSTs a JSON body to the backend as the app does and returns its answer. */
    protected static JSONObject api(String path, String authToken, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.app.example/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (authToken != null) {
            connection.setRequestProperty("AUTHTOKEN", authToken);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a user up through the backend; returns its userDetail (with authToken). */
    protected static JSONObject signUpUser(String userName, String password) throws Exception {
        JSONObject body = new JSONObject().put("userName", userName).put("password", password)
                .put("firstName", userName).put("lastName", "Test").put("email", userName + "@mail.test")
                .put("phone", "5550100");
        return api("users/signup", null, body).getJSONObject("userDetail");
    }

    /** Stores the session as LoginActivity does after a log-in. */
    protected static void storeSession(JSONObject userDetail) throws Exception {
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), null);
        prefs.setString("userId", userDetail.getString("userId"));
        prefs.setString("AUTHTOKEN", userDetail.getString("authToken"));
        prefs.setString("userType", userDetail.optString("userType"));
        prefs.setString("userName", userDetail.getString("userName"));
        prefs.setString("fullName", userDetail.optString("nickName"));
        prefs.setString("quickBloxId", userDetail.optString("quickBloxId", "-1"));
        prefs.setString("token", "test-device-token");
    }

    /** Starts an activity as Android would (created, started, resumed, shown) and idles the looper. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Makes a real media file with Debian's ffmpeg, e.g. ffmpeg(out, "-f", "lavfi", "-i", "sine=d=25"). */
    protected static java.io.File ffmpeg(java.io.File out, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(java.util.List.of(args));
        command.add(out.getAbsolutePath());
        out.getParentFile().mkdirs();
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            fail("ffmpeg failed: " + command);
        }
        return out;
    }

    /** The duration of a media file in seconds, as ffprobe reads it. */
    protected static double durationOf(java.io.File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        probe.waitFor();
        return Double.parseDouble(out);
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's string resource. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user's id in a userDetail. */
    protected static String id(JSONObject user) throws Exception {
        return user.getString("userId");
    }

    /** The user's auth token in a userDetail. */
    protected static String token(JSONObject user) throws Exception {
        return user.getString("authToken");
    }

    /** from asks to pair with to, through the backend. */
    protected static void request(JSONObject from, JSONObject to) throws Exception {
        api("friends/sendFriendRequest", token(from), new JSONObject().put("userId", id(from)).put("friendId", id(to)));
    }

    /** from asks to pair with to, and to accepts that request, through the backend. */
    protected static void pair(JSONObject from, JSONObject to) throws Exception {
        request(from, to);
        JSONArray list = api("friends/getFriendRequestList", token(to),
                new JSONObject().put("userId", id(to)).put("page", 1)).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("userId").equals(id(from))) {
                api("friends/updateFriendRequest", token(to), new JSONObject().put("userId", id(to)).put("status", 1)
                        .put("friendshipId", list.getJSONObject(i).getString("friendshipId")));
            }
        }
    }

    /** Registers a QuickBlox user through the app's helper, as the app's sign-up does; returns its id. */
    protected static int quickBloxUser(String login, String fullName) {
        int[] id = {0};
        QuickBloxHelper.getInstance().registerUserToQuickBlox(login, fullName, login + "@mail.test",
                new QBEntityCallbackImpl<Object>() {
                    @Override
                    public void onSuccess(Object result, Bundle params) {
                        id[0] = params.getInt("ID");
                    }
                });
        waitUntil(() -> id[0] != 0);
        return id[0];
    }

    /** Gives a backend user a QuickBlox user and links it (users/updateQuickBloxData); returns the new userDetail. */
    protected static JSONObject withQuickBlox(JSONObject user) throws Exception {
        int quickBloxId = quickBloxUser(user.getString("userName"), user.getString("nickName"));
        return api("users/updateQuickBloxData", token(user), new JSONObject().put("userId", id(user))
                .put("quickBloxId", quickBloxId)).getJSONObject("userDetail");
    }

    /**
     * Plays Android's part for the GCM intents the app's receiver started: a GCMIntentService is made
     * for each and its worker's onHandleIntent runs it, in order; returns how many ran.
     */
    protected static int runGcmServices() {
        try {
            Method handle = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            idle();
            int count = 0;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                handle.invoke(Robolectric.buildService(GCMIntentService.class, intent).create().get(), intent);
                idle();
                count++;
            }
            return count;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the user's session and starts HomeActivity as the launcher would. */
    protected static HomeActivity openHome(JSONObject user) throws Exception {
        storeSession(user);
        return start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** Opens HomeActivity with the user's session on its settings tab. */
    protected static HomeActivity openSettingsTab(JSONObject user) throws Exception {
        HomeActivity home = openHome(user);
        home.getTabHost().setCurrentTabByTag("setting");
        idle();
        return home;
    }

    /** The top fragment of HomeActivity's stack for the current tab. */
    protected static Fragment top(HomeActivity home) {
        return home.getFragmentsStackInstance().get(home.getCurrentTabName()).lastElement();
    }

    /** The view of the top fragment of HomeActivity's current tab. */
    protected static View view(HomeActivity home) {
        return top(home).getView();
    }

    /** The fragment HomeActivity shows in its tab content. */
    protected static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_tab_content);
    }

    /** The text of a TextView under the parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's own rows, without header and load-more footer views. */
    protected static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Types the text into the activity's EditText. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view under the parent and idles the main looper. */
    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Taps a view of the activity and idles the main looper. */
    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Types the user name and password on LoginActivity and taps submit. */
    protected static void logIn(LoginActivity login, String name, String password) {
        type(login, R.id.activity_reset_user_name_n_password_tv, name);
        type(login, R.id.activity_login_user_password_et, password);
        click(login, R.id.activity_login_submit_btn);
    }
}
