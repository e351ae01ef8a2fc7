/*
 * Shows a sheet of source choices and hands the pick back to the caller as a string resource
 * stored under the choose_option extra. Camera, gallery, image and video return RESULT_OK, and
 * cancel returns RESULT_CANCELED. Every exit, back included, finishes with no enter animation and
 * a slide-down exit. Two launch flags change the sheet: attachFile reveals the video button, and
 * renametext relabels the buttons and reveals the second gallery button. While offline no button
 * returns anything; a toast appears and the sheet stays open.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.utils.NetworkStatus;

public class ImageOptionActivity extends Activity implements View.OnClickListener, IAppConstants {
	/**
	 * Only assigned when attachFile is true; otherwise it stays null.
	 */
	Button btnVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_image_option);
		findViewById(R.id.activity_pick_image_option_cancel_btn)
				.setOnClickListener(this);
		findViewById(R.id.activity_pick_image_option_camera_btn)
				.setOnClickListener(this);
		findViewById(R.id.activity_pick_image_option_gallery_btn)
				.setOnClickListener(this);
		findViewById(R.id.activity_pick_video_option_gallery_btn)
				.setOnClickListener(this);
		// The video button gets its listener only here, so without attachFile it stays hidden and
		// does not respond.
		if (getIntent().getBooleanExtra("attachFile", false)) {
			btnVideo = (Button) findViewById(R.id.activity_pick_image_option_video_btn);
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(this);
		}

		// The labels do not follow the ids: the id named image gallery reads Video Library yet
		// returns the gallery string, and the id named video gallery reads Photo Library and
		// returns the image string.
		if (getIntent().getBooleanExtra("renametext", false)) {

			((TextView) findViewById(R.id.activity_pick_video_option_gallery_btn))
					.setText("Photo Library");

			((TextView) findViewById(R.id.activity_pick_image_option_gallery_btn))
					.setText("Video Library");
			((TextView) findViewById(R.id.activity_pick_image_option_camera_btn))
					.setText("Take Photo");

			((TextView) findViewById(R.id.activity_pick_image_option_video_btn))
					.setText("Take Video");
			findViewById(R.id.activity_pick_video_option_gallery_btn).setVisibility(View.VISIBLE);

			findViewById(R.id.activity_pick_video_option_gallery_v).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		// No result is set here, so the caller receives RESULT_CANCELED with no data, the same
		// code the cancel button sends.
		finish();
		overridePendingTransition(0, R.anim.slide_down_slow);
	}

	@Override
	public void onClick(@NonNull View view) {
		// The check also covers cancel, so while offline the sheet can only be left with back.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			Toast.makeText(
					this,
					getResources().getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent returnIntent = new Intent();
			// Each option puts its string under the same key, and the caller tells them apart by
			// value.
			switch (view.getId()) {
				case R.id.activity_pick_image_option_camera_btn:
					returnIntent
							.putExtra(
									getResources().getString(
											R.string.choose_option),
									getResources().getString(R.string.camera));
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_down_slow);

					break;
				case R.id.activity_pick_image_option_gallery_btn:
					returnIntent
							.putExtra(
									getResources().getString(
											R.string.choose_option),
									getResources().getString(R.string.gallery));
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_down_slow);

					break;
				case R.id.activity_pick_video_option_gallery_btn:
					returnIntent
							.putExtra(
									getResources().getString(
											R.string.choose_option),
									getResources().getString(R.string.image));
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_down_slow);

					break;

				case R.id.activity_pick_image_option_video_btn:
					returnIntent
							.putExtra(
									getResources().getString(
											R.string.choose_option),
									getResources().getString(R.string.video));
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_down_slow);

					break;

				case R.id.activity_pick_image_option_cancel_btn:
					setResult(RESULT_CANCELED, returnIntent);
					returnIntent
							.putExtra(
									getResources().getString(
											R.string.choose_option),
									getResources().getString(R.string.cancel));
					finish();
					overridePendingTransition(0, R.anim.slide_down_slow);
					break;
			}
		}
	}

}
