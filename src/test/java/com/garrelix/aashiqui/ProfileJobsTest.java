/*
 * Tests the user profile screens under Robolectric: counts, tabs, paging, likes, pairing requests,
 * picture changes and the photo viewer. Each test seeds users and posts through the backend API,
 * opens HomeActivity through openSettingsTab, and reaches UserProfileFragment with openOwnProfile
 * or openFansProfile, which store the activity in home. Paging is driven by calling the fragment's
 * scroll callbacks directly, with positions that put the last row on screen. Screen results come
 * back through the activity's receiveResult, and outcomes are checked on the views and through
 * users/getProfile as seen by me.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.garrelix.aashiqui.adapters.ImageSwipePager;
import com.garrelix.aashiqui.fragments.ChangeUserNameFragment;
import com.garrelix.aashiqui.fragments.PhotoViewerFragment;
import com.garrelix.aashiqui.fragments.UserProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J23-J27: a profile, own and another's, its tabs, likes, pairing requests, pictures and the
 * photo viewer.
 */
public class ProfileJobsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * home and me are set per test; openFansProfile reuses home when it is already open.
     */
    private HomeActivity home;
    private JSONObject me;

    @Test
    public void ownProfileShowsCountsFourTabsAndLoadsMorePosts() throws Exception {
        JSONObject friend = signUpUser(uniqueName("h13f"), "secret1");
        JSONObject fan = signUpUser(uniqueName("h13l"), "secret1");
        me = signUpUser(uniqueName("h13p"), "secret1");
        // Eleven status posts plus one photo post give the 12 posts and 1 photo asserted below.
        for (int i = 0; i < 11; i++) {
            api("feeds/saveFeed", token(me), new JSONObject().put("userId", id(me)).put("type", "1")
                    .put("statusText", "status " + i).put("taggedFriends", ""));
        }
        postPhoto(me);
        pair(friend, me);
        // One like from fan gives the likes count of 1.
        api("users/likeProfile", token(fan), new JSONObject().put("userId", id(fan)).put("profileId", id(me)));

        UserProfileFragment profile = openOwnProfile();
        assertEquals("1", text(view(home), R.id.fragment_user_profile_photo_count_tv));
        assertEquals("12", text(view(home), R.id.fragment_user_profile_post_count_tv));
        assertEquals("1", text(view(home), R.id.fragment_user_profile_paired_with_count_tv));
        assertEquals("1", text(view(home), R.id.fragment_user_profile_likes_count_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_user_profile_edit_iv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_user_profile_like_btn_iv).getVisibility());
        // The photo tab is shown first; rows counts the list's entries.
        assertEquals(1, rows(home.findViewById(R.id.fragment_user_profile_uploaded_photo_lv)));

        click(view(home), R.id.fragment_user_profile_paired_with_tab_ll);
        assertEquals(1, rows(home.findViewById(R.id.fragment_user_profile_paired_with_lv)));
        click(view(home), R.id.fragment_user_profile_likes_tab_ll);
        assertEquals(1, rows(home.findViewById(R.id.fragment_user_profile_profile_likes_lv)));
        click(view(home), R.id.fragment_user_profile_post_tab_ll);
        ListView posts = home.findViewById(R.id.fragment_user_profile_post_lv);
        // The post tab shows a first page of 10 of the 12 posts.
        assertEquals(10, rows(home.findViewById(R.id.fragment_user_profile_post_lv)));
        // The list reports that its last row is on screen and scrolling stopped.
        profile.onScroll(posts, 0, 10, 10);
        profile.onScrollStateChanged(posts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page adds the last 2 posts, and the loading footer is gone once they land.
        waitUntil(() -> rows(home.findViewById(R.id.fragment_user_profile_post_lv)) == 12 && posts.getFooterViewsCount() == 0);
    }

    @Test
    public void photoAndPostTabsEachLoadTheNextPageOnce() throws Exception {
        me = signUpUser(uniqueName("h13m"), "secret1");
        // The 25 photo posts count both as photos and as posts, so each list pages as 10, 10 and
        // 5.
        for (int i = 0; i < 25; i++) {
            postPhoto(me);
        }
        UserProfileFragment profile = openOwnProfile();
        ListView photos = home.findViewById(R.id.fragment_user_profile_uploaded_photo_lv);
        assertEquals(10, rows(photos));
        // The last row is on screen; scrolling stops, and stops again before the page arrives.
        profile.onScroll(photos, 0, 10, 10);
        profile.onScrollStateChanged(photos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle report comes before the page does; the list is still expected to grow by
        // one page only.
        profile.onScrollStateChanged(photos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows(photos) == 20);
        // Waits 1.5 s of wall time so that a further page, if one had been requested, would have
        // landed before the count is checked again.
        long settle = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settle);
        assertEquals(20, rows(photos));

        // Two pages of posts, a look at the photos, back to posts: the next scroll brings page 3.
        click(view(home), R.id.fragment_user_profile_post_tab_ll);
        ListView posts = home.findViewById(R.id.fragment_user_profile_post_lv);
        profile.onScroll(posts, 0, 10, 10);
        profile.onScrollStateChanged(posts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows(posts) == 20 && posts.getFooterViewsCount() == 0);
        click(view(home), R.id.fragment_user_profile_photo_tab_ll);
        click(view(home), R.id.fragment_user_profile_post_tab_ll);
        // First visible 10, 10 visible, 20 in total: after switching tabs the last row is on
        // screen again, and page 3 brings the count to 25.
        profile.onScroll(posts, 10, 10, 20);
        profile.onScrollStateChanged(posts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows(posts) == 25);
    }

    @Test
    public void keyboardActionOnABlankUserNameIsRefusedAsSubmitIs() throws Exception {
        me = signUpUser(uniqueName("h13k"), "secret1");
        home = openSettingsTab(me);
        click(view(home), R.id.fragment_setting_change_user_name_ll);
        assertTrue(top(home) instanceof ChangeUserNameFragment);
        EditText name = view(home).findViewById(R.id.fragment_change_username_new_username);
        // Only spaces; the keyboard's Done action is expected to be refused with the same toast
        // that the submit path shows.
        name.setText("   ");
        // Clearing toasts first makes the wait below see only a toast from this action.
        ShadowToast.reset();
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.please_enter_new_user_name), ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof ChangeUserNameFragment);
    }

    @Test
    public void likeAnothersProfileOpenedFromTheLikesTab() throws Exception {
        JSONObject fan = fanOfNewUser();
        openFansProfile(fan);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_user_profile_edit_iv).getVisibility());

        // Likes the fan's profile; the server then reports isLike true and one like, as seen by
        // me.
        click(view(home), R.id.fragment_user_profile_like_btn_iv);
        waitUntil(() -> "You liked the profile".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject detail = profileOf(fan);
        assertTrue(detail.getBoolean("isLike"));
        assertEquals("1", detail.getJSONObject("count").getString("profileGotLikedCount"));
    }

    @Test
    public void sendPairingRequestFromAnothersProfile() throws Exception {
        JSONObject fan = fanOfNewUser();
        openFansProfile(fan);
        // The pairing menu item shows on another user's profile while no request exists.
        assertTrue(menuItem(R.id.action_friend).isVisible());

        shadowOf(home).clickMenuItem(R.id.action_friend);
        waitUntil(() -> "Pairing request sent".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the item hides, and the fan's request list is expected to show me first.
        assertFalse(menuItem(R.id.action_friend).isVisible());
        JSONArray requests = api("friends/getFriendRequestList", token(fan), new JSONObject().put("userId", id(fan))
                .put("page", 1)).getJSONArray("list");
        assertEquals(id(me), requests.getJSONObject(0).getString("userId"));
    }

    @Test
    public void changeProfilePictureAndCoverPhotoThroughOptionAndCropScreens() throws Exception {
        me = signUpUser(uniqueName("h13c"), "secret1");
        openOwnProfile();

        // The profile picture and then the edit icon each run the option, camera and crop screens;
        // each upload is confirmed by its toast.
        pickWithCamera(R.id.fragment_user_profile_pic_iv);
        waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        pickWithCamera(R.id.fragment_user_profile_edit_iv);
        waitUntil(() -> "Cover photo updated".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject detail = profileOf(me);
        // Both served URLs point at the backend's uploads path.
        assertTrue(detail.getString("profilePic").startsWith("http://api.app.example/uploads/"));
        assertTrue(detail.getString("coverPhoto").startsWith("http://api.app.example/uploads/"));
    }

    @Test
    public void tappedPhotoOpensTheSwipeViewerAndCloses() throws Exception {
        me = signUpUser(uniqueName("h13w"), "secret1");
        for (int i = 0; i < 3; i++) {
            postPhoto(me);
        }
        openOwnProfile();
        JSONArray fromServer = profileOf(me).getJSONArray("photos");
        ListView photos = view(home).findViewById(R.id.fragment_user_profile_uploaded_photo_lv);
        waitUntil(() -> photos.getAdapter().getCount() == 3);

        // Taps row 1, so the viewer is expected to open at index 1 with all three photos and with
        // the tab bar hidden.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        idle();
        assertTrue(top(home) instanceof PhotoViewerFragment);
        assertEquals(View.GONE, home.getTabHost().getTabWidget().getVisibility());
        ViewPager pager = home.findViewById(R.id.fragment_photo_viewer_vp);
        assertTrue(pager.getAdapter() instanceof ImageSwipePager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The static list the fragment holds carries the photos in server order.
        assertEquals(fromServer.getJSONObject(1).getString("photo"), UserProfileFragment.getUserUploadedStatsImageList().get(1).photoUrl);
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        // Tapping the viewer's image closes it: the profile is on top again, the tab bar is back
        // and the static list is cleared to null.
        click(view(home), R.id.fragment_photo_viewer_iv);
        assertTrue(top(home) instanceof UserProfileFragment);
        assertEquals(View.VISIBLE, home.getTabHost().getTabWidget().getVisibility());
        assertNull(UserProfileFragment.getUserUploadedStatsImageList());
    }

    @Test
    public void emptyTabsLikedProfileAndPendingRequestBranches() throws Exception {
        // fan likes me, and me has no posts or photos yet.
        JSONObject fan = fanOfNewUser();
        // Own profile of a user with nothing yet: each tab shows its empty label.
        openOwnProfile();
        assertEquals(app.getString(R.string.No_photos_uploaded_yet), text(view(home), R.id.fragment_user_profile_no_reuslt_list_tv));
        click(view(home), R.id.fragment_user_profile_post_tab_ll);
        assertEquals(app.getString(R.string.No_posts_added_yet), text(view(home), R.id.fragment_user_profile_no_reuslt_list_tv));
        click(view(home), R.id.fragment_user_profile_likes_tab_ll);
        // The likes tab has one row, so its empty label is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.fragment_user_profile_no_reuslt_list_tv).getVisibility());

        // A profile already liked sends no second like; a pending request is refused by the server.
        api("users/likeProfile", token(me), new JSONObject().put("userId", id(me)).put("profileId", id(fan)));
        api("friends/sendFriendRequest", token(fan), new JSONObject().put("userId", id(fan)).put("friendId", id(me)));
        openFansProfile(fan);
        ShadowToast.reset();
        click(view(home), R.id.fragment_user_profile_like_btn_iv);
        // With the like already stored, the tap shows the liked toast and the like count stays at
        // 1.
        assertEquals(app.getString(R.string.liked), ShadowToast.getTextOfLatestToast());
        shadowOf(home).clickMenuItem(R.id.action_friend);
        // The server refuses the request while the fan's request to me is pending, and the menu
        // item stays visible.
        waitUntil(() -> "A pairing request is already pending".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(menuItem(R.id.action_friend).isVisible());
        assertEquals("1", profileOf(fan).getJSONObject("count").getString("profileGotLikedCount"));
    }

    /** Signs up the session user and another who likes that user's profile; returns the other. */
    private JSONObject fanOfNewUser() throws Exception {
        // The fan signs up first; me is assigned second and becomes the session user.
        JSONObject fan = signUpUser(uniqueName("h13l"), "secret1");
        me = signUpUser(uniqueName("h13p"), "secret1");
        api("users/likeProfile", token(fan), new JSONObject().put("userId", id(fan)).put("profileId", id(me)));
        return fan;
    }

    /** Starts HomeActivity as the session user and opens the own profile from the settings tab. */
    private UserProfileFragment openOwnProfile() throws Exception {
        // Starts a new activity on each call, replacing home.
        home = openSettingsTab(me);
        click(view(home), R.id.fragment_setting_user_profile_ll);
        // Waits for the profile fragment, then idles so its posted work has run before the caller
        // looks.
        waitUntil(() -> top(home) instanceof UserProfileFragment);
        idle();
        return (UserProfileFragment) top(home);
    }

    /** From the own profile's likes tab, taps the fan's row and waits for the fan's profile. */
    private void openFansProfile(JSONObject fan) throws Exception {
        // Opens the own profile only when no activity exists yet.
        if (home == null) {
            openOwnProfile();
        }
        // The own profile fragment, kept so the wait can tell the fan's new UserProfileFragment
        // apart from it.
        Fragment own = top(home);
        click(view(home), R.id.fragment_user_profile_likes_tab_ll);
        ListView likes = home.findViewById(R.id.fragment_user_profile_profile_likes_lv);
        // Row 0 is the fan, the only user who liked me.
        likes.getAdapter().getView(0, null, likes).performClick();
        waitUntil(() -> top(home) instanceof UserProfileFragment && top(home) != own);
        idle();
        assertNotSame(own, top(home));
        // The title is expected to be the fan's user name followed by " Test".
        assertEquals(fan.getString("userName") + " Test", text(view(home), R.id.toolbar_title));
    }

    /**
     * Taps the view, picks the camera on the option screen, plays the camera writing a photo,
     * crops it on the crop screen and hands each result back as Android would.
     */
    private void pickWithCamera(int viewId) throws Exception {
        click(view(home), viewId);
        Intent optionIntent = shadowOf(home).getNextStartedActivity();
        // The option screen is built and its camera button is tapped; its result is handed back to
        // home as Android would.
        Activity option = Robolectric.buildActivity(ImageOptionActivity.class, optionIntent).setup().get();
        option.findViewById(R.id.activity_pick_image_option_camera_btn).performClick();
        shadowOf(home).receiveResult(optionIntent, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());

        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 60 by 40 JPEG is written where EXTRA_OUTPUT points, then RESULT_OK is returned with no
        // data, as a camera app given an output path returns.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent[] started = new Intent[1];
        // The crop screen starts after the camera result is handled; the array keeps the first
        // non-null started intent, which is consumed on read.
        waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent cropIntent = started[0];
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.activity_crop_image_crop_btn).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Advances the main looper by 1.3 s so work posted after the crop result runs before the
        // test waits for the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    /** POSTs a photo post as the app's multipart requests do. */
    private static void postPhoto(JSONObject user) throws Exception {
        // The body has a json part with the post fields and a photo part with a 30 by 20 JPEG.
        // Each part opens with --boundary, the body ends with --boundary--, lines end in CRLF, and
        // a blank line separates headers from content.
        String boundary = "h13boundary";
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String json = new JSONObject().put("userId", id(user)).put("type", "2").put("statusText", "photo")
                .put("taggedFriends", "").toString();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(jpeg.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.app.example/feeds/saveFeed").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The user's token goes in the AUTHTOKEN header.
        connection.setRequestProperty("AUTHTOKEN", token(user));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // An errorCode of 2000 is taken as success; any other value fails the test.
        assertEquals("2000", new JSONObject(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getString("errorCode"));
    }

    private JSONObject profileOf(JSONObject user) throws Exception {
        // Asked as me, so fields such as isLike describe the user as me sees them.
        return api("users/getProfile", token(me), new JSONObject().put("userId", id(me)).put("profileId", id(user)))
                .getJSONObject("profileDetail");
    }

    private android.view.MenuItem menuItem(int id) {
        // Finds the item on the toolbar menu inside the shown fragment's view.
        return ((Toolbar) view(home).findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}
