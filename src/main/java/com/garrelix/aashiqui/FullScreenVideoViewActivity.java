/*
 * Builds a black FrameLayout holding a VideoView that fills it. It adds a MediaController for
 * play, pause and seek, then sets the URI from the extra and asks for playback at once. VideoView
 * prepares the stream itself and begins playing when it is ready.
 */
package com.garrelix.aashiqui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a chat video full screen with playback controls. The video URL comes in the "qbVideoUrl"
 * extra.
 */
public class FullScreenVideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        frameLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(frameLayout);

        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the controller's bar over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The extra must be set, because Uri.parse does not accept null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("qbVideoUrl")));
        videoView.start();
    }
}
