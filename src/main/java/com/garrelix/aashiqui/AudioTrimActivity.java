/*
 * Lets the user pick a 20-second window of an audio file, preview it and return the trimmed file
 * to the caller. The seek bar position gives the window start in seconds. Trimming runs ffmpeg
 * through InvokeFilterAsyncTask, which reports completion in onFilteringFinished. Two flags steer
 * that callback: playAfterTrimming, set by the play button, makes the result play, while the menu
 * action clears it so the path is returned with setResult. isTrimmed records whether
 * trimmedAudioPath still matches the current seek position, and moving the seek bar clears it.
 */
package com.garrelix.aashiqui;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.utils.InvokeFilterAsyncTask;
import com.garrelix.aashiqui.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioTrimActivity extends BaseActivity implements InvokeFilterAsyncTask.FilteringStatus {

    private SeekBar seekBar;
    /**
     * Fixed window bounds in seconds, 0 and 20; the seek bar offset is added to both when the
     * ffmpeg command is built.
     */
    private int startTime, endTime;
    private int duration;
    private TextView tvPlayPause;
    private TextView tvProgress;
    private boolean isMediaPlayerPrepared;
    @Nullable
    private MediaPlayer mp;
    private boolean isTrimmed;
    ShapeDrawable thumb;
    String trimmedAudioPath;
    private String filePath;
    private String sourceAudioPath;
    private boolean isPlaying;
    private boolean playAfterTrimming;
    /**
     * Current seek bar progress, which is the window start in seconds; for example, 35 trims 35 to
     * 55.
     */
    private int secProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);
        thumb = new ShapeDrawable(new RectShape());
        thumb.getPaint().setColor(getResources().getColor(R.color.black));
        thumb.setIntrinsicHeight(10);
        thumb.setIntrinsicWidth(180);
        prepareViews();
    }

    @Override
    public void onFilteringFinished(int code) {
        // Only request code 1, the one startTrimming passes, is handled.
        if (code == 1) {
            // A clip trimmed from a new seek bar position is prepared again, not resumed.
            boolean isNewClip = !isTrimmed;
            isTrimmed = true;
            if (playAfterTrimming) {
                // mp.start() resumes only a player that already holds this same clip; otherwise
                // the newly written file has to be loaded first.
                if (!isMediaPlayerPrepared || isNewClip) {
                    prepareMediaPlayer(trimmedAudioPath);
                } else {
                    mp.start();
                }
            } else {
                Intent data = new Intent();
                data.putExtra("path", trimmedAudioPath);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private String getFileExtension(File file) {
        String fileName = file.getName();
        // Returns the text after the last dot, or empty when there is no dot or the only dot
        // starts the name: "song.mp3" gives "mp3", while ".hidden" and "track" give "".
        return fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0 ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cleared so that the trim completion returns the file instead of playing it.
        playAfterTrimming = false;
        if (!isTrimmed) {
            startTrimming();
        } else {
            Intent data = new Intent();
            data.putExtra("path", trimmedAudioPath);
            setResult(RESULT_OK, data);
            finish();
        }
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startTrimming() {
        // -y overwrites any earlier trim, and -c copy copies the streams without re-encoding. With
        // secProgress 35 the window arguments are -ss 35 -to 55. The space-free copy is the input
        // when one was made.
        String[] command = {"ffmpeg", "-y", "-loglevel", "quiet", "-i", (sourceAudioPath == null ? filePath : sourceAudioPath), "-strict", "experimental", "-ss", String.valueOf(startTime + secProgress), "-to", String.valueOf(endTime + secProgress), "-c", "copy", trimmedAudioPath};
        new InvokeFilterAsyncTask(this, command,
                this, 1).execute();

    }

    private void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            // Copies in 1 KB chunks until read reports end of stream; both streams are closed in
            // finally even when a read or write throws.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    private void prepareFilePaths() {
        filePath = getIntent().getStringExtra("path");
        File file = new File(filePath);
        String fileExtension = getFileExtension(file);
        // With no extension, trimmedAudioPath stays null.
        if (!fileExtension.equalsIgnoreCase("")) {
            trimmedAudioPath = getTrimmedAudioPath(fileExtension);
        }
        // A path containing a space is copied to a separate source file, and startTrimming feeds
        // that copy to ffmpeg instead.
        if (filePath.contains(" ")) {
            sourceAudioPath = getSourceAudioPath(fileExtension);
            try {
                copyFileUsingStream(new File(filePath), new File(sourceAudioPath));
            } catch (IOException io) {
                Log.i("IOException", io.toString());
                Crashlytics.logException(io);
            }
        }
    }


    private void prepareViews() {
        prepareToolBar("Audio Trim", true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvPlayPause = (TextView) findViewById(R.id.tvPlayPause);
        tvProgress = (TextView) findViewById(R.id.tvProgressText);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        duration = getIntent().getIntExtra("duration", -1);
        // The maximum is the duration minus the 20-second window, so the window never runs past
        // the end; a 180-second track gives 160, whose window is 160 to 180.
        seekBar.setMax(duration - 20);
        seekBar.setProgress(0);
        startTime = 0;
        endTime = 20;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secProgress = progress;
                // Any movement invalidates the current trim, so the next play or save trims again.
                isTrimmed = false;
                tvProgress.setText(getTrimRangeText(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        prepareFilePaths();
        tvPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play always trims again for the current position and starts playback from the
                // callback; pause only pauses a player that is prepared and playing.
                if (!isPlaying) {
                    tvPlayPause.setText("Pause");
                    playAfterTrimming = true;
                    startTrimming();
                }
                else {
                    tvPlayPause.setText("Play");
                    if (isMediaPlayerPrepared) {
                        if (mp.isPlaying())
                            mp.pause();
                    }
                }
                isPlaying = !isPlaying ? true : false;
            }
        });
    }

    private void prepareMediaPlayer(String path) {
        // The player is created once; later clips call reset, which returns it to the idle state
        // where setDataSource is allowed again.
        if (mp == null) {
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mp.reset();
        }
        // Preparation is asynchronous: playback starts in onPrepared, and only then is the player
        // marked prepared.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isMediaPlayerPrepared = true;
                mp.start();
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException e) {
            Log.i("IOException", e.toString());
            Crashlytics.logException(e);
        }
    }
    /**
     * Formats the window as mm:ss-mm:ss; for example, 75 gives an end of 95 and "01:15-01:35".
     */
    private String getTrimRangeText(int seconds) {
        int endSeconds = seconds + 20;
        int minutes = seconds / 60;
        int startSeconds = seconds - minutes * 60;
        int endMinutes = endSeconds / 60;
        endSeconds = endSeconds - endMinutes * 60;
        return (minutes < 10 ? "0" + minutes : Integer.toString(minutes)) + ":" +
                (startSeconds < 10 ? "0" + startSeconds : Integer.toString(startSeconds)) +
                "-" + (endMinutes < 10 ? "0" + endMinutes : Integer.toString(endMinutes)) + ":" +
                (endSeconds < 10 ? "0" + endSeconds : Integer.toString(endSeconds));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A player still playing when the screen is left is stopped and released.
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
        }
    }
}
