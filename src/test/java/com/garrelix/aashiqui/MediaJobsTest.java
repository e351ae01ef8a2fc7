package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 choose an image or video source, J9 crop an image, J10 trim an audio clip.
 */
public class MediaJobsTest extends AppTestBase {

    /** J8: the picker answers the caller with the chosen source. */
    @Test
    public void chosenSourceGoesBackToTheCaller() {
        ImageOptionActivity picker = start(ImageOptionActivity.class,
                new Intent().putExtra("attachFile", true));
        picker.findViewById(R.id.activity_pick_image_option_video_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Video", shadowOf(picker).getResultIntent().getStringExtra("choose_option"));
    }

    /** J8: offline every button only shows the toast and the picker stays open; cancel answers nothing chosen. */
    @Test
    public void offlinePickerStaysOpenAndCancelChoosesNothing() {
        ImageOptionActivity picker = start(ImageOptionActivity.class, new Intent());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        picker.findViewById(R.id.activity_pick_image_option_camera_btn).performClick();
        assertFalse(picker.isFinishing());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        picker.findViewById(R.id.activity_pick_image_option_cancel_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** J9: a circle crop is square, clear outside the circle; a rect crop is 3:2. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropWritesTheChosenShape() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Bitmap white = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        Bitmap circle = crop(photo, "circle", 0);
        assertEquals(circle.getWidth(), circle.getHeight());
        assertTrue(Color.red(circle.getPixel(5, 5)) < 50);
        assertTrue(Color.red(circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2)) > 200);

        Bitmap rect = crop(photo, "rect", 0);
        assertEquals(3 * rect.getHeight(), 2 * rect.getWidth(), 3);
        assertTrue(Color.red(rect.getPixel(5, 5)) > 200);
    }

    /** J9: dragging moves the crop window, which stops at the image's edge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragMovesTheCropWindow() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "halves.jpg");
        Bitmap halves = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(halves).drawRect(150, 0, 300, 200, white);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The centred square window starts at a sixth of the width, the one dragged to the right
        // edge at a third: 30% into it lies left of the middle first, right of it then.
        Bitmap centred = crop(photo, "circle", 0);
        assertTrue(Color.red(centred.getPixel(centred.getWidth() * 3 / 10, centred.getHeight() / 2)) < 50);
        Bitmap dragged = crop(photo, "circle", 1000);
        assertTrue(Color.red(dragged.getPixel(dragged.getWidth() * 3 / 10, dragged.getHeight() / 2)) > 200);
    }

    /** J9: an image that cannot be read is not cropped, and the caller gets a cancelled answer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableImageCancelsTheCrop() {
        CropImageActivity crop = start(CropImageActivity.class, new Intent().putExtra("crop_image_url",
                new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath()).putExtra("shape", "rect"));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("Unable to crop the image", ShadowToast.getTextOfLatestToast());
    }

    /** J9: a crop whose file cannot be written is not answered as done; the screen stays open. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropThatCannotBeWrittenIsNotReturned() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A folder stands where the crop's file goes, so the file cannot be opened.
        new File(Environment.getExternalStorageDirectory(), string(R.string.app_name) + "_pic.jpg").mkdirs();
        CropImageActivity crop = start(CropImageActivity.class, new Intent()
                .putExtra("crop_image_url", photo.getPath()).putExtra("shape", "rect"));
        crop.findViewById(R.id.activity_crop_image_crop_btn).performClick();
        awaitTasks();
        assertFalse(crop.isFinishing());
        assertEquals("Unable to crop the image", ShadowToast.getTextOfLatestToast());
    }

    private Bitmap crop(File photo, String shape, float dragRight) {
        CropImageActivity crop = start(CropImageActivity.class, new Intent()
                .putExtra("crop_image_url", photo.getPath()).putExtra("shape", shape));
        View window = crop.findViewById(R.id.activity_crop_image_crop_iv);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dragRight, 10, 0));
        crop.findViewById(R.id.activity_crop_image_crop_btn).performClick();
        waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("image_path"));
    }

    /** J10: the trimmed clip is 20 s long and starts where the seek bar points. */
    @Test
    public void trimWritesATwentySecondClip() throws Exception {
        // A rising ramp: the sample at second t is t / 30 of full scale.
        File source = ffmpeg(new File(Environment.getExternalStorageDirectory(), "song.wav"),
                "-f", "lavfi", "-i", "aevalsrc=t/30:d=25", "-c:a", "pcm_s16le");
        File clip = trim(source, 3);
        assertEquals(20.0, durationOf(clip), 0.05);
        byte[] wav = Files.readAllBytes(clip.toPath());
        int data = new String(wav, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
        assertEquals(0.1, (short) ((wav[data] & 0xff) | (wav[data + 1] << 8)) / 32768.0, 0.01);
    }

    /** J10: a source whose path has a space is trimmed. */
    @Test
    public void trimReadsASourceWithASpaceInItsPath() throws Exception {
        File source = ffmpeg(new File(Environment.getExternalStorageDirectory(), "My Music/song.wav"),
                "-f", "lavfi", "-i", "sine=f=440:d=30");
        assertEquals(20.0, durationOf(trim(source, 10)), 0.05);
    }

    /** J10: with a space in the storage folder's path, every path stays one ffmpeg argument. */
    @Test
    public void trimWorksInAStorageFolderWithASpace() throws Exception {
        File storage = new File(Environment.getExternalStorageDirectory(), "SD Card");
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        File source = ffmpeg(new File(storage, "Music/my song.wav"), "-f", "lavfi", "-i", "sine=f=440:d=30");
        assertEquals(20.0, durationOf(trim(source, 10)), 0.05);
    }

    /** J10: a clip ffmpeg cannot trim is not handed back, neither at once nor on a second tap. */
    @Test
    public void failedTrimIsNotHandedBack() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "broken.wav");
        Files.write(source.toPath(), "not a sound".getBytes(StandardCharsets.UTF_8));
        AudioTrimActivity trim = start(AudioTrimActivity.class, new Intent().putExtra("path", source.getPath())
                .putExtra("duration", 25));
        shadowOf(trim).clickMenuItem(R.id.update_status);
        awaitTasks();
        assertFalse(trim.isFinishing());
        shadowOf(trim).clickMenuItem(R.id.update_status);
        awaitTasks();
        assertFalse(trim.isFinishing());
    }

    /** J10: play, pause, move the seek bar and play again: the new clip plays from its start. */
    @Test
    public void playAfterMovingTheSeekBarPlaysTheNewClip() throws Exception {
        File source = ffmpeg(new File(Environment.getExternalStorageDirectory(), "song.wav"),
                "-f", "lavfi", "-i", "sine=f=440:d=30");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioTrimActivity trim = start(AudioTrimActivity.class, new Intent().putExtra("path", source.getPath())
                .putExtra("duration", 30));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trim.trimmedAudioPath),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        View play = trim.findViewById(R.id.tvPlayPause);
        play.performClick();
        waitUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        play.performClick();
        ((SeekBar) trim.findViewById(R.id.seekBar)).setProgress(8);
        play.performClick();
        awaitTasks();
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).getCurrentPosition() < 1000);
    }

    /** Waits until the AsyncTasks started so far have run and the main looper has taken their results. */
    private static void awaitTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        idle();
    }

    private File trim(File source, int startSecond) throws Exception {
        AudioTrimActivity trim = start(AudioTrimActivity.class, new Intent().putExtra("path", source.getPath())
                .putExtra("duration", (int) durationOf(source)));
        ((SeekBar) trim.findViewById(R.id.seekBar)).setProgress(startSecond);
        shadowOf(trim).clickMenuItem(R.id.update_status);
        waitUntil(trim::isFinishing);
        return new File(shadowOf(trim).getResultIntent().getStringExtra("path"));
    }
}
