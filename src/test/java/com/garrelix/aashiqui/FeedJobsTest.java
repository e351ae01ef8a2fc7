/*
 * Robolectric tests that drive HomeActivity against the backend, covering the tabs, the feed and
 * what a post offers. Users, posts, bookmarks and views are created through the backend's JSON
 * API, or through a hand-built multipart request for media posts. The tests then click tabs, rows
 * and popup items and wait until the fragment stack, the feed adapter or the server shows the
 * result. Before each test, createUsers makes a fresh me and friend and pairs them, and home()
 * opens the home screen with me's session. The private helpers find the HomeFragment and its
 * FeedAdapter through the "home" tab's fragment stack, and field reads private fields by
 * reflection.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrelix.aashiqui.adapters.FeedAdapter;
import com.garrelix.aashiqui.fragments.BookmarkFragment;
import com.garrelix.aashiqui.fragments.CommentFragment;
import com.garrelix.aashiqui.fragments.FeedViewsFragment;
import com.garrelix.aashiqui.fragments.HomeFragment;
import com.garrelix.aashiqui.fragments.MessageFragment;
import com.garrelix.aashiqui.fragments.PairedFriendFragment;
import com.garrelix.aashiqui.fragments.SearchFragment;
import com.garrelix.aashiqui.fragments.SettingFragment;
import com.garrelix.aashiqui.fragments.UserProfileFragment;
import com.garrelix.aashiqui.models.FeedModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.VisualizerView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J11-J20: the tabs, the feed and what a post offers, run through HomeActivity. */
public class FeedJobsTest extends AppTestBase {

    /**
     * The user whose session home() opens; most assertions are made from this user's side.
     */
    private JSONObject me;
    /**
     * A second user paired with me, whose posts fill me's feed in most tests.
     */
    private JSONObject friend;

    /**
     * Runs before every test, so each test starts with two new users that have no posts, bookmarks
     * or views of their own.
     */
    @Before
    public void createUsers() throws Exception {
        // uniqueName gives every run new account names on the shared backend.
        me = signUpUser(uniqueName("me"), "secret1");
        friend = signUpUser(uniqueName("fr"), "secret1");
        pair(friend, me);
    }

    // ------------------------------------------------------------------ J11 tabs and stacks

    @Test
    public void tabsKeepTheirOwnStacksAndBackPopsThenLeaves() throws Exception {
        // home() returns only once the feed adapter exists, so the home tab's stack is already
        // built.
        HomeActivity home = home();
        // This pushes BookmarkFragment above HomeFragment in the first tab's stack, so coming back
        // to tab 0 must show it again.
        home.findViewById(R.id.fragment_home_bookmark_tab_tv).performClick();
        waitUntil(() -> top(home) instanceof BookmarkFragment);

        // The expected root fragment for each tab index; the loop starts at 1 because tab 0 now
        // shows the bookmark screen.
        Class<?>[] roots = {HomeFragment.class, SearchFragment.class, MessageFragment.class,
                PairedFriendFragment.class, SettingFragment.class};
        for (int tab = 1; tab < 5; tab++) {
            home.getTabHost().getTabWidget().getChildAt(tab).performClick();
            waitUntil(() -> true);
            // The fragment on top of the selected tab's stack must be the one displayed, so
            // switching tabs never shows another tab's fragment.
            assertEquals(roots[tab], top(home).getClass());
            assertEquals(top(home), shown(home));
        }
        // Tab 0 is selected again, and its stack must still have BookmarkFragment on top.
        home.getTabHost().getTabWidget().getChildAt(0).performClick();
        waitUntil(() -> shown(home) instanceof BookmarkFragment);

        // The first back pops BookmarkFragment, leaving one fragment in the "home" stack; the
        // second back, with nothing left to pop, finishes the activity.
        home.onBackPressed();
        waitUntil(() -> shown(home) instanceof HomeFragment);
        assertEquals(1, home.getFragmentsStackInstance().get("home").size());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void activityResultReachesTheTopFragment() throws Exception {
        // me's own post, so tapping its user name opens me's UserProfileFragment.
        post(me, "my own words", "");
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_user_name_tv).performClick();
        waitUntil(() -> top(home) instanceof UserProfileFragment);
        home.findViewById(R.id.fragment_user_profile_pic_iv).performClick();
        Intent option = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageOptionActivity.class.getName(), option.getComponent().getClassName());

        // Hands the activity a successful result carrying choose_option "Gallery", as
        // ImageOptionActivity would return it.
        shadowOf(home).receiveResult(option, Activity.RESULT_OK,
                new Intent().putExtra("choose_option", "Gallery"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ J12 browse the feed

    @Test
    public void feedShowsPageOneLoadsMoreAndRefreshes() throws Exception {
        // Twelve posts give a full page of 10 plus 2 more, so page 1 and page 2 can be told apart.
        for (int i = 1; i <= 12; i++) {
            post(friend, "status " + i, "");
        }
        HomeActivity home = home();
        // Page 1 holds 10 rows, newest first, so row 0 is "status 12".
        assertEquals(10, feed(home).getCount());
        assertEquals("status 12", text(row(home, 0), R.id.item_feed_adapter_feed_user_post_text_tv));

        // The last three rows are reported visible before the list goes idle, which is the signal
        // that loads page 2.
        scrollToBottom(home);
        waitUntil(() -> feed(home).getCount() == 12);
        // Page 2 adds the last 2 posts, so the oldest, "status 1", sits at index 11.
        assertEquals("status 1", feed(home).getDataList().get(11).statusText);

        post(friend, "fresh news", "");
        pullToRefresh(home, R.id.fragment_home_pull_to_refresh_srl);
        // A refresh replaces the 12 rows with a new page 1 of 10, not appending, and the newest
        // post heads it.
        waitUntil(() -> feed(home).getCount() == 10);
        assertEquals("fresh news", feed(home).getDataList().get(0).statusText);

        // After a load-more, the page 1 sent on the way back from comments replaces the list.
        scrollToBottom(home);
        // Thirteen posts exist now, so page 2 adds the remaining 3 to the 10 rows.
        waitUntil(() -> feed(home).getCount() == 13);
        // Posted after the list was loaded, so only a reload of page 1 can show it.
        post(friend, "newest", "");
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_comment_iv).performClick();
        waitUntil(() -> top(home) instanceof CommentFragment);
        click(home, R.id.toolbar_back_iv);
        // The condition waits for both the fragment to be back on top and the reloaded page to
        // start with "newest".
        waitUntil(() -> top(home) instanceof HomeFragment && "newest".equals(feed(home).getDataList().get(0).statusText));
        // 10 rather than 14 rows shows the returned page 1 replaced the 13 loaded rows instead of
        // being merged into them.
        assertEquals(10, feed(home).getCount());
    }

    @Test
    public void offlineStartShowsTheCachedFeed() throws Exception {
        post(friend, "cached status", "");
        // The first activity is finished so the offline start below is a new HomeActivity.
        home().finish();

        // goOffline clears the active network, so the new activity sees no connection, shows the
        // internet_error toast and reads the cache.
        goOffline();
        HomeActivity offline = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, feed(offline).getCount());
        assertEquals("cached status", feed(offline).getDataList().get(0).statusText);
    }

    @Test
    public void emptyPageCachesNothingSoOfflineShowsNothing() throws Exception {
        // With no posts, page 1 comes back empty and no rows are stored under "feeds/getFeeds".
        HomeActivity home = home();
        assertEquals(0, feed(home).getCount());
        assertEquals(0, home.getAppDatabase().getCount("feeds/getFeeds"));

        goOffline();
        HomeActivity offline = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Offline with nothing cached, the feed list is never given an adapter.
        assertNull(((ListView) offline.findViewById(R.id.fragment_home_feed_lv)).getAdapter());
    }

    @Test
    public void rejectedTokenLeavesTheListEmptyAndDismissesTheDialog() throws Exception {
        post(friend, "hidden", "");
        // The session is stored with a token the server rejects, so the first feed request fails.
        me.put("authToken", "expired");
        storeSession(me);
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The test waits for the latest dialog to close, and then requires that no adapter was set
        // and nothing was cached from the rejected answer.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ListView) home.findViewById(R.id.fragment_home_feed_lv)).getAdapter());
        assertEquals(0, home.getAppDatabase().getCount("feeds/getFeeds"));
    }

    @Test
    public void recycledRowOfAPostWithoutAPhotoShowsNoPicture() throws Exception {
        post(friend, "words only", "");
        postPhoto(friend, "a picture");
        HomeActivity home = home();
        View row = row(home, 0);
        ImageView photo = row.findViewById(R.id.item_feed_adapter_photo_iv);
        // Waits until the photo is loaded, so the reused row has a picture that must be cleared.
        waitUntil(() -> photo.getDrawable() != null);

        // The list hands the same row view to the older post, which has no photo.
        feed(home).getView(1, row, list(home));
        assertEquals("words only", text(row, R.id.item_feed_adapter_feed_user_post_text_tv));
        // Binding a post without a photo must clear the drawable left over from the photo post.
        assertNull(photo.getDrawable());
    }

    /** The place a post carries, where the device's geocoder gives one address line, as many do. */
    @Test
    @Config(shadows = PostingJobsTest.DeviceGeocoder.class)
    public void oneLineAddressGivesThatLineAsTheLocation() throws Exception {
        // standAt gives the DeviceGeocoder shadow this address as a single line, which getLocation
        // must return unchanged.
        PostingJobsTest.standAt("12 Lake Road, Pune 411001, India");
        try {
            assertEquals("12 Lake Road, Pune 411001, India", AppUtil.getLocation(home()));
        } finally {
            // place is static, so it is cleared even when the assertion fails; otherwise later
            // tests would get this address.
            PostingJobsTest.DeviceGeocoder.place = null;
        }
    }

    // ------------------------------------------------------------------ J13 record a view

    @Test
    public void scrollingStopsOnAnUnviewedPostRecordsOneView() throws Exception {
        // A friend's post that me has not viewed, so the first idle scroll state must record one
        // view.
        post(friend, "look at me", "");
        HomeActivity home = home();
        // The list going idle is the moment the fragment records views of the visible posts.
        homeFragment(home).onScrollStateChanged(list(home), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The server's viewed list for the post must hold exactly one viewer before the row's
        // count is checked.
        waitUntil(() -> viewers(friend, feedId(home, 0)).length() == 1);
        assertEquals("1", text(row(home, 0), R.id.item_feed_adapter_feeds_view_tv));

        // A second idle on a post already viewed must not add a view; the row's count stays at
        // "1".
        homeFragment(home).onScrollStateChanged(list(home), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> true);
        assertEquals("1", text(row(home, 0), R.id.item_feed_adapter_feeds_view_tv));
    }

    // ------------------------------------------------------------------ J14 play a post's audio

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingTheSoundPlaysItWithTheWaveform() throws Exception {
        // postWithAudio sends a four-byte clip; the player below is the Robolectric shadow, which
        // never decodes it.
        postWithAudio(friend, "listen");
        HomeActivity home = home();
        String audioUrl = feed(home).getDataList().get(0).audioUrl;
        // ShadowMediaPlayer accepts a data source only when media info is registered for it: here
        // a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = row(home, 0);
        View sound = row.findViewById(R.id.item_feed_adapter_sound_fl);
        assertEquals(View.VISIBLE, sound.getVisibility());

        // The first tap starts playback; the waveform becomes visible and the progress bar is
        // hidden once the player has started.
        sound.performClick();
        VisualizerView waveform = row.findViewById(R.id.item_feed_adapter_visualizer_view);
        waitUntil(() -> waveform.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        // field reads the adapter's private player, whose shadow state shows playback really
        // started.
        MediaPlayer player = field(feed(home), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // The audio framework hands the Visualizer a waveform capture, which the view draws.
        Visualizer visualizer = field(feed(home), "mVisualizer");
        // The visualizer must be enabled while playing, or no capture would reach the view.
        assertTrue(visualizer.getEnabled());
        ((ShadowVisualizer) Shadow.extract(visualizer)).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                }
                return Visualizer.SUCCESS;
            }
        });
        ((ShadowVisualizer) Shadow.extract(visualizer)).triggerDataCapture();
        // The test does not lay the view out, so it is measured and laid out at an exact 200 by
        // 100 before drawing.
        waveform.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        waveform.layout(0, 0, 200, 100);
        // Under NATIVE graphics mode the Canvas really rasterizes, so drawn pixels can be counted.
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(drawn));
        // Counts pixels with nonzero alpha out of 20000; more than 200 means more than one per
        // column on average, which a blank view cannot give.
        int linePixels = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                linePixels += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(linePixels > 200);

        // A second tap stops playback: the waveform turns INVISIBLE and the play icon shows again.
        sound.performClick();
        assertEquals(View.INVISIBLE, waveform.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_feed_adapter_sound_iv).getVisibility());
    }

    // ------------------------------------------------------------------ J15 bookmarks

    @Test
    public void bookmarkAPostListItThenUnbookmarkIt() throws Exception {
        // friend's post, bookmarked by me from the home feed.
        post(friend, "keep this", "");
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_feed_bookmark_iv).performClick();
        // The model's isBookmark flag turns to "1" once the server accepts the bookmark.
        waitUntil(() -> "1".equals(feed(home).getDataList().get(0).isBookmark));

        home.findViewById(R.id.fragment_home_bookmark_tab_tv).performClick();
        // The bookmark screen uses the list id lv_comments_feed; the wait covers the view and its
        // adapter, which appear at different times.
        waitUntil(() -> top(home) instanceof BookmarkFragment && list(home, R.id.lv_comments_feed).getAdapter() != null);
        ListView bookmarks = list(home, R.id.lv_comments_feed);
        assertEquals(1, bookmarks.getAdapter().getCount());
        View bookmarkRow = bookmarks.getAdapter().getView(0, null, bookmarks);
        assertEquals("keep this", text(bookmarkRow, R.id.item_feed_adapter_feed_user_post_text_tv));

        // Unbookmarking from the bookmark screen must show the empty label, reset the home feed's
        // model to "0" and leave the server's bookmark list empty.
        bookmarkRow.findViewById(R.id.item_feed_adapter_feed_bookmark_iv).performClick();
        TextView none = home.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No bookmarks found", none.getText().toString());
        assertEquals("0", feed(home).getDataList().get(0).isBookmark);
        assertEquals(0, api("feeds/getBookmarkList", me.getString("authToken"),
                new JSONObject().put("userId", me.getString("userId")).put("page", "1")).getJSONArray("bookmarkList").length());
    }

    @Test
    public void unbookmarkingTheLastBookmarkLeftOnTheServerShowsTheEmptyList() throws Exception {
        post(friend, "first", "");
        post(friend, "second", "");
        // The newest post heads page 1, so this is the id of "second".
        String second = firstFeedId(me);
        for (int i = 0; i < 2; i++) {
            // Both posts are bookmarked on the server before the app opens.
            bookmark(me, api("feeds/getFeeds", token(me), new JSONObject().put("userId", id(me)).put("page", 1))
                    .getJSONArray("feeds").getJSONObject(i).getString("postId"));
        }
        HomeActivity home = home();
        ListView bookmarks = openBookmarks(home, 2);
        // "first" is unbookmarked elsewhere (another screen or device), so the list shown is behind.
        bookmark(me, feedId(home, 1));

        // The bookmark list's order is not assumed, so the row holding "second" is found by its
        // postId.
        int secondRow = ((FeedModel) bookmarks.getAdapter().getItem(0)).postId.equals(second) ? 0 : 1;
        bookmarks.getAdapter().getView(secondRow, null, bookmarks)
                .findViewById(R.id.item_feed_adapter_feed_bookmark_iv).performClick();
        TextView none = home.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No bookmarks found", none.getText().toString());
        // The list itself is hidden, not just emptied, even though the shown list still held
        // "first".
        assertEquals(View.GONE, bookmarks.getVisibility());
    }

    @Test
    public void bookmarksOpenedEmptyShowPageOneWhenTheScreenIsShownAgain() throws Exception {
        post(friend, "later kept", "");
        HomeActivity home = home();
        home.findViewById(R.id.fragment_home_bookmark_tab_tv).performClick();
        waitUntil(() -> top(home) instanceof BookmarkFragment && home.findViewById(
                R.id.fragment_message_n_notifications_n_bookmark_no_result_tv).getVisibility() == View.VISIBLE);
        // The bookmark is made on the server while the empty screen is showing.
        bookmark(me, feedId(home, 0));

        // Another tab and back: the bookmark screen's view is built again.
        home.getTabHost().getTabWidget().getChildAt(1).performClick();
        waitUntil(() -> shown(home) instanceof SearchFragment);
        home.getTabHost().getTabWidget().getChildAt(0).performClick();
        waitUntil(() -> shown(home) instanceof BookmarkFragment);
        // BookmarkFragment is already on top, so openBookmarks only waits for the rebuilt list to
        // hold 1 post.
        openBookmarks(home, 1);
    }

    // ------------------------------------------------------------------ J16 report, J17 delete

    @Test
    public void reportingAFriendsPostRemovesItFromTheFeed() throws Exception {
        // For a friend's post, the option icon opens the action menu with the inappropriate entry.
        post(friend, "rude words", "");
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_option_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.user_profile_action_menu_feed_option_inappropriate_tv).performClick();
        // Reporting removes the post from the feed and closes the menu.
        waitUntil(() -> feed(home).getCount() == 0);
        assertEquals("Post reported", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    @Test
    public void deletingOnesOwnPostRemovesIt() throws Exception {
        // For me's own post, the option icon opens the delete confirmation instead of the report
        // menu.
        post(me, "regret this", "");
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_option_iv).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.pop_window_delete_message_yes_btn).performClick();
        waitUntil(() -> feed(home).getCount() == 0);
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());
        // The post must also be gone on the server, not just from the list.
        assertEquals(0, api("feeds/getFeeds", me.getString("authToken"),
                new JSONObject().put("userId", me.getString("userId")).put("page", 1)).getJSONArray("feeds").length());
    }

    // ------------------------------------------------------------------ J18 tagged friends

    @Test
    public void taggedFriendsListOpensTheFriendsProfile() throws Exception {
        // The friend's user id goes in taggedFriends, so the row lists the friend's name.
        post(me, "with my friend", friend.getString("userId"));
        HomeActivity home = home();
        TextView tags = row(home, 0).findViewById(R.id.item_feed_adapter_tags_tv);
        assertTrue(tags.getText().toString().contains(friend.getString("userName")));

        // Tapping the tags opens a popup listing the tagged friends; tapping that row opens their
        // profile and closes the popup.
        tags.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView taggedList = popup.getContentView().findViewById(R.id.pop_window_feed_tagged_friends_lv);
        assertEquals(1, taggedList.getAdapter().getCount());
        taggedList.getAdapter().getView(0, null, taggedList).performClick();
        // The profile title the test expects is the friend's user name followed by " Test".
        waitUntil(() -> top(home) instanceof UserProfileFragment
                && (friend.optString("userName") + " Test").equals(text(view(home), R.id.toolbar_title)));
        assertFalse(popup.isShowing());
    }

    // ------------------------------------------------------------------ J19 who viewed

    @Test
    public void viewsIconListsWhoViewedThePost() throws Exception {
        // The friend views me's post with the friend's own token, so the views screen has one
        // viewer to list.
        post(me, "seen by friend", "");
        String postId = firstFeedId(me);
        api("feeds/viewFeed", friend.getString("authToken"),
                new JSONObject().put("userId", friend.getString("userId")).put("feedId", postId));
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_feedview_iv).performClick();
        waitUntil(() -> top(home) instanceof FeedViewsFragment && list(home, R.id.fragment_views_list).getAdapter() != null
                && list(home, R.id.fragment_views_list).getAdapter().getCount() == 1);
        ListView viewers = list(home, R.id.fragment_views_list);
        assertEquals(friend.getString("userName"),
                text(viewers.getAdapter().getView(0, null, viewers), R.id.item_view_tv_user_name));
    }

    @Test
    public void viewsListLoadsOneMorePageAtEachScrollToTheBottom() throws Exception {
        // Twenty-one viewers make pages of 10, 10 and 1, so each load-more step can be seen.
        post(me, "seen by many", "");
        String postId = firstFeedId(me);
        for (int i = 0; i < 21; i++) {
            JSONObject viewer = signUpUser(uniqueName("vw"), "secret1");
            // Each viewer is paired with me before viewing the post.
            pair(viewer, me);
            api("feeds/viewFeed", token(viewer), new JSONObject().put("userId", id(viewer)).put("feedId", postId));
        }
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_feedview_iv).performClick();
        waitUntil(() -> top(home) instanceof FeedViewsFragment && list(home, R.id.fragment_views_list).getAdapter() != null);
        FeedViewsFragment views = (FeedViewsFragment) top(home);
        ListView viewers = list(home, R.id.fragment_views_list);
        waitUntil(() -> rows(viewers) == 10);

        // Arguments are first visible, visible count and total: with 0, 10 and 10 the last row is
        // visible, so going idle loads page 2.
        views.onScroll(viewers, 0, 10, 10);
        views.onScrollStateChanged(viewers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows(viewers) == 20);
        // 10, 10 and 20 reach the end again, so idle loads the final page with its one viewer.
        views.onScroll(viewers, 10, 10, 20);
        views.onScrollStateChanged(viewers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows(viewers) == 21);
    }

    // ------------------------------------------------------------------ J20 comments

    @Test
    public void commentsStartEmptyThenShowAPostedComment() throws Exception {
        // A fresh post with no comments, so the comment screen opens with its empty label.
        post(friend, "say something", "");
        HomeActivity home = home();
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_comment_iv).performClick();
        waitUntil(() -> top(home) instanceof CommentFragment && home.findViewById(R.id.fragment_comment_no_result_found_tv) != null
                && home.findViewById(R.id.fragment_comment_no_result_found_tv).getVisibility() == View.VISIBLE);
        TextView empty = home.findViewById(R.id.fragment_comment_no_result_found_tv);
        assertEquals("No comments on this post yet", empty.getText().toString());

        ((EditText) home.findViewById(R.id.fragment_comment_message_box_et)).setText("nice one");
        home.findViewById(R.id.fragment_comment_conversation_send_tv).performClick();
        ListView comments = list(home, R.id.lv_comments_feed);
        // After sending, the list gets an adapter with the single comment.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals("nice one", text(comments.getAdapter().getView(0, null, comments), R.id.item_chat_list_message_tv));
    }

    @Test
    public void commentOnADeletedPostShowsTheEmptyLabel() throws Exception {
        // The post is deleted after its comment screen is open, so sending a comment fails.
        post(friend, "soon gone", "");
        HomeActivity home = home();
        String postId = feedId(home, 0);
        row(home, 0).findViewById(R.id.item_feed_adapter_home_feed_comment_iv).performClick();
        waitUntil(() -> top(home) instanceof CommentFragment && home.findViewById(R.id.fragment_comment_no_result_found_tv) != null
                && home.findViewById(R.id.fragment_comment_no_result_found_tv).getVisibility() == View.VISIBLE);
        TextView empty = home.findViewById(R.id.fragment_comment_no_result_found_tv);
        // The label is hidden by hand, so seeing it again proves the failed send shows it.
        empty.setVisibility(View.GONE);
        api("feeds/deleteFeed", friend.getString("authToken"),
                new JSONObject().put("userId", friend.getString("userId")).put("feedId", postId));

        ((EditText) home.findViewById(R.id.fragment_comment_message_box_et)).setText("too late");
        home.findViewById(R.id.fragment_comment_conversation_send_tv).performClick();
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The comment list is hidden along with showing the label.
        assertEquals(View.GONE, list(home, R.id.lv_comments_feed).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject post(JSONObject user, String text, String tagged) throws Exception {
        // A plain post made through the API; tagged is a user id or "", and location is always
        // "Pune".
        return api("feeds/saveFeed", user.getString("authToken"), new JSONObject()
                .put("userId", user.getString("userId")).put("statusText", text).put("type", "1")
                .put("taggedFriends", tagged).put("location", "Pune").put("hashTags", ""));
    }

    /** A status post with a sound clip, sent as the app sends it: multipart with a json part. */
    private static void postWithAudio(JSONObject user, String text) throws Exception {
        // Four bytes are enough because the test only plays the clip through ShadowMediaPlayer,
        // which never reads it.
        saveFeed(user, text, "1", "audio", new byte[]{1, 2, 3, 4}, "audio/mpeg", "clip.mp3");
    }

    /** A photo post. */
    private static void postPhoto(JSONObject user, String text) throws Exception {
        // An all-black 30 by 20 image, written as a real JPEG so loading the picture in the app
        // can decode it.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        saveFeed(user, text, "2", "photo", jpeg.toByteArray(), "image/jpeg", "p.jpg");
    }

    /** Sends a post as the app sends it: multipart with a json part and one file part. */
    private static void saveFeed(JSONObject user, String text, String type, String filePart, byte[] file,
                                 String contentType, String fileName) throws Exception {
        // The "json" text part carries the same fields as post(); the file goes in a part named by
        // filePart ("audio" or "photo").
        HttpEntity entity = MultipartEntityBuilder.create()
                .addTextBody("json", new JSONObject().put("userId", user.getString("userId"))
                        .put("statusText", text).put("type", type).put("taggedFriends", "")
                        .put("location", "Pune").put("hashTags", "").toString())
                .addBinaryBody(filePart, file, ContentType.create(contentType), fileName)
                .build();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.app.example/feeds/saveFeed").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The entity's content type carries the multipart boundary, which the server needs to
        // split the parts.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        // The backend reads the session token from the AUTHTOKEN header.
        connection.setRequestProperty("AUTHTOKEN", user.getString("authToken"));
        // The body must be written before getInputStream, which sends the request and reads the
        // answer.
        try (OutputStream out = connection.getOutputStream()) {
            entity.writeTo(out);
        }
        try (InputStream in = connection.getInputStream()) {
            // The test requires errorCode 2000 in the JSON answer.
            assertEquals(2000, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("errorCode"));
        }
    }

    /** Bookmarks or unbookmarks the post for the user through the backend. */
    private static void bookmark(JSONObject user, String postId) throws Exception {
        // saveBookmark toggles: it bookmarks a post that is not bookmarked and unbookmarks one
        // that is.
        api("feeds/saveBookmark", token(user), new JSONObject().put("userId", id(user)).put("postId", postId));
    }

    /** Opens the bookmark screen from the feed, or waits on it, until it lists that many posts. */
    private static ListView openBookmarks(HomeActivity home, int count) {
        // When BookmarkFragment is already on top the helper only waits, so callers can check a
        // list the screen reloads by itself.
        if (!(top(home) instanceof BookmarkFragment)) {
            home.findViewById(R.id.fragment_home_bookmark_tab_tv).performClick();
        }
        // Checks the list and its adapter for null before counting, because the fragment's view
        // and its adapter appear at different times.
        waitUntil(() -> top(home) instanceof BookmarkFragment && list(home, R.id.lv_comments_feed) != null
                && list(home, R.id.lv_comments_feed).getAdapter() != null
                && list(home, R.id.lv_comments_feed).getAdapter().getCount() == count);
        return list(home, R.id.lv_comments_feed);
    }

    private static String firstFeedId(JSONObject user) throws Exception {
        // Page 1 is newest first, so this is the id of the user's latest post as seen by that
        // user.
        return api("feeds/getFeeds", user.getString("authToken"), new JSONObject()
                .put("userId", user.getString("userId")).put("page", 1)).getJSONArray("feeds").getJSONObject(0).getString("postId");
    }

    private static JSONArray viewers(JSONObject user, String feedId) {
        // Any failure becomes an AssertionError, an unchecked error, so the method declares no
        // exception and can be called inside a waitUntil condition.
        try {
            return api("feeds/getFeedViewedList", user.getString("authToken"), new JSONObject()
                    .put("userId", user.getString("userId")).put("feedId", feedId).put("page", 1)).getJSONArray("viewedList");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts HomeActivity with me's session and waits for the first feed answer. */
    private HomeActivity home() throws Exception {
        // Tests that expect no adapter use start directly, because this wait would not end for
        // them.
        HomeActivity home = openHome(me);
        // feed() is null until HomeFragment has built its adapter from the first feed answer.
        waitUntil(() -> feed(home) != null);
        return home;
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app finds no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static HomeFragment homeFragment(HomeActivity home) {
        // HomeFragment is the bottom of the "home" stack, so it is found even while other
        // fragments are pushed above it.
        return (HomeFragment) home.getFragmentsStackInstance().get("home").firstElement();
    }

    private static FeedAdapter feed(HomeActivity home) {
        // May return null before the first feed answer; home() waits until it does not.
        return homeFragment(home).getFeedAdapter();
    }

    private static ListView list(HomeActivity home) {
        return list(home, R.id.fragment_home_feed_lv);
    }

    private static ListView list(HomeActivity home, int id) {
        return home.findViewById(id);
    }

    /** A bound row of the feed, as the list builds it. */
    private static View row(HomeActivity home, int position) {
        // convertView is null, so each call inflates and binds a new row, not one the ListView is
        // showing.
        return feed(home).getView(position, null, list(home));
    }

    private static String feedId(HomeActivity home, int position) {
        return ((FeedModel) feed(home).getItem(position)).postId;
    }

    /** The user scrolls to the last row and lets go: the list reports its positions, then idle. */
    private static void scrollToBottom(HomeActivity home) {
        ListView list = list(home);
        // For example, with 10 rows: first visible 7, 3 visible, total 10, so the last visible
        // index, 9, is the last row.
        int count = list.getAdapter().getCount();
        homeFragment(home).onScroll(list, count - 3, 3, count);
        homeFragment(home).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down: SwipeRefreshLayout calls its refresh listener. */
    private static void pullToRefresh(HomeActivity home, int id) throws Exception {
        SwipeRefreshLayout layout = home.findViewById(id);
        // SwipeRefreshLayout keeps its refresh listener in a private field, read here by
        // reflection.
        SwipeRefreshLayout.OnRefreshListener listener = field(layout, "mListener");
        // The spinner is set first, as a real pull does, before the listener runs.
        layout.setRefreshing(true);
        listener.onRefresh();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Starts from the runtime class and walks up, so fields declared in a superclass, such as
        // a base adapter's, are found.
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // A name declared nowhere ends in a NullPointerException once the walk passes
                // Object and getSuperclass returns null.
                type = type.getSuperclass();
            }
        }
    }
}
