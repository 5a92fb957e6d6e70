package com.maven.mavenflip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Starts the content server stand-in over a folder (its sample data by default) and syncs the app from it. */
public class Sample {
	public static final File CONTENT = new File("stubs/content");

	public static ContentServer serve(MavenFlipApp app, File folder) throws Exception {
		ContentServer server = new ContentServer(folder);
		app.serverUrl = server.url();
		app.refreshIssues();
		waitFor(() -> !app.loadingIssues);
		return server;
	}

	/** A copy of the sample data that a test may change. */
	public static File copy() throws IOException {
		Path to = Files.createTempDirectory("content");
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(CONTENT.toPath())) {
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths) {
			Path target = to.resolve(CONTENT.toPath().relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(target);
			} else {
				Files.copy(path, target);
			}
		}
		return to.toFile();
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

	/**
	 * Serves a copy of the sample data that lacks rev/1/103.png (the third page's image) and
	 * downloads issue rev 1 until it stops there.
	 */
	public static ContentServer serveStopped(MavenFlipApp app, File copy) throws Exception {
		new File(copy, "rev/1/103.png").renameTo(new File(copy.getParentFile(), "103.png"));
		ContentServer server = serve(app, copy);
		app.downloadIssue(app.getDatasourcereadonly().getAllIssue("rev").get(2).getDbId());
		waitFor(() -> server.requested.contains("/rev/1/103.png"));
		return server;
	}

	/** Puts the image back and has the app take up its downloads again until done holds. */
	public static void resume(MavenFlipApp app, File copy, Callable<Boolean> done) throws Exception {
		new File(copy.getParentFile(), "103.png").renameTo(new File(copy, "rev/1/103.png"));
		waitFor(() -> {
			app.onResume();
			return done.call();
		});
	}
}
