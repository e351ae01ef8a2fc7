/*
 * Walks each settings row of HomeActivity against the live backend. openSettings signs up a fresh
 * user and opens the settings tab, and openRow taps a row and returns the fragment on top. Each
 * test then fills fields, submits and waits for the expected toast. Outcomes are checked on
 * screen, as the fragment left on top, and on the server through direct API calls or a fresh
 * log-in. The validation tests share one loop: submit, expect the next message, fill the field
 * that clears it, and repeat until only the server's own refusal is left.
 */
package com.garrelix.aashiqui;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrelix.aashiqui.fragments.ChangePasswordFragment;
import com.garrelix.aashiqui.fragments.ChangeUserNameFragment;
import com.garrelix.aashiqui.fragments.ChatHistoryFragment;
import com.garrelix.aashiqui.fragments.InviteFriendsFragment;
import com.garrelix.aashiqui.fragments.NotificationFragment;
import com.garrelix.aashiqui.fragments.SettingFragment;
import com.garrelix.aashiqui.fragments.TermsConditionsFragment;
import com.garrelix.aashiqui.fragments.UpdateProfileFragment;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J28-J34: the screens of the settings tab.
 */
public class SettingsJobsTest extends AppTestBase {

    /**
     * CURRENT, NEW and CONFIRM are the change-password fields (NEW also holds nothing in the
     * user-name form, which has its own id); SUBMIT is the button tapped in the profile, password
     * and user-name screens alike; the rest are update-profile fields.
     */
    private static final int CURRENT = R.id.fragment_change_password_and_user_name_update_profile_current_details_et;
    private static final int NEW = R.id.fragment_change_password_and_user_name_update_profile_new_details_et;
    private static final int CONFIRM = R.id.fragment_change_password_and_user_name_update_profile_confirm_details_et;
    private static final int SUBMIT = R.id.fragment_update_profile_submit_btn;
    private static final int FIRST = R.id.fragment_update_profile_first_name_et;
    private static final int LAST = R.id.fragment_update_profile_last_name_et;
    private static final int PHONE = R.id.fragment_update_profile_phone_number_et;
    private static final int EMAIL = R.id.fragment_update_profile_email_et;

    /**
     * home and me are set by openSettings or by the test itself; prefs reads the session values
     * the app stores, such as userName.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtil prefs = new SharedPreferenceUtil(app, null);
    private HomeActivity home;
    private JSONObject me;

    @Test
    public void editProfileSavesTheDetails() throws Exception {
        openSettings();
        assertTrue(openRow(R.id.fragment_setting_update_profile_ll) instanceof UpdateProfileFragment);
        // Typing waits until the loaded first-name field holds the user name, the value a fresh
        // sign-up shows there.
        waitUntil(() -> me.optString("userName").equals(field(FIRST).getText().toString()));
        field(FIRST).setText("Asha");
        field(PHONE).setText("5550101234");
        field(R.id.fragment_update_profile_about_me_et).setText("Hello there");
        click(view(home), SUBMIT);
        waitForToast("Profile updated");
        // On success the form closes back to the settings list, and the saved values are then read
        // back from the server's profile.
        assertTrue(top(home) instanceof SettingFragment);
        JSONObject detail = api("users/getProfile", token(me), new JSONObject().put("userId", id(me)).put("profileId", id(me)))
                .getJSONObject("profileDetail");
        assertEquals("Asha", detail.getString("firstName"));
        assertEquals("5550101234", detail.getString("phone"));
        assertEquals("Hello there", detail.getString("aboutMe"));
    }

    @Test
    public void editProfileChecksFieldsInOrderThenShowsARefusal() throws Exception {
        JSONObject other = signUpUser(uniqueName("h13o"), "secret1");
        openSettings();
        openRow(R.id.fragment_setting_update_profile_ll);
        // Waits for the loaded email, then clears the four required fields so validation starts
        // again from the first.
        waitUntil(() -> !field(EMAIL).getText().toString().isEmpty());
        for (int id : new int[]{FIRST, LAST, PHONE, EMAIL}) {
            field(id).setText("");
        }
        // fields[i] and values[i] answer messages[i]. After each expected toast, that field gets
        // the value that clears it and sets off the next check. For the phone: empty gives the
        // enter-phone message, "abcdefghij" is invalid, "12345" is not ten digits, and
        // "5550101234" passes. The eighth message has no field, since it is the server refusing
        // the other user's email.
        int[] fields = {FIRST, LAST, PHONE, PHONE, PHONE, EMAIL, EMAIL};
        String[] values = {"A", "B", "abcdefghij", "12345", "5550101234", "bad", other.getString("email")};
        String[] messages = {string(R.string.please_enter_first_name), string(R.string.please_enter_last_name),
                string(R.string.please_enter_phone_number), string(R.string.invalid_phone_number),
                string(R.string.please_enter_ten_digit_phone_number), string(R.string.please_enter_email_address),
                string(R.string.invalid_email), "This e-mail is already registered"};
        for (int i = 0; i < messages.length; i++) {
            click(view(home), SUBMIT);
            waitForToast(messages[i]);
            if (i < fields.length) {
                field(fields[i]).setText(values[i]);
            }
        }
        // Refused by the server, the form stays on top.
        assertTrue(top(home) instanceof UpdateProfileFragment);
    }

    @Test
    public void changePasswordLetsTheNewPasswordLogIn() throws Exception {
        openSettings();
        assertTrue(openRow(R.id.fragment_setting_change_password_ll) instanceof ChangePasswordFragment);
        field(CURRENT).setText("secret1");
        field(NEW).setText("secret22");
        field(CONFIRM).setText("secret22");
        click(view(home), SUBMIT);
        waitForToast("Password changed");
        assertTrue(top(home) instanceof SettingFragment);
        JSONObject login = new JSONObject().put("userName", me.getString("userName")).put("password", "secret22");
        // The new password is checked on the backend directly, not through the screen.
        assertEquals("2000", api("users/login", null, login).getString("errorCode"));
    }

    @Test
    public void changePasswordChecksFieldsInOrderThenShowsARefusal() throws Exception {
        openSettings();
        openRow(R.id.fragment_setting_change_password_ll);
        // Traced: an empty current password fails first, then "abc" is too short and "wrongpass"
        // passes the length check. New and confirm go the same way, and "secret23" fails to match
        // "secret22". The final submit reaches the server, which refuses "wrongpass" as the
        // current password.
        int[] fields = {CURRENT, CURRENT, NEW, NEW, CONFIRM, CONFIRM, CONFIRM};
        String[] values = {"abc", "wrongpass", "abc", "secret22", "abc", "secret23", "secret22"};
        String[] messages = {string(R.string.please_current_password), string(R.string.current_password_must_greater_then_6),
                string(R.string.please_new_password), string(R.string.new_current_password_must_greater_then_6),
                string(R.string.please_enter_confirm_password), string(R.string.confirm_password_must_greater_then_6),
                string(R.string.enter_password_not_match), "Current password is wrong"};
        for (int i = 0; i < messages.length; i++) {
            click(view(home), SUBMIT);
            waitForToast(messages[i]);
            if (i < fields.length) {
                field(fields[i]).setText(values[i]);
            }
        }
        assertTrue(top(home) instanceof ChangePasswordFragment);
    }

    @Test
    public void changeUserNameRenamesTheChatUserAndTheNextLogInUsesIt() throws Exception {
        JSONObject user = signUpUser(uniqueName("h13n"), "secret1");
        // This user needs a real log-in: logIn returns the intent the log-in screen started, which
        // opens HomeActivity.
        home = start(HomeActivity.class, logIn(user.getString("userName")));
        home.getTabHost().setCurrentTabByTag("setting");
        idle();
        assertTrue(openRow(R.id.fragment_setting_change_user_name_ll) instanceof ChangeUserNameFragment);
        String newName = uniqueName("h13r");
        field(R.id.fragment_change_username_new_username).setText(newName);
        click(view(home), SUBMIT);
        waitForToast("User name changed");
        assertTrue(top(home) instanceof SettingFragment);
        // The new name must be stored in the preferences, and a log-in with it must reach
        // HomeActivity.
        assertEquals(newName, prefs.getString("userName", ""));

        Intent next = logIn(newName);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changeUserNameNeedsANameAndAFreeOne() throws Exception {
        JSONObject other = signUpUser(uniqueName("h13t"), "secret1");
        openSettings();
        openRow(R.id.fragment_setting_change_user_name_ll);
        click(view(home), SUBMIT);
        // The empty-name message shows at once with no request; the taken name is refused by the
        // server, and the stored name stays unchanged.
        assertEquals(string(R.string.please_enter_new_user_name), ShadowToast.getTextOfLatestToast());
        field(R.id.fragment_change_username_new_username).setText(other.getString("userName"));
        click(view(home), SUBMIT);
        waitForToast("User name " + other.getString("userName") + " is already taken");
        assertTrue(top(home) instanceof ChangeUserNameFragment);
        assertEquals(me.getString("userName"), prefs.getString("userName", ""));
    }

    @Test
    public void termsOpenFromSettingsAndFromSignUp() throws Exception {
        openSettings();
        assertTrue(openRow(R.id.fragment_setting_terms_policies_ll) instanceof TermsConditionsFragment);
        WebView page = home.findViewById(R.id.fragment_and_activity_terms_policies_wv);
        // The terms page loads the URL from the string resource, both inside settings and as its
        // own activity opened from sign-up; back pops the fragment or finishes the activity.
        assertEquals(string(R.string.terms_and_condition_url), shadowOf(page).getLastLoadedUrl());
        click(view(home), R.id.toolbar_back_iv);
        assertTrue(top(home) instanceof SettingFragment);

        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        signUp.findViewById(R.id.activity_sign_up_terms_condition_tv).performClick();
        TermsConditionActivity terms = start(TermsConditionActivity.class, shadowOf(signUp).getNextStartedActivity());
        page = terms.findViewById(R.id.fragment_and_activity_terms_policies_wv);
        assertEquals(string(R.string.terms_and_condition_url), shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.toolbar_back_iv).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void notificationSettingsAreSavedAndReadBack() throws Exception {
        openSettings();
        String pairRequests = string(R.string.notify_when_someone_sends_pair_request);
        assertTrue(openRow(R.id.fragment_setting_notification_ll) instanceof NotificationFragment);
        // The preference is keyed by the row's label text and holds the y or n string; the load
        // must set it to y before the switch is tapped.
        waitUntil(() -> string(R.string.y).equals(prefs.getString(pairRequests, "")));
        click(view(home), R.id.fragment_notification_notify_when_someone_sends_pair_request_state_iv);
        // The update_status menu item saves; the server must then hold "n" for pair requests and
        // still "y" for messages.
        shadowOf(home).clickMenuItem(R.id.update_status);
        waitForToast(string(R.string.notification_Settings_saved_successfully));
        assertTrue(top(home) instanceof SettingFragment);
        waitUntil(() -> string(R.string.n).equals(prefs.getString(pairRequests, "")));
        JSONObject settings = api("notifications/getNotificationSettings", token(me), new JSONObject().put("userId", id(me)))
                .getJSONObject("settings");
        assertEquals("n", settings.getString("friendRequestNotificationEnabled"));
        assertEquals("y", settings.getString("messageNotificationEnabled"));
        // Reopened, the setting that is off shows the off switch.
        openRow(R.id.fragment_setting_notification_ll);
        ImageView pairState = view(home).findViewById(R.id.fragment_notification_notify_when_someone_sends_pair_request_state_iv);
        // On reopening, the switch image is compared by the drawable resource it was made from.
        assertEquals(R.drawable.notification_off, shadowOf(pairState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationSwitchTappedOnShowsOffWhenTheServerSaysOffOnResume() throws Exception {
        me = signUpUser(uniqueName("h13s"), "secret1");
        // The server is set to off before the screen ever loads, and the stored session lets
        // HomeActivity open logged in.
        api("notifications/updateNotificationSettings", token(me), new JSONObject().put("userId", id(me))
                .put("friendRequestNotificationEnabled", "n"));
        storeSession(me);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        home = controller.get();
        home.getTabHost().setCurrentTabByTag("setting");
        idle();
        openRow(R.id.fragment_setting_notification_ll);
        String pairRequests = string(R.string.notify_when_someone_sends_pair_request);
        waitUntil(() -> string(R.string.n).equals(prefs.getString(pairRequests, "")));
        ImageView pairState = view(home).findViewById(R.id.fragment_notification_notify_when_someone_sends_pair_request_state_iv);
        // The tap flips only the switch on screen; nothing is saved.
        pairState.performClick();
        assertEquals(R.drawable.notification_on, shadowOf(pairState.getDrawable()).getCreatedFromResId());

        // Left unsaved; back on the screen, the server's off value is read again.
        controller.pause().resume().postResume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.notification_off, shadowOf(pairState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatHistorySettingAndClearingCloseTheProgressDialog() throws Exception {
        openSettings();
        assertTrue(openRow(R.id.fragment_setting_chat_history_btn_ll) instanceof ChatHistoryFragment);
        // Any dialog from opening the row must close first, so the dialog checked after saving is
        // the save's own.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        view(home).findViewById(R.id.fragment_chat_history_save_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Chat history setting saved", ShadowToast.getTextOfLatestToast());

        click(view(home), R.id.fragment_chat_history_clear_btn);
        // Clearing asks for confirmation in a popup; its yes button starts the request, which
        // shows its own dialog and ends with the cleared toast.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_clear_history_yes_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Chat history cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteFriendsBySmsMailCopyTweetAndFacebook() throws Exception {
        openSettings();
        assertTrue(openRow(R.id.fragment_setting_invite_friends_ll) instanceof InviteFriendsFragment);
        // Every channel must carry this exact text: "Hi, ", a newline, the user name, a space and
        // the invite string.
        String text = "Hi, \n" + me.getString("userName") + " " + string(R.string.invite_friend);

        click(view(home), R.id.fragment_invite_friends_send_message_invite_fl);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
        click(view(home), R.id.fragment_invite_friends_email_invite_fl);
        // The mail invite goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
        click(view(home), R.id.fragment_invite_friends_tweet_invite_fl);
        assertEquals(text, shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        click(view(home), R.id.fragment_invite_friends_copy_invite_fl);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.invitation_link_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // A device without a messaging app: the SMS invite tells so.
        shadowOf(app).checkActivities(true);
        click(view(home), R.id.fragment_invite_friends_send_message_invite_fl);
        assertEquals(string(R.string.no_app_to_send_sms), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // No one signed in to Facebook: the login is cancelled; with an identity the photo is shared.
        click(view(home), R.id.fragment_invite_friends_facebook_invite_fl);
        waitForToast("Facebook login cancel");
        // The property supplies a signed-in Facebook identity for the second tap; the finally
        // block clears it and logs out, so later tests start with no Facebook user.
        System.setProperty("facebook.user.id", "h13-fb");
        try {
            click(view(home), R.id.fragment_invite_friends_facebook_invite_fl);
            waitForToast(string(R.string.link_shared_on_facebook));
        } finally {
            System.clearProperty("facebook.user.id");
            com.facebook.login.LoginManager.getInstance().logOut();
        }
    }

    /** Signs a user up, stores the session and opens the settings tab of HomeActivity. */
    private void openSettings() throws Exception {
        me = signUpUser(uniqueName("h13s"), "secret1");
        home = openSettingsTab(me);
    }

    /** Logs in on LoginActivity as a user would and returns the intent of the screen it opens. */
    private Intent logIn(String userName) {
        // A device token is put in place first; PushJobsTest stores the GCM registration id under
        // this same key.
        prefs.setString("token", "test-device-token");
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        logIn(login, userName, "secret1");
        Intent[] next = new Intent[1];
        // The started intent is caught in a one-element array from inside the lambda, and the wait
        // ends once the log-in has started a screen.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private Fragment openRow(int rowId) {
        // Returns whatever fragment is on top after the tap, so callers can check its type.
        click(view(home), rowId);
        return top(home);
    }

    private EditText field(int id) {
        return view(home).findViewById(id);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text satisfies the
        // wait at once; consecutive expected messages must therefore differ.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
