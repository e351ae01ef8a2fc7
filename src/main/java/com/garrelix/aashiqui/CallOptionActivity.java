/*
 * Shows a call chooser and returns the choice to the calling screen. A click checks connectivity
 * first. Audio or video then finishes with RESULT_OK and a choose_option extra, cancel with
 * RESULT_CANCELED, each closing with a slide-down animation.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.utils.NetworkStatus;

public class CallOptionActivity extends Activity implements View.OnClickListener, IAppConstants {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call_option);

    findViewById(R.id.activity_call_option_cancel_btn).setOnClickListener(this);
    findViewById(R.id.activity_option_audio_call).setOnClickListener(this);
    findViewById(R.id.activity_option_video_call).setOnClickListener(this);
  }

  @Override
  public void onBackPressed() {
    // No result is set here, so the caller receives RESULT_CANCELED with no data.
    finish();
    overridePendingTransition(0, R.anim.slide_down_slow);
  }

  /**
   * Handles the call option buttons.
   */
  @Override
  public void onClick(@NonNull View view) {

    // Offline, every button, cancel included, only shows the toast and the screen stays open.
    if (!NetworkStatus.getInstance(this).isOnline()) {
      Toast.makeText(CallOptionActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show(); // show the error message.
    } else {
      Intent returnIntent = new Intent();
      switch (view.getId()) {
        case R.id.activity_call_option_cancel_btn:
          // The caller reads the choice from the choose_option extra: cancel, call_audio or
          // call_video.
          setResult(RESULT_CANCELED, returnIntent);
          returnIntent.putExtra(getResources().getString(R.string.choose_option), getResources().getString(R.string.cancel));
          finish();
          overridePendingTransition(0, R.anim.slide_down_slow);
          break;
        case R.id.activity_option_audio_call:
          // The value is the call_audio string and the result code is RESULT_OK; the video case
          // below does the same with call_video.
          returnIntent.putExtra(getResources().getString(R.string.choose_option), getResources().getString(R.string.call_audio));
          setResult(RESULT_OK, returnIntent);
          finish();
          overridePendingTransition(0, R.anim.slide_down_slow);
          break;
        case R.id.activity_option_video_call:
          returnIntent.putExtra(getResources().getString(R.string.choose_option), getResources().getString(R.string.call_video));
          setResult(RESULT_OK, returnIntent);
          finish();
          overridePendingTransition(0, R.anim.slide_down_slow);
          break;
      }
    }

  }
}
