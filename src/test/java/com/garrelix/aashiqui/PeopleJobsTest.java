/*
 * Drives the people features of the home screen through the UI: each test signs up fresh users and
 * sets up friendships, requests or likes through the API helpers, then opens the home screen for
 * one user and clicks tabs, rows and buttons. It waits on list sizes, visibility or toasts, and
 * some tests read the API again to confirm the result. The field home holds the screen opened
 * last, and tabView, tab, view and callFirstFriend all read through it, so openHome must be
 * assigned before any of them runs. Paging is driven by scrollToEnd, which feeds scroll callbacks
 * straight to the listening list or fragment.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrelix.aashiqui.adapters.FriendRequestAdapter;
import com.garrelix.aashiqui.fragments.FriendRequestFragment;
import com.garrelix.aashiqui.fragments.NotificationsFragment;
import com.garrelix.aashiqui.fragments.PairedFriendFragment;
import com.garrelix.aashiqui.fragments.SearchFragment;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.widgets.CustomListView;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J35-J39: search people, paired friends, pairing requests, removing a friend, notifications.
 */
public class PeopleJobsTest extends AppTestBase {

    /**
     * Screen of the current test, read by the tab and view helpers; it is reassigned when a test
     * opens the home screen for a second user.
     */
    private HomeActivity home;

    @Test
    public void searchEveryonePagesUntilNoMoreResults() throws Exception {
        // A per-test prefix, so the search term matches just the users made in this loop; eleven
        // is one more than the first page of ten rows.
        String tag = uniqueName("srch");
        for (int i = 0; i < 11; i++) {
            signUpUser(tag + i, "secret12");
        }
        home = openHome(signUpUser(uniqueName("me"), "secret12"));
        // Tab index 1 holds the search fragment whose views are read next.
        tab(1);
        ((EditText) view(R.id.fragment_search_et)).setText(tag);
        view(R.id.fragment_search_iv).performClick();
        CustomListView all = (CustomListView) view(R.id.fragment_search_lv_all);
        // Only 10 of the 11 matches arrive at first, and each name comes back with " Test"
        // appended.
        waitUntil(() -> rows(all) == 10);
        assertEquals(tag + "0 Test", rowText(all, 0, R.id.item_search_adapter_friend_name_tv));

        // The CustomListView is its own scroll listener; reporting the last row as visible asks
        // for page 2, which brings the eleventh user.
        scrollToEnd(all, all);
        waitUntil(() -> rows(all) == 11);
        // Row 10 holding tag + "10" shows rows come in sign-up order, not by name: by name "…10"
        // would sort before "…2".
        assertEquals(tag + "10 Test", rowText(all, 10, R.id.item_search_adapter_friend_name_tv));

        // A third scroll asks past the end, so the list keeps its 11 rows and only a toast reports
        // the empty page.
        scrollToEnd(all, all);
        waitUntil(() -> "No more results found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(all));

        // The Friends tab, with no friend yet, words its empty answer by its own list.
        view(R.id.fragment_search_friends_tab_ll).performClick();
        waitUntil(() -> "No results found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchFriendsTabListsOnlyFriends() throws Exception {
        String tag = uniqueName("fr");
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        // Only user a is paired with me; b matches the same tag but must not appear in the friends
        // list.
        pair(signUpUser(tag + "a", "secret12"), me);
        signUpUser(tag + "b", "secret12");
        home = openHome(me);
        tab(1);
        view(R.id.fragment_search_friends_tab_ll).performClick();
        ListView friends = (ListView) view(R.id.fragment_search_lv_friends);
        waitUntil(() -> rows(friends) == 1);
        assertEquals(tag + "a Test", rowText(friends, 0, R.id.item_search_adapter_friend_name_tv));
        assertEquals(View.VISIBLE, friends.getVisibility());
        // Switching tabs swaps which list is shown; the all list is hidden rather than emptied.
        assertEquals(View.GONE, view(R.id.fragment_search_lv_all).getVisibility());
    }

    @Test
    public void pairedFriendsListLoadsMoreOnScroll() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        for (int i = 0; i < 12; i++) {
            // Twelve friends: ten fill page 1 and two arrive with page 2.
            pair(signUpUser(uniqueName("pf"), "secret12"), me);
        }
        home = openHome(me);
        tab(3);
        // Here the fragment, not the list, is the scroll listener handed to scrollToEnd.
        PairedFriendFragment paired = (PairedFriendFragment) shown(home);
        ListView list = (ListView) view(R.id.fragment_friend_paired_friend_lv);
        waitUntil(() -> rows(list) == 10);
        assertTrue(rowText(list, 0, R.id.item_friend_adapter_friend_name_tv).endsWith(" Test"));

        scrollToEnd(paired, list);
        waitUntil(() -> rows(list) == 12);
        assertEquals(View.GONE, view(R.id.fragment_friend_empty_list_tv).getVisibility());

        // A removal reloads page 1; the next scroll brings back the friend on page 2.
        rowView(list, 0).findViewById(R.id.item_friend_adapter_paired_friend_reject_iv).performClick();
        waitUntil(() -> rows(list) == 10);
        scrollToEnd(paired, list);
        // After the removal 11 friends remain: the reloaded page 1 shows 10 and the next page adds
        // the last one.
        waitUntil(() -> rows(list) == 11);
    }

    @Test
    public void pairingRequestsAcceptRejectAndResetBadge() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        JSONObject b = signUpUser(uniqueName("b"), "secret12");
        JSONObject c = signUpUser(uniqueName("c"), "secret12");
        // Two pending requests to me, b's and then c's; the badge on tab 3 counts them before that
        // tab is opened.
        request(b, me);
        request(c, me);
        home = openHome(me);
        TextView badge = (TextView) tabView(3).findViewById(R.id.item_tab_icon_tv_count);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        tab(3);
        view(R.id.fragment_friend_pairing_request_tv).performClick();
        idle();
        // The pairing request text swaps in FriendRequestFragment, which uses the same list id as
        // the paired list.
        assertTrue(shown(home) instanceof FriendRequestFragment);
        ListView list = (ListView) view(R.id.fragment_friend_paired_friend_lv);
        // The badge is checked in the same wait as the rows, so the test passes whichever finishes
        // first.
        waitUntil(() -> rows(list) == 2 && badge.getVisibility() == View.GONE);
        // Row 0 is c, the later request, so requests are listed newest first.
        assertEquals(c.getString("userName") + " has sent you a pairing request",
                rowText(list, 0, R.id.item_friend_adapter_friend_name_tv));

        // Accepting c in row 0 leaves b as the only row, which is then rejected; the API check
        // below must therefore list c alone.
        rowView(list, 0).findViewById(R.id.item_friend_adapter_paired_friend_accept_iv).performClick();
        waitUntil(() -> rows(list) == 1);
        assertEquals("Pairing request accepted", ShadowToast.getTextOfLatestToast());
        rowView(list, 0).findViewById(R.id.item_friend_adapter_paired_friend_reject_iv).performClick();
        waitUntil(() -> view(R.id.fragment_friend_empty_list_tv).getVisibility() == View.VISIBLE);
        assertEquals("Pairing request rejected", ShadowToast.getTextOfLatestToast());

        JSONArray friends = api("friends/getUserFriends", me.getString("authToken"),
                new JSONObject().put("userId", me.getString("userId")).put("page", 1)).getJSONArray("friendsList");
        assertEquals(1, friends.length());
        assertEquals(c.getString("userId"), friends.getJSONObject(0).getString("userId"));
    }

    @Test
    public void pairingRequestsLoadMoreAsksForTheNextPage() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        for (int i = 0; i < 11; i++) {
            request(signUpUser(uniqueName("rq"), "secret12"), me);
        }
        home = openHome(me);
        tab(3);
        view(R.id.fragment_friend_pairing_request_tv).performClick();
        idle();
        FriendRequestFragment requests = (FriendRequestFragment) shown(home);
        ListView list = (ListView) view(R.id.fragment_friend_paired_friend_lv);
        waitUntil(() -> rows(list) == 10);

        scrollToEnd(requests, list);
        waitUntil(() -> rows(list) == 11);
        // The last page is past the end: an empty answer keeps every row.
        scrollToEnd(requests, list);
        // The row count stays at 11 either way, so the footer going away is what shows the last
        // page has been answered.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(11, rows(list));
    }

    /** A row made for a friend (no friendshipId), bound again for a pending request, shows accept. */
    @Test
    public void pairingRequestRowBoundOverAFriendRowCanBeAccepted() throws Exception {
        home = openHome(signUpUser(uniqueName("me"), "secret12"));
        // friend has no friendshipId and request has one; binding the request into the row made
        // for friend is how ListView recycles rows.
        FriendModel friend = new FriendModel();
        friend.userId = "1";
        FriendModel request = new FriendModel();
        request.userId = "2";
        request.friendshipId = "7";
        ListView list = new ListView(home);
        list.setAdapter(new FriendRequestAdapter(home, new ArrayList<>(Arrays.asList(friend, request)), null));

        View recycled = list.getAdapter().getView(0, null, list);
        View row = list.getAdapter().getView(1, recycled, list);
        // The accept button must end up visible even though the recycled row was first bound for a
        // friend.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_friend_adapter_paired_friend_accept_iv).getVisibility());
    }

    @Test
    public void failedCallStartClosesTheProgressDialog() throws Exception {
        // The friend's chat id names no QuickBlox user: the callee lookup fails.
        JSONObject me = withQuickBlox(signUpUser(uniqueName("me"), "secret12"));
        JSONObject friend = signUpUser(uniqueName("b"), "secret12");
        api("users/updateQuickBloxData", token(friend), new JSONObject().put("userId", id(friend)).put("quickBloxId", 987654));
        pair(friend, me);
        home = openHome(me);
        // The call is tried only once the chat login has finished, so the failure comes from the
        // callee lookup.
        waitUntil(() -> QBChatService.getInstance().isLoggedIn());
        callFirstFriend();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.server_issue_try_again), ShadowToast.getTextOfLatestToast());

        // No chat session yet, and the user has no chat account: the session is refused.
        QBStore.reset();
        // Dropping the first toast means the final assertion can only match a toast from the
        // second attempt.
        ShadowToast.reset();
        JSONObject noChat = signUpUser(uniqueName("nochat"), "secret12");
        // The same friend is paired with the new user, so tab 3 again holds the single row
        // callFirstFriend waits for.
        pair(friend, noChat);
        home = openHome(noChat);
        callFirstFriend();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.server_issue_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** The post screen's tag list, opened again, lists and tags a friend paired in between. */
    @Test
    public void tagListTakesFriendsPairedSinceItOpened() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        pair(signUpUser(uniqueName("b"), "secret12"), me);
        home = openHome(me);
        // The home fragment's view must exist before its status tab can be clicked.
        waitUntil(() -> shown(home) != null && shown(home).getView() != null);
        home.findViewById(R.id.fragment_home_update_status_tab_tv).performClick();
        idle();
        ListView friends = (ListView) view(R.id.fragment_update_photo_n_status_friend_lv);
        view(R.id.fragment_update_photo_n_status_friends_iv).performClick();
        waitUntil(() -> rows(friends) == 1);

        JSONObject c = signUpUser(uniqueName("c"), "secret12");
        pair(c, me);
        // Tapping the friends icon again loads the list anew, so c, paired after the first load,
        // shows up as row 1.
        view(R.id.fragment_update_photo_n_status_friends_iv).performClick();
        waitUntil(() -> rows(friends) == 2);
        // Tapping c's row tags c, which shows the tag-friend bar.
        rowView(friends, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.fragment_update_photo_n_status_tag_friend_ll).getVisibility());
    }

    @Test
    public void removingTheOnlyFriendShowsTheEmptyList() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        JSONObject b = signUpUser(uniqueName("b"), "secret12");
        pair(b, me);
        home = openHome(me);
        tab(3);
        ListView list = (ListView) view(R.id.fragment_friend_paired_friend_lv);
        waitUntil(() -> rows(list) == 1);

        rowView(list, 0).findViewById(R.id.item_friend_adapter_paired_friend_reject_iv).performClick();
        waitUntil(() -> view(R.id.fragment_friend_empty_list_tv).getVisibility() == View.VISIBLE);
        assertEquals("Removed from your paired friends", ShadowToast.getTextOfLatestToast());
        // The removal is checked from b's side too: b's own friend list comes back empty.
        assertEquals(0, api("friends/getUserFriends", b.getString("authToken"),
                new JSONObject().put("userId", b.getString("userId")).put("page", 1))
                .getJSONArray("friendsList").length());
    }

    @Test
    public void notificationsListAndUnreadCount() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        JSONObject b = signUpUser(uniqueName("b"), "secret12");
        JSONObject c = signUpUser(uniqueName("c"), "secret12");
        request(b, me);
        // Two notifications for me: b's pairing request and c's profile like.
        api("users/likeProfile", c.getString("authToken"),
                new JSONObject().put("userId", c.getString("userId")).put("profileId", me.getString("userId")));
        home = openHome(me);
        TextView bell = (TextView) view(R.id.fragment_home_notifications_count_tv);
        waitUntil(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("2", bell.getText().toString());

        view(R.id.fragment_home_notifications_tab_tv).performClick();
        idle();
        assertTrue(shown(home) instanceof NotificationsFragment);
        // Opening the notifications hides the bell count at once; the API below then reports no
        // unread ones.
        assertEquals(View.GONE, bell.getVisibility());
        ListView list = (ListView) view(R.id.lv_comments_feed);
        waitUntil(() -> rows(list) == 2);
        // Row 0 is c's like, made after b's request, so notifications are listed newest first as
        // well.
        assertEquals(c.getString("userName") + " liked your profile",
                rowText(list, 0, R.id.item_chat_list_sender_name_tv));
        assertEquals("0", api("notifications/getNotificationCount", me.getString("authToken"),
                new JSONObject().put("userId", me.getString("userId"))).getString("count"));
    }

    @Test
    public void emptyListsShowTheirNoResultTexts() throws Exception {
        home = openHome(signUpUser(uniqueName("me"), "secret12"));
        view(R.id.fragment_home_notifications_tab_tv).performClick();
        idle();
        TextView noNotifications = (TextView) view(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        waitUntil(() -> noNotifications.getVisibility() == View.VISIBLE);
        assertEquals("No notifications found", noNotifications.getText().toString());

        tab(3);
        // The friend tab shows its empty text first, and waiting for it lets that load end before
        // switching to requests.
        waitUntil(() -> view(R.id.fragment_friend_empty_list_tv).getVisibility() == View.VISIBLE);
        view(R.id.fragment_friend_pairing_request_tv).performClick();
        idle();
        TextView noRequests = (TextView) view(R.id.fragment_friend_empty_list_tv);
        waitUntil(() -> shown(home) instanceof FriendRequestFragment && noRequests.getVisibility() == View.VISIBLE);
        assertEquals("No pairing requests found", noRequests.getText().toString());

        tab(1);
        ((EditText) view(R.id.fragment_search_et)).setText(uniqueName("nobody"));
        view(R.id.fragment_search_iv).performClick();
        waitUntil(() -> "No results found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows((ListView) view(R.id.fragment_search_lv_all)));
    }

    @Test
    public void offlineSearchAndPairingRequestsSendNothing() throws Exception {
        JSONObject me = signUpUser(uniqueName("me"), "secret12");
        home = openHome(me);
        tab(3);
        waitUntil(() -> view(R.id.fragment_friend_empty_list_tv).getVisibility() == View.VISIBLE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline; it is not restored, so this holds for
        // the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        view(R.id.fragment_friend_pairing_request_tv).performClick();
        idle();
        // Still PairedFriendFragment: offline, the request screen is not opened.
        assertTrue(shown(home) instanceof PairedFriendFragment);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        tab(1);
        // Clears the earlier toast so the next assertion sees only the one the search shows.
        ShadowToast.reset();
        ((EditText) view(R.id.fragment_search_et)).setText(me.getString("userName").substring(0, 2));
        view(R.id.fragment_search_iv).performClick();
        idle();
        assertTrue(shown(home) instanceof SearchFragment);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows((ListView) view(R.id.fragment_search_lv_all)));
    }

    // ------------------------------------------------------------------ helpers

    private View tabView(int index) {
        // Tab buttons are the TabHost widget's children in tab order; the tests use 1 for search
        // and 3 for friends.
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index);
    }

    private void tab(int index) {
        tabView(index).performClick();
        idle();
    }

    private View view(int id) {
        // Searches only the fragment now shown, so a view of another fragment is not found.
        return shown(home).getView().findViewById(id);
    }

    private static View rowView(ListView list, int position) {
        // Builds a fresh row with no recycled view each time, so clicks run through the listeners
        // the adapter sets while binding.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int textId) {
        return text(rowView(list, position), textId);
    }

    /** Taps the call icon of the first paired friend and answers the call options with audio. */
    private void callFirstFriend() {
        tab(3);
        ListView list = (ListView) view(R.id.fragment_friend_paired_friend_lv);
        waitUntil(() -> rows(list) == 1);
        rowView(list, 0).findViewById(R.id.item_friend_adapter_paired_friend_call).performClick();
        // The call icon starts an options screen for a result; the test starts that Intent itself,
        // picks audio and hands the answer back to home as if the screen had finished.
        Intent options = shadowOf(home).getNextStartedActivity();
        CallOptionActivity option = start(CallOptionActivity.class, options);
        option.findViewById(R.id.activity_option_audio_call).performClick();
        shadowOf(home).receiveResult(options, Activity.RESULT_OK, shadowOf(option).getResultIntent());
        // The progress dialog must be showing right after the answer, so the tests' later waits
        // prove it was closed after the failure.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Plays the user scrolling the list to its end: the list's scroll callbacks, as ListView makes them. */
    private static void scrollToEnd(AbsListView.OnScrollListener listener, ListView list) {
        // Visible count equal to the total count puts every row, the last included, on screen, and
        // the idle state follows as when scrolling stops.
        int count = list.getCount();
        listener.onScroll(list, 0, count, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
