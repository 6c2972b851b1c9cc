/*
 * Shows a VideoView with playback controls, loads it from the URL extra of the launching intent
 * and starts playing at once; a completion listener then ends the activity.
 */
package com.dorsatix.android.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;

/**
 * Plays the stream given in "EXTRA_URL" and closes when it ends. On an error the player's own
 * message is shown, and closing it ends the activity too.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		VideoView videoView = (VideoView) findViewById(R.id.activity_video_view);
		// The controller gives the user play, pause and seek controls tied to this view.
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// The URI is set before start(), and VideoView holds the start request until the stream
		// has been prepared.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(RCConstants.EXTRA_URL)));
		videoView.start();
	}
}
