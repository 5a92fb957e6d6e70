package com.maven.mavenflip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.maven.mavenflip.util.ListIssueActivity;

/**
 * The launcher: opens the issue list of every publication (or of the cd setting) and finishes.
 */
public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ListIssueActivity.class);
		intent.putExtra("cd", "");
		startActivity(intent);
		finish();
	}
}
