/*
 * Makes a VideoView the whole screen, adds a MediaController for pause and seek, and starts the
 * href extra's URI at once; VideoView begins playing when prepared.
 */
package com.maven.mavenflip;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the href extra.
 */
public class VideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		setContentView(video);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("href")));
		video.start();
	}
}
