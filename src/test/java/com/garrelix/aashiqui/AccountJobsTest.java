/*
 * End-to-end account tests that drive the real screens under Robolectric against the backend and
 * the chat service reached through AppTestBase helpers. Each test starts or clicks through
 * activities, waits with waitUntil for background requests, then checks toasts, dialogs,
 * started-activity intents, the stored preferences, and sometimes the backend's own API replies. A
 * Facebook user is described through system properties named by LoginManager constants and removed
 * after every test. Most log-in paths need a device token in preferences first, which openLogin
 * obtains by running the GCM services.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J1-J7: start the app, log in (password and Facebook), sign up (form and Facebook), recover a
 * user name or password, log out.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * Seven characters: the password-length check refuses "abc" and accepts this value, as
     * signUpValidationMessagesInOrder shows.
     */
    private static final String PASSWORD = "secret1";

    /**
     * System properties are JVM-wide, so a Facebook user set by one test would otherwise reach the
     * next.
     */
    @After
    public void clearFacebookUser() {
        for (String key : new String[]{LoginManager.PROPERTY_USER_ID, LoginManager.PROPERTY_USER_EMAIL,
                LoginManager.PROPERTY_USER_FIRST_NAME, LoginManager.PROPERTY_USER_LAST_NAME,
                LoginManager.PROPERTY_USER_PICTURE}) {
            System.clearProperty(key);
        }
    }

    // ------------------------------------------------------------------ J1 start

    @Test
    public void startOpensLoginWithoutSessionAndHomeWithOne() throws Exception {
        // With no stored session, the splash screen opens log-in and finishes itself.
        Activity splash = start(SplashActivity.class, null);
        assertOpens(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Once a session is stored, the same splash screen opens home instead.
        storeSession(signUpUser(uniqueName("start"), PASSWORD));
        splash = start(SplashActivity.class, null);
        assertOpens(HomeActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ J2 log in

    @Test
    public void logInOpensHomeAndStoresTheSession() throws Exception {
        String name = uniqueName("login");
        JSONObject user = signUpUser(name, PASSWORD);
        // withQuickBlox gives the user a chat account; its id is what log-in must copy into
        // preferences.
        int quickBloxId = withQuickBlox(user).getInt("quickBloxId");

        LoginActivity login = openLogin();
        logIn(login, name, PASSWORD);

        assertOpens(HomeActivity.class, waitForNextActivity(login));
        assertTrue(login.isFinishing());
        // A successful log-in stores the backend user id, the name and the chat id, all as
        // strings.
        assertEquals(user.getString("userId"), prefs().getString("userId", null));
        assertEquals(name, prefs().getString("userName", null));
        assertEquals(String.valueOf(quickBloxId), prefs().getString("quickBloxId", null));
    }

    @Test
    public void firstLogInRegistersTheQuickBloxUserAndLinksIt() throws Exception {
        String name = uniqueName("first");
        signUpUser(name, PASSWORD);

        LoginActivity login = openLogin();
        logIn(login, name, PASSWORD);

        assertOpens(HomeActivity.class, waitForNextActivity(login));
        // The default of -1 makes a missing preference fail the greater-than-zero check below.
        String quickBloxId = prefs().getString("quickBloxId", "-1");
        assertTrue(Integer.parseInt(quickBloxId) > 0);
        // The backend learns the chat id after home has opened, so its login reply is polled until
        // it reports the same id.
        waitUntil(() -> quickBloxIdOnBackend(name).equals(quickBloxId));
    }

    @Test
    public void logInWhoseChatSessionFailsClosesTheProgressDialogWithAMessage() throws Exception {
        // The account was renamed on the backend while its chat user kept the old login.
        JSONObject user = withQuickBlox(signUpUser(uniqueName("renamed"), PASSWORD));
        String name = uniqueName("newname");
        // The chat user keeps the old login, so the chat session started at log-in fails for the
        // new name.
        api("users/changeUsername", token(user), new JSONObject().put("userId", id(user)).put("username", name));
        LoginActivity login = openLogin();

        assertEquals(string(R.string.server_issue_try_again), toastAfter(() -> logIn(login, name, PASSWORD)));
        // The failure must also close the progress dialog, and must not navigate away.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInValidationMessagesInOrder() {
        LoginActivity login = openLogin();
        // The checks run in order, and each tap shows only the first failure: a blank name (a
        // space counts as blank), then a blank password, then the 3-character password.
        assertEquals(string(R.string.please_enter_user_name), toastAfter(() -> logIn(login, " ", "")));
        assertEquals(string(R.string.please_enter_password), toastAfter(() -> logIn(login, "ann", " ")));
        assertEquals(string(R.string.password_must_greater_then_6), toastAfter(() -> logIn(login, "ann", "abc")));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String name = uniqueName("wrong");
        signUpUser(name, PASSWORD);
        LoginActivity login = openLogin();

        // The backend's refusal is shown as is, and no user id is stored.
        assertEquals("Invalid user name or password", toastAfter(() -> logIn(login, name, "notmine1")));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs().getString("userId", null));
    }

    @Test
    public void withoutDeviceTokenTheFirstTapRegistersAndTheNextLogsIn() throws Exception {
        String name = uniqueName("token");
        signUpUser(name, PASSWORD);
        // Started directly rather than through openLogin, so no device token exists yet.
        LoginActivity login = start(LoginActivity.class, null);
        // Clears earlier services so that the count below sees the ones started by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        logIn(login, name, PASSWORD);
        // Without a token, the first tap starts GCM registration instead of logging in, and the
        // token appears once the services run.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(runGcmServices() > 0);
        waitUntil(() -> !prefs().getString("token", "").isEmpty());

        // With the token now stored, the same tap logs in.
        logIn(login, name, PASSWORD);
        assertOpens(HomeActivity.class, waitForNextActivity(login));
    }

    @Test
    public void offlineNothingIsSent() {
        // The offline network reaches every entry screen, so each submit stops at the internet
        // error before sending anything.
        goOffline();
        String offline = string(R.string.internet_error);

        LoginActivity login = openLogin();
        assertEquals(offline, toastAfter(() -> logIn(login, "ann", PASSWORD)));
        assertEquals(offline, toastAfter(() -> click(login, R.id.activity_login_with_fb_btn)));
        assertNull(shadowOf(login).getNextStartedActivity());

        SignUpActivity signUp = start(SignUpActivity.class, null);
        assertEquals(offline, toastAfter(() -> click(signUp, R.id.activity_sign_up_sign_up_btn)));

        ResetUserInfoActivity reset = start(ResetUserInfoActivity.class,
                new Intent().putExtra(string(R.string.reset), string(R.string.password)));
        assertEquals(offline, toastAfter(() -> click(reset, R.id.activity_reset_user_name_n_password_submit_btn)));
        // The recovery screen stays open when nothing could be sent.
        assertFalse(reset.isFinishing());
    }

    // ------------------------------------------------------------------ J3 Facebook log-in

    @Test
    public void facebookLogInCreatesTheAccountWithItsPictureAndOpensHome() throws Exception {
        // An 8x8 PNG in a temp file gives the Facebook profile a picture URL that can be read and
        // uploaded.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String first = uniqueName("fb");
        facebookUser(first, Uri.fromFile(picture).toString());

        LoginActivity login = openLogin();
        click(login, R.id.activity_login_with_fb_btn);

        assertOpens(HomeActivity.class, waitForNextActivity(login));
        // Accounts created through Facebook are stored with userType "1".
        assertEquals("1", prefs().getString("userType", null));
        // The user name only needs to start with the lowercased first name, since the stored name
        // can carry more after it.
        assertTrue(prefs().getString("userName", "").startsWith(first.toLowerCase()));
        assertTrue(Integer.parseInt(prefs().getString("quickBloxId", "-1")) > 0);
    }

    @Test
    public void facebookLogInWithAnUnreachablePictureClosesTheProgressDialogWithAMessage() {
        // The picture URL points to a file that does not exist, so the account creation fails
        // after the progress dialog is shown.
        facebookUser(uniqueName("fbgone"), Uri.fromFile(new File("/nonexistent/picture.png")).toString());
        LoginActivity login = openLogin();

        assertEquals(string(R.string.server_issue_try_again),
                toastAfter(() -> click(login, R.id.activity_login_with_fb_btn)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookProfileErrorClosesTheProgressDialog() {
        LoginActivity login = openLogin();
        // Graph answers /me with an error when no Facebook user is signed in.
        AccessToken.setCurrentAccessToken(null);
        toastAfter(() -> AppController.getInstance(login).facebookLoginSuccess());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ J4 sign up

    @Test
    public void signUpWithoutPhotoOpensHome() throws Exception {
        String name = uniqueName("new");
        SignUpActivity signUp = start(SignUpActivity.class, null);
        fillSignUp(signUp, name);
        click(signUp, R.id.activity_sign_up_sign_up_btn);

        assertOpens(HomeActivity.class, waitForNextActivity(signUp));
        assertEquals(name, prefs().getString("userName", null));
        assertTrue(Integer.parseInt(prefs().getString("quickBloxId", "-1")) > 0);
        // The backend's login reply for the new name and password carries errorCode "2000".
        assertEquals("2000", api("users/login", null,
                new JSONObject().put("userName", name).put("password", PASSWORD)).getString("errorCode"));
    }

    @Test
    public void signUpWithPhotoTakenByCameraAndCroppedUploadsIt() throws Exception {
        String name = uniqueName("pic");
        SignUpActivity signUp = start(SignUpActivity.class, null);

        Intent camera = takePhoto(signUp);
        // A successful camera result makes the sign-up screen open the crop screen for the photo.
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = waitForNextActivity(signUp);
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        click(crop, R.id.activity_crop_image_crop_btn);
        waitUntil(crop::isFinishing);
        // The crop result is delivered to sign-up as it would be for the intent sign-up started.
        shadowOf(signUp).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        fillSignUp(signUp, name);
        click(signUp, R.id.activity_sign_up_sign_up_btn);

        assertOpens(HomeActivity.class, waitForNextActivity(signUp));
        JSONObject detail = api("users/login", null, new JSONObject().put("userName", name).put("password", PASSWORD))
                .getJSONObject("userDetail");
        // A non-empty profilePicUrl in the backend's user detail shows the cropped photo was
        // uploaded.
        assertFalse(detail.getString("profilePicUrl").isEmpty());
    }

    @Test
    public void signUpScreenRecreatedWhileTheCameraIsOpenCropsThePhoto() throws Exception {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        Intent camera = takePhoto(controller.get());

        // The result arrives at a new instance, so the photo target must survive recreation for
        // the crop screen to open.
        SignUpActivity signUp = controller.recreate().get();
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);

        assertOpens(CropImageActivity.class, waitForNextActivity(signUp));
    }

    @Test
    public void signUpValidationMessagesInOrder() {
        // Each step taps sign up, expects the message for the current state, then types a value
        // that moves past that check. For the phone field, "abc" is invalid, "55501" is too short,
        // and "5550100200" passes. For confirm, "other12" has the right length but does not match.
        SignUpActivity s = start(SignUpActivity.class, null);
        assertSignUpToast(s, R.string.please_enter_first_name, R.id.activity_sign_up_first_name_et, "Ann");
        assertSignUpToast(s, R.string.please_enter_last_name, R.id.activity_sign_up_last_name_et, "Lee");
        assertSignUpToast(s, R.string.please_enter_user_name_, R.id.activity_sign_up_user_name_et, "ann lee");
        assertSignUpToast(s, R.string.invalid_user_name, R.id.activity_sign_up_user_name_et, "ann.lee");
        assertSignUpToast(s, R.string.please_enter_email_address, R.id.activity_sign_up_e_mail_et, "ann@");
        assertSignUpToast(s, R.string.invalid_email, R.id.activity_sign_up_e_mail_et, "ann@mail.test");
        assertSignUpToast(s, R.string.please_enter_phone_number, R.id.activity_sign_up_phone_number_et, "abc");
        assertSignUpToast(s, R.string.invalid_phone_number, R.id.activity_sign_up_phone_number_et, "55501");
        assertSignUpToast(s, R.string.please_enter_ten_digit_phone_number, R.id.activity_sign_up_phone_number_et, "5550100200");
        assertSignUpToast(s, R.string.please_enter_password, R.id.activity_sign_up_password_et, "abc");
        assertSignUpToast(s, R.string.password_must_greater_then_6, R.id.activity_sign_up_password_et, PASSWORD);
        assertSignUpToast(s, R.string.please_enter_confirm_password, R.id.activity_sign_up_confirm_password_et, "abc");
        assertSignUpToast(s, R.string.confirm_password_must_greater_then_6, R.id.activity_sign_up_confirm_password_et, "other12");
        assertSignUpToast(s, R.string.enter_password_not_match, R.id.activity_sign_up_confirm_password_et, PASSWORD);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void takenUserNameOffersSuggestionsAndIsRefusedOnSubmit() throws Exception {
        String name = uniqueName("taken");
        signUpUser(name, PASSWORD);
        SignUpActivity signUp = start(SignUpActivity.class, null);
        EditText userName = signUp.findViewById(R.id.activity_sign_up_user_name_et);
        userName.setText(name);
        // Leaving the user name field triggers the availability check, which shows suggestions for
        // a taken name.
        userName.getOnFocusChangeListener().onFocusChange(userName, false);

        View suggestions = signUp.findViewById(R.id.llSuggestions);
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.username_taken), userName.getError().toString());
        ListView list = signUp.findViewById(R.id.suggested_usernames_lv);
        // The first suggestion is the taken name with "1" appended.
        assertEquals(name + "1", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(name + "1", userName.getText().toString());
        // Picking a suggestion copies it into the field and hides the list.
        assertEquals(View.GONE, suggestions.getVisibility());

        // fillSignUp types the taken name back in, so the submit goes to the backend and is
        // refused there.
        fillSignUp(signUp, name);
        assertEquals("User name " + name + " is already taken",
                toastAfter(() -> click(signUp, R.id.activity_sign_up_sign_up_btn)));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chatUserChangesReportTheirFailures() throws Exception {
        String login = uniqueName("chat");
        int chatId = quickBloxUser(login, "Chat User");
        File picture = File.createTempFile("avatar", ".png");
        String unknown = uniqueName("gone");
        List<List<String>> errors = new ArrayList<>();
        QBEntityCallbackImpl<Object> callback = new QBEntityCallbackImpl<Object>() {
            @Override
            public void onError(List<String> list) {
                errors.add(list);
            }
        };

        // No chat user has that login, so the session fails (rename, picture); a missing picture fails to upload.
        QuickBloxHelper.getInstance().updateUserName(unknown, uniqueName("renamed"), chatId, callback);
        QuickBloxHelper.getInstance().updateProfilePicture(unknown, chatId, picture, callback);
        QuickBloxHelper.getInstance().updateProfilePicture(login, chatId, new File(picture.getPath() + ".gone"), callback);
        waitUntil(() -> errors.size() == 3);
    }

    // ------------------------------------------------------------------ J5 Facebook sign-up

    @Test
    public void facebookSignUpOpensHome() {
        String first = uniqueName("fbs");
        // A null picture leaves the picture property unset, so this account has no profile photo.
        facebookUser(first, null);
        SignUpActivity signUp = start(SignUpActivity.class, null);
        click(signUp, R.id.activity_sign_up_with_facebook_btn);

        assertOpens(HomeActivity.class, waitForNextActivity(signUp));
        assertEquals("1", prefs().getString("userType", null));
        assertTrue(Integer.parseInt(prefs().getString("quickBloxId", "-1")) > 0);
    }

    // ------------------------------------------------------------------ J6 recover

    @Test
    public void recoverUserNameAndResetPasswordByEmail() throws Exception {
        String name = uniqueName("lost");
        signUpUser(name, PASSWORD);
        // The recovery address the test expects signUpUser to have registered for this name.
        String email = name + "@mail.test";
        LoginActivity login = start(LoginActivity.class, null);

        // The forget-name link opens the recovery screen. Its intent is started by hand, since
        // Robolectric does not launch it.
        click(login, R.id.activity_login_forget_username_tv);
        ResetUserInfoActivity reset = start(ResetUserInfoActivity.class, shadowOf(login).getNextStartedActivity());
        type(reset, R.id.activity_reset_user_name_n_password_user_email_et, email);
        assertEquals("Your user name has been sent to " + email,
                toastAfter(() -> click(reset, R.id.activity_reset_user_name_n_password_submit_btn)));
        // A successful request finishes the recovery screen.
        assertTrue(reset.isFinishing());

        click(login, R.id.activity_login_forget_password_tv);
        ResetUserInfoActivity password = start(ResetUserInfoActivity.class, shadowOf(login).getNextStartedActivity());
        type(password, R.id.activity_reset_user_name_n_password_user_email_et, email);
        assertEquals("Password reset instructions have been sent to " + email,
                toastAfter(() -> click(password, R.id.activity_reset_user_name_n_password_submit_btn)));
        assertTrue(password.isFinishing());
    }

    @Test
    public void recoverWithUnknownEmailStaysOnTheScreen() {
        ResetUserInfoActivity reset = start(ResetUserInfoActivity.class,
                new Intent().putExtra(string(R.string.reset), string(R.string.user_name)));
        type(reset, R.id.activity_reset_user_name_n_password_user_email_et, "nobody@mail.test");
        assertEquals("No account is registered with this e-mail",
                toastAfter(() -> click(reset, R.id.activity_reset_user_name_n_password_submit_btn)));
        // An unknown e-mail shows the backend's message and leaves the screen open.
        assertFalse(reset.isFinishing());

        // The request fails and the device is offline when it does: the screen can be used again.
        backend.stop();
        reset.findViewById(R.id.activity_reset_user_name_n_password_submit_btn).performClick();
        goOffline();
        waitUntil(() -> string(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void goOffline() {
        // Reports a disconnected WiFi network as the active one, so connectivity checks see no
        // connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    // ------------------------------------------------------------------ J7 log out

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        JSONObject user = signUpUser(uniqueName("out"), PASSWORD);
        // Home's chat log-in reads the chat id from the stored session, so it is added before
        // storing.
        user.put("quickBloxId", withQuickBlox(user).getInt("quickBloxId"));
        storeSession(user);
        HomeActivity home = openSettings();
        QBChatService chat = QBChatService.getInstance();
        waitUntil(chat::isLoggedIn);
        // The device registered for pushes, as at log-in.
        GCMRegistrar.register(home, "YOUR_GCM_SENDER_ID");
        runGcmServices();
        assertFalse(GCMRegistrar.getRegistrationId(home).isEmpty());
        click(home, R.id.fragment_setting_logout_ll);

        assertOpens(LoginActivity.class, waitForNextActivity(home));
        // Log-out must end the chat session, clear the GCM registration id, remove the stored user
        // id and token, and make the backend refuse the old token with errorCode "4001".
        waitUntil(() -> !chat.isLoggedIn());
        runGcmServices();
        assertEquals("", GCMRegistrar.getRegistrationId(home));
        assertNull(prefs().getString("userId", null));
        assertNull(prefs().getString("AUTHTOKEN", null));
        assertEquals("4001", api("users/getProfile", user.getString("authToken"), new JSONObject()
                .put("userId", user.getString("userId")).put("profileId", user.getString("userId")))
                .getString("errorCode"));
    }

    @Test
    public void logOutWithTheChatDisconnectedStillEndsTheQuickBloxUserSession() throws Exception {
        JSONObject user = signUpUser(uniqueName("nochat"), PASSWORD);
        user.put("quickBloxId", withQuickBlox(user).getInt("quickBloxId"));
        storeSession(user);
        HomeActivity home = openSettings();
        waitUntil(QBChatService.getInstance()::isLoggedIn);
        // With the chat service already destroyed, log-out must still clear the QuickBlox session
        // user.
        QBChatService.getInstance().destroy();
        click(home, R.id.fragment_setting_logout_ll);

        assertOpens(LoginActivity.class, waitForNextActivity(home));
        waitUntil(() -> QBStore.get().sessionUserId == null);
    }

    @Test
    public void logOutWithoutDeviceTokenIsRefused() throws Exception {
        storeSession(signUpUser(uniqueName("notoken"), PASSWORD));
        // An empty token makes log-out stop with a message, keeping the session and the screen.
        prefs().setString("token", "");
        HomeActivity home = openSettings();

        assertEquals(string(R.string.device_token_error), toastAfter(() -> click(home, R.id.fragment_setting_logout_ll)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(prefs().getString("userId", null));
    }

    // ------------------------------------------------------------------ helpers

    private static SharedPreferenceUtil prefs() {
        // Built fresh on every call over the application context, so it reads whatever the screens
        // stored.
        return new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), null);
    }

    /** Opens the log-in screen and plays the device's part of its GCM registration. */
    private static LoginActivity openLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        // Log-in cannot proceed without a device token, so the GCM services are run and the token
        // is awaited here.
        runGcmServices();
        waitUntil(() -> !prefs().getString("token", "").isEmpty());
        return login;
    }

    private static void facebookUser(String firstName, String pictureUrl) {
        // Each field comes from the first name, so different names give different Facebook users.
        System.setProperty(LoginManager.PROPERTY_USER_ID, firstName + "-fbid");
        System.setProperty(LoginManager.PROPERTY_USER_EMAIL, firstName + "@fb.test");
        System.setProperty(LoginManager.PROPERTY_USER_FIRST_NAME, firstName);
        System.setProperty(LoginManager.PROPERTY_USER_LAST_NAME, "Fb");
        if (pictureUrl != null) {
            System.setProperty(LoginManager.PROPERTY_USER_PICTURE, pictureUrl);
        }
    }

    private static String quickBloxIdOnBackend(String name) {
        try {
            return api("users/login", null, new JSONObject().put("userName", name).put("password", PASSWORD))
                    .getJSONObject("userDetail").getString("quickBloxId");
        } catch (Exception e) {
            // Turns parse or request errors into test failures, so the caller's lambda can return
            // the id directly.
            throw new AssertionError(e);
        }
    }

    private static HomeActivity openSettings() {
        HomeActivity home = start(HomeActivity.class, null);
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // The fifth tab holds the settings fragment with the log-out row. idle lets it lay out
        // before any click.
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        return home;
    }

    /** Picks the camera on the sign-up photo button and writes the photo the camera app takes. */
    static Intent takePhoto(SignUpActivity signUp) throws Exception {
        click(signUp, R.id.item_feed_adapter_user_image_iv);
        Intent optionIntent = shadowOf(signUp).getNextStartedActivity();
        ImageOptionActivity option = start(ImageOptionActivity.class, optionIntent);
        click(option, R.id.activity_pick_image_option_camera_btn);
        // The option screen's result tells sign-up to use the camera, and sign-up then starts the
        // capture intent.
        shadowOf(signUp).receiveResult(optionIntent, Activity.RESULT_OK, shadowOf(option).getResultIntent());

        Intent camera = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names the output file; writing a 60x60 JPEG there produces the file
        // the camera app would leave.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    private static void fillSignUp(SignUpActivity s, String name) {
        type(s, R.id.activity_sign_up_first_name_et, "Ann");
        type(s, R.id.activity_sign_up_last_name_et, "Lee");
        type(s, R.id.activity_sign_up_user_name_et, name);
        type(s, R.id.activity_sign_up_e_mail_et, name + "@mail.test");
        type(s, R.id.activity_sign_up_phone_number_et, "5550100200");
        type(s, R.id.activity_sign_up_password_et, PASSWORD);
        type(s, R.id.activity_sign_up_confirm_password_et, PASSWORD);
    }

    /** Clicks sign up, expects the message, then types the value for the next check. */
    private static void assertSignUpToast(SignUpActivity s, int message, int field, String value) {
        assertEquals(string(message), toastAfter(() -> click(s, R.id.activity_sign_up_sign_up_btn)));
        type(s, field, value);
    }

    /** Runs the action and returns the text of the first toast it shows. */
    private static String toastAfter(Runnable action) {
        // Reset first so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // for the caller.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertOpens(Class<? extends Activity> type, Intent intent) {
        // Compares only the target class name of the intent's component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
