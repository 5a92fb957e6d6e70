/*
 * Loads the issue and its pages from the app's repository, stamps each page with the cd extra and
 * hands them to PagesAdapter with the issue's download status and the orientation at creation.
 * Page changes are reported back to the adapter. While the issue is not at status 30, a timer
 * polls the database every 3 s and has the adapter redraw on the UI thread.
 */
package com.maven.mavenflip;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.maven.mavenflip.adapter.PagesAdapter;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.util.MavenFlipBaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pages of one issue (extras id_issue, cd, ed): one a position in portrait, two in landscape.
 * A tap outside the hotspots shows or hides the layers, the bar that adds a post-it.
 */
public class ViewActivity extends MavenFlipBaseActivity {
	/**
	 * Single background thread; the shutdown in onDestroy lets queued tasks finish but refuses new
	 * ones.
	 */
	public ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * One player for the activity, unusable after the release in onDestroy.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();
	public ImageButton btPlaySound;
	private ViewPager pager;
	private PagesAdapter adapter;
	private View layersBar;
	private int layers;
	private int idIssue;
	private Timer checkDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		pager = (ViewPager) findViewById(R.id.pager);
		layersBar = findViewById(R.id.layers);
		btPlaySound = (ImageButton) findViewById(R.id.btPlaySound);
		Bundle b = getIntent().getExtras();
		idIssue = b.getInt("id_issue");
		Issue issue = App.getDatasourcereadonly().getIssue(idIssue);
		ArrayList<Page> pages = App.getDatasourcereadonly().getPages(idIssue);
		for (Page page : pages) {
			// cd comes from the extra, not from the issue row.
			page.setCd(b.getString("cd"));
		}
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		adapter = new PagesAdapter(this, pages, issue.getDownloadStatus(), landscape);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.setPosition(position);
			}
		});

		// post-its go on a page of its own, so only in portrait
		View addPostit = findViewById(R.id.btAddPostit);
		addPostit.setVisibility(landscape ? View.GONE : View.VISIBLE);
		addPostit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.AddPostIt(pager.getCurrentItem());
			}
		});
		btPlaySound.setImageResource(R.drawable.bt_sound_pause);
		btPlaySound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stopped MediaPlayer must be prepared again before it can start.
				mediaPlayer.stop();
				btPlaySound.setVisibility(View.GONE);
			}
		});

		if (issue.getDownloadStatus() != 30) {
			// pages shown from their thumbs are made again once downloaded
			checkDownload = new Timer();
			checkDownload.schedule(new TimerTask() {
				@Override
				public void run() {
					// Read on the timer's thread; the redraw is posted to the UI thread, where
					// views may change.
					final boolean done = App.getDatasourcereadonly().getIssue(idIssue).getDownloadStatus() == 30;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					// Cancelled after queuing the redraw, so the redraw for status 30 still runs:
					// opened at 20, it redraws every 3 s and stops after the first poll that sees
					// 30.
					if (done) {
						cancel();
					}
				}
			}, 3000, 3000);
		}
	}

	public void toogleLayers() {
		// Flips between 0 and 1.
		layers = layers == 0 ? 1 : 0;
		layersBar.setVisibility(layers != 0 ? View.VISIBLE : View.GONE);
	}

	/** 1 while the layers are shown, else 0. */
	public int getLayers() {
		return layers;
	}

	public void gotoPage(int pageid) {
		pager.setCurrentItem(adapter.positionOfID(pageid));
	}

	@Override
	protected void onDestroy() {
		if (checkDownload != null) {
			checkDownload.cancel();
		}
		mediaPlayer.release();
		executorService.shutdown();
		super.onDestroy();
	}
}
