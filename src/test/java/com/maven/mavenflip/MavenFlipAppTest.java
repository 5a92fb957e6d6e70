/*
 * Robolectric tests of syncing and downloading against a ContentServer over the sample folder. The
 * first syncs and checks row counts in nine tables, some stored hrefs and an unpacked zip banner.
 * It then syncs again from the same data and checks that no rows were added and that a stored
 * download state and a sound's id survive. The second stops a download at a missing image, then
 * resumes it and checks that every file is stored.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.maven.mavenflip.db.DatabaseHelper;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MavenFlipAppTest {
	private final MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
	private final Repository repo = app.getDatasourcereadonly();
	private ContentServer server;

	@After
	public void tearDown() {
		// Each test must assign server before it can finish, or this throws.
		server.stop();
	}

	/**
	 * Opens its own DatabaseHelper; the order of the table names fixes the order of the expected
	 * count lists.
	 */
	private List<Integer> counts() {
		List<Integer> counts = new ArrayList<Integer>();
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		for (String table : new String[] { "publishs", "banners", "issues", "pages", "links", "videos", "galleries", "pics", "sounds" }) {
			counts.add((int) DatabaseUtils.queryNumEntries(db, table));
		}
		db.close();
		return counts;
	}

	@Test
	public void syncFillsTheDatabaseAndASecondSyncDuplicatesNothing() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		// Each number is the row count of the table at the same position, e.g. 8 rows in pages and
		// 2 in pics.
		assertEquals(List.of(2, 3, 4, 8, 4, 1, 1, 2, 1), counts());
		// Index 2 of publication rev's issues is the issue both tests use.
		Issue first = repo.getAllIssue("rev").get(2);
		// Gives the issue a download status of 30, so the second sync can be checked to keep it.
		repo.updateIssueDownload(first.getDbId(), 30, 5, 5);
		Page page = repo.getPage(repo.getPages(first.getDbId()).get(0).getDbId());
		assertEquals("mailto:editor@example.com", page.getLinks().get(3).getHref());
		// A relative sound href is stored joined to the server's url.
		assertEquals(server.url() + "rev/1/s1.wav", page.getSounds().get(0).getHref());
		int zipBanner = repo.getPublishByCd("rev").getBanners().get(2).getDbId();
		assertTrue(new File(app.getFilesDir(), "Zip/" + zipBanner + "/index.html").exists());

		// A fresh server over the same data, then a fresh sync: equal counts and an unchanged
		// sound id show rows were matched and updated, not added.
		server.stop();
		server = Sample.serve(app, Sample.CONTENT);
		assertEquals(List.of(2, 3, 4, 8, 4, 1, 1, 2, 1), counts());
		assertEquals(30, repo.getIssue(first.getDbId()).getDownloadStatus());
		assertEquals(page.getSounds().get(0).getDbId(), repo.getPage(page.getDbId()).getSounds().get(0).getDbId());
	}

	@Test
	public void downloadStoresEveryFileAndOnResumeFinishesOneThatStopped() throws Exception {
		File content = Sample.copy();
		server = Sample.serveStopped(app, content);
		int id = repo.getAllIssue("rev").get(2).getDbId();
		Issue stopped = repo.getIssue(id);
		// The download is held at status 20, with a max of 5, while the image it needs is missing.
		assertEquals(20, stopped.getDownloadStatus());
		assertEquals(5, stopped.getDownloadMax());

		// Calls onResume repeatedly until the issue reaches status 30.
		Sample.resume(app, content, () -> repo.getIssue(id).getDownloadStatus() == 30);
		File dir = new File(app.getFilesDir(), "rev/1");
		for (String file : new String[] { "101THUMB", "103THUMB", "101BIG", "102BIG", "103BIG", "Zip/105/index.htm" }) {
			assertTrue(file, new File(dir, file).exists());
		}
		List<Page> pages = repo.getPages(id);
		// A sound file is stored under s/ and named by the sound's database id.
		assertTrue(new File(dir, "s/" + repo.getPage(pages.get(0).getDbId()).getSounds().get(0).getDbId()).exists());
		for (Page page : pages) {
			// Once finished, every page's download column reads 2.
			assertEquals(2, page.getDownload());
		}
	}
}
