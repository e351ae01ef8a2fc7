package com.garrelix.aashiqui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garrelix.aashiqui.models.FeedModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21 post a text status, J22 post a photo; the post then leads the feed. The test plays the
 * device: its media store, media framework, camera, location and geocoder.
 */
@Config(shadows = PostingJobsTest.DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest extends AppTestBase {

    private static final File STORAGE = Environment.getExternalStorageDirectory();
    private JSONObject me;
    private JSONObject friend;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private final List<File> images = new ArrayList<>();
    private final List<File> sounds = new ArrayList<>();
    private final List<Cursor> soundCursors = new ArrayList<>();

    @Before
    public void pairedUserOnTheDevice() throws Exception {
        me = signUpUser(uniqueName("poster"), "secret12");
        friend = signUpUser(uniqueName("friend"), "secret12");
        pair(me, friend);

        // The device: its media store lists the files made here, its media framework measures
        // what a player is given with ffprobe, and it stands at a place the geocoder knows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                File copy = File.createTempFile("played", ".media");
                FileChannel in = new FileInputStream(fd).getChannel();
                try (FileChannel out = FileChannel.open(copy.toPath(), StandardOpenOption.WRITE)) {
                    in.transferTo(offset, in.size() - offset, out);
                }
                return playable(copy.getPath());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        standAt("12 Lake Road", "Old Town", "Pune");
    }

    /** The device stands at a place its geocoder gives with these address lines. */
    static void standAt(String... addressLines) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DeviceGeocoder.place = new Address(java.util.Locale.getDefault());
        DeviceGeocoder.place.setLatitude(18.52);
        DeviceGeocoder.place.setLongitude(73.85);
        for (int i = 0; i < addressLines.length; i++) {
            DeviceGeocoder.place.setAddressLine(i, addressLines[i]);
        }
    }

    /** J21: a status with a background, a tagged friend, a trimmed clip and the place leads the feed. */
    @Test
    public void statusPostLeadsTheFeed() throws Exception {
        sounds.add(ffmpeg(new File(STORAGE, "Music/song.wav"), "-f", "lavfi", "-i", "sine=f=440:d=25"));
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("Evening walk");
        pickBackground();
        tagFriend();
        pickSound();

        FeedModel post = post();
        assertEquals("Status updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Evening walk", post.statusText);
        assertEquals("1", post.feedType);
        assertEquals("12 Lake Road, Pune", post.location);
        assertEquals(friend.getString("userId"), post.taggedFriendList.get(0).userId);
        assertTrue(BitmapFactory.decodeFile(download(post.photo, ".jpg").getPath()).getWidth() > 0);
        assertEquals(20.0, durationOf(download(post.audioUrl, ".wav")), 0.1);
    }

    /** J22: a camera photo, cropped, with caption, tag and trimmed clip leads the feed. */
    @Test
    public void cameraPhotoPostLeadsTheFeed() throws Exception {
        sounds.add(ffmpeg(new File(STORAGE, "Music/song.wav"), "-f", "lavfi", "-i", "sine=f=440:d=25"));
        openPostScreen(R.id.fragment_home_update_photo_tab_tv);
        view(R.id.fragment_user_profile_photo_tab_iv).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 480);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        crop();
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("Sunset");
        tagFriend();
        pickSound();

        FeedModel post = post();
        assertEquals("Sunset", post.statusText);
        assertEquals("2", post.feedType);
        assertEquals(friend.getString("userId"), post.taggedFriendList.get(0).userId);
        Bitmap photo = BitmapFactory.decodeFile(download(post.photo, ".jpg").getPath());
        assertEquals(3 * photo.getHeight(), 2 * photo.getWidth(), 3);
        assertEquals(20.0, durationOf(download(post.audioUrl, ".wav")), 0.1);
    }

    /** The fault: a clip removed before posting is not uploaded (status and photo screens). */
    @Test
    public void removedClipIsNotUploaded() throws Exception {
        sounds.add(ffmpeg(new File(STORAGE, "Music/song.wav"), "-f", "lavfi", "-i", "sine=f=440:d=25"));
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("Quiet one");
        pickBackground();
        pickSound();
        view(R.id.fragment_update_photo_n_status_remove_sound_iv).performClick();
        assertEquals("", post().audioUrl);

        images.add(writeJpeg(new File(STORAGE, "DCIM/lake.jpg"), 480, 640));
        openPostScreen(R.id.fragment_home_update_photo_tab_tv);
        pickSound();
        view(R.id.fragment_update_photo_n_status_remove_sound_iv).performClick();
        view(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv).performClick();
        click(R.id.fragment_update_photo_n_status_gallery_image__gv, 0);
        crop();
        FeedModel post = post();
        assertEquals("2", post.feedType);
        assertEquals("", post.audioUrl);
    }

    /** A clip chosen before the app was paused and resumed plays on a tap (status and photo screens). */
    @Test
    public void clipPlaysAfterPauseAndResume() throws Exception {
        sounds.add(ffmpeg(new File(STORAGE, "Music/song.wav"), "-f", "lavfi", "-i", "sine=f=440:d=25"));
        for (int tab : new int[]{R.id.fragment_home_update_status_tab_tv, R.id.fragment_home_update_photo_tab_tv}) {
            openPostScreen(tab);
            pickSound();
            homeController.pause();
            homeController.resume();
            view(R.id.item_feed_adapter_sound_fl).performClick();
            assertEquals(View.VISIBLE, view(R.id.item_feed_adapter_visualizer_view).getVisibility());
            view(R.id.item_feed_adapter_sound_fl).performClick();
            assertEquals(View.VISIBLE, view(R.id.item_feed_adapter_sound_iv).getVisibility());
            view(R.id.toolbar_back_iv).performClick();
        }
    }

    /** A background that could not be saved is not posted; the screen asks for a picture again. */
    @Test
    public void backgroundThatCannotBeSavedIsNotPosted() throws Exception {
        // A folder stands where the background's file goes, so the file cannot be written.
        new File(Environment.getExternalStorageDirectory(), string(R.string.app_name) + ".jpg").mkdirs();
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("Evening walk");
        pickBackground();
        shadowOf(home).clickMenuItem(R.id.update_status);
        assertEquals("Please choose an image from the gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(0, feed().length());
    }

    /** Opening the friends tab again lists a friend paired since, once each, and tags them. */
    @Test
    public void friendsTabOpenedAgainListsANewFriend() throws Exception {
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        tagFriend();
        JSONObject newFriend = signUpUser(uniqueName("friend"), "secret12");
        pair(me, newFriend);
        view(R.id.fragment_update_photo_n_status_friends_iv).performClick();
        ListView friends = (ListView) view(R.id.fragment_update_photo_n_status_friend_lv);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, friends.getAdapter().getCount());
        click(R.id.fragment_update_photo_n_status_friend_lv, 1);
        assertEquals(friend.getString("userName") + ", " + newFriend.getString("userName"),
                ((android.widget.TextView) view(R.id.fragment_update_photo_n_status_tag_friend_tv)).getText().toString());
    }

    /** The sound list closes the media store cursors it read. */
    @Test
    public void soundListClosesItsCursors() throws Exception {
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        assertEquals(2, soundCursors.size());
        for (Cursor cursor : soundCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** Empty text, no background and no photo are refused with a toast; nothing is sent. */
    @Test
    public void postWithoutTextOrPictureIsRefused() throws Exception {
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        shadowOf(home).clickMenuItem(R.id.update_status);
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("No picture");
        shadowOf(home).clickMenuItem(R.id.update_status);
        assertEquals("Please choose an image from the gallery", ShadowToast.getTextOfLatestToast());

        view(R.id.toolbar_back_iv).performClick();
        openPostScreen(R.id.fragment_home_update_photo_tab_tv);
        shadowOf(home).clickMenuItem(R.id.update_status);
        assertEquals("Please choose an image from the gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(0, feed().length());
    }

    /** A clip of 20 s or less is refused for trimming and is not attached. */
    @Test
    public void clipOfTwentySecondsIsNotTrimmed() throws Exception {
        sounds.add(ffmpeg(new File(STORAGE, "Music/short.wav"), "-f", "lavfi", "-i", "sine=f=440:d=20.5"));
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        view(R.id.fragment_update_photo_n_status_audio_iv).performClick();
        click(R.id.fragment_update_photo_n_status__music_lv, 0);
        assertEquals("Audio file is not greater than 20 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Offline, or with no place found, the post is not sent. */
    @Test
    public void nothingIsSentOfflineOrWithoutAPlace() throws Exception {
        openPostScreen(R.id.fragment_home_update_status_tab_tv);
        ((EditText) view(R.id.fragment_update_photo_n_status_et)).setText("Nowhere");
        pickBackground();
        DeviceGeocoder.place = null;
        shadowOf(home).clickMenuItem(R.id.update_status);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, feed().length());

        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.update_status);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, feed().length());
    }

    private void openPostScreen(int tab) throws Exception {
        if (home == null) {
            storeSession(me);
            homeController = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
            home = homeController.get();
            waitUntil(() -> feedList() != null);
        }
        idle();
        feedList().getRootView().findViewById(tab).performClick();
        idle();
    }

    private void pickBackground() {
        view(R.id.fragment_update_photo_n_status_photo_gallery_tab_iv).performClick();
        click(R.id.fragment_update_photo_n_status_gallery_image__gv, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private void tagFriend() {
        view(R.id.fragment_update_photo_n_status_friends_iv).performClick();
        ListView friends = (ListView) view(R.id.fragment_update_photo_n_status_friend_lv);
        waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        click(R.id.fragment_update_photo_n_status_friend_lv, 0);
    }

    /** Taps the first sound, trims it in AudioTrimActivity from second 2 and hands the clip back. */
    private void pickSound() throws Exception {
        view(R.id.fragment_update_photo_n_status_audio_iv).performClick();
        click(R.id.fragment_update_photo_n_status__music_lv, 0);
        ShadowActivity.IntentForResult trimRequest = shadowOf(home).getNextStartedActivityForResult();
        AudioTrimActivity trim = start(AudioTrimActivity.class, trimRequest.intent);
        ((SeekBar) trim.findViewById(R.id.seekBar)).setProgress(2);
        shadowOf(trim).clickMenuItem(R.id.update_status);
        waitUntil(trim::isFinishing);
        Intent clip = shadowOf(trim).getResultIntent();
        playable(clip.getStringExtra("path"));
        shadowOf(home).receiveResult(trimRequest.intent, shadowOf(trim).getResultCode(), clip);
        idle();
    }

    /** Plays CropImageActivity for the crop request the screen made and hands its result back. */
    private void crop() {
        Intent[] request = new Intent[1];
        waitUntil(() -> (request[0] = shadowOf(home).getNextStartedActivity()) != null);
        CropImageActivity crop = start(CropImageActivity.class, request[0]);
        crop.findViewById(R.id.activity_crop_image_crop_btn).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(home).receiveResult(request[0], shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    /** Taps Done and waits until the home feed shows a new post; returns the feed's top post. */
    private FeedModel post() throws Exception {
        int before = feed().length();
        shadowOf(home).clickMenuItem(R.id.update_status);
        waitUntil(() -> feedList() != null && feedList().getAdapter() != null
                && feedList().getAdapter().getCount() == before + 1);
        return (FeedModel) feedList().getAdapter().getItem(0);
    }

    private JSONArray feed() throws Exception {
        return api("feeds/getFeeds", me.getString("authToken"),
                new JSONObject().put("userId", me.getString("userId")).put("page", 1)).getJSONArray("feeds");
    }

    private ListView feedList() {
        Fragment top = shown(home);
        return top == null || top.getView() == null ? null : (ListView) top.getView().findViewById(R.id.fragment_home_feed_lv);
    }

    private View view(int id) {
        idle();
        return shown(home).getView().findViewById(id);
    }

    /** Taps a row of a list or grid as the user would. */
    private void click(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    private static File writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Fetches a URL the backend served, through the same proxy setting the app uses. */
    private static File download(String url, String suffix) throws Exception {
        File file = File.createTempFile("served", suffix);
        try (InputStream in = new URL(url).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    /** The media framework's part: a player given this path knows its real length. */
    private static String playable(String path) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) (durationOf(new File(path)) * 1000), 0));
        return path;
    }

    /** The device's media store: the images and sounds this test made. */
    private class DeviceMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean isImages = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(projection);
            List<File> files = isImages ? images : sounds;
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                if (isImages || Objects.equals(args[0], MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = projection[c].equals(MediaStore.MediaColumns.DATA) ? file.getPath()
                                : projection[c].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                                : projection[c].equals(MediaStore.MediaColumns.SIZE) ? file.length() : i + 1;
                    }
                    cursor.addRow(row);
                }
            }
            if (!isImages) {
                soundCursors.add(cursor);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's geocoder: it knows one place, the one the device stands at. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (place != null && place.getLatitude() == latitude && place.getLongitude() == longitude) {
                found.add(place);
            }
            return found;
        }
    }
}

