package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrelix.aashiqui.backend.BackendServer;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;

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

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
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
}
