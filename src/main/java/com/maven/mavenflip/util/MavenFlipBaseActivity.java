package com.maven.mavenflip.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.ViewActivity;
import com.maven.mavenflip.model.Issue;

/**
 * What the app's screens share: the App, opening an issue and the banner markup.
 */
public class MavenFlipBaseActivity extends Activity {
	public MavenFlipApp App;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App = (MavenFlipApp) getApplication();
	}

	/**
	 * Opens the issue at position. A buy-access issue that is not bought shows its price and stays
	 * shut; any other starts its download when it has none, and opens in the viewer.
	 */
	public void openIssue(AdapterView<?> parent, View v, int position, long id) {
		Issue issue = (Issue) parent.getItemAtPosition(position);
		if (issue.getAcesso().equalsIgnoreCase(getString(R.string.type_access_buy)) && issue.getBuy() != 1) {
			Toast.makeText(this, issue.getTitulo() + ": " + issue.getPriceShown(), Toast.LENGTH_LONG).show();
			return;
		}
		if (issue.getDownloadStatus() == 0) {
			App.downloadIssue(issue.getDbId());
		}
		Intent intent = new Intent(this, ViewActivity.class);
		intent.putExtra("id_issue", issue.getDbId());
		intent.putExtra("cd", issue.getCd());
		intent.putExtra("ed", issue.getEd());
		startActivity(intent);
	}

	/** The markup of an image banner that opens link; a lateral one fills the height, else the width. */
	public String HtmlBanner(String src, String link, boolean lateral) {
		String size = lateral ? "height:100%" : "width:100%";
		return "<html><body style=\"margin:0;padding:0\"><a href=\"" + link + "\"><img src=\"" + src
				+ "\" style=\"" + size + "\"/></a></body></html>";
	}

	/** Called when the login state changes, so that the menu follows it. */
	public void updateLogin() {
		invalidateOptionsMenu();
	}
}
