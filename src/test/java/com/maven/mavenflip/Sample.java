package com.maven.mavenflip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.util.concurrent.Callable;

/** Starts the content server stand-in over a folder (its sample data by default) and syncs the app from it. */
public class Sample {
	public static final File CONTENT = new File("stubs/content");

	public static ContentServer serve(final MavenFlipApp app, File folder) throws Exception {
		ContentServer server = new ContentServer(folder);
		app.serverUrl = server.url();
		app.refreshIssues();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.loadingIssues;
			}
		});
		return server;
	}

	/** Runs the main looper until condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("waited ten seconds", condition.call());
	}
}
