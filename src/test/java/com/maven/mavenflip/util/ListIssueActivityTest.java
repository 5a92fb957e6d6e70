/*
 * Drives ListIssueActivity under Robolectric against a local ContentServer serving sample content,
 * and checks the issue grid, the banners, the options menu, the reload paths, store prices, taps
 * and download progress. Each test assigns the server field, and tearDown stops that server.
 * Shared state lives on the application object: the read-only Repository, the loadingIssues flag,
 * the menu flags and mService, which tests set directly before building an activity. The helpers
 * build the activity for a given cd, render grid cells through the adapter to read a text or a
 * progress bar, and rewrite an issue's title in the database.
 */
package com.maven.mavenflip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.maven.mavenflip.LauncherActivity;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.Sample;
import com.maven.mavenflip.ViewActivity;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListIssueActivityTest {
	private final MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
	/**
	 * Lets tests read rows and change them behind the activity's back.
	 */
	private final Repository repo = app.getDatasourcereadonly();
	private ContentServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible; the returned
	 * controller lets a test pause, stop and restart it later.
	 */
	private static ActivityController<ListIssueActivity> list(String cd) {
		return Robolectric.buildActivity(ListIssueActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ListIssueActivity.class).putExtra("cd", cd)).setup();
	}

	/**
	 * Has the adapter build a fresh view for each position, passing no recycled view, so the texts
	 * reflect the adapter's current data in adapter order.
	 */
	private static List<String> shown(ListIssueActivity activity, int id) {
		GridView grid = activity.mGridview1;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			texts.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static ProgressBar progress(ListIssueActivity activity, int position) {
		GridView grid = activity.mGridview1;
		return (ProgressBar) grid.getAdapter().getView(position, null, grid).findViewById(R.id.progress);
	}

	/**
	 * Changes only the title column of the issue's row, found by its database id, so the grid can
	 * show the new title only after a reload.
	 */
	private void retitle(Issue issue, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		repo.update("issues", values, issue.getDbId());
	}

	@Test
	public void launcherListsEveryIssueAndACdOnlyItsPublications() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The list is opened from the intent the launcher started, so the extras the launcher
		// passes are exercised as well.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ListIssueActivity all = Robolectric.buildActivity(ListIssueActivity.class, next).setup().get();
		assertEquals(List.of("Revista Maven 3", "Jornal Maven 10", "Revista Maven 2", "Revista Maven 1"), shown(all, R.id.title));
		assertEquals(List.of("Jornal Maven 10"), shown(list("jor").get(), R.id.title));
	}

	@Test
	public void listOpenedDuringTheSyncReloadsWhenItEnds() throws Exception {
		// Waits for any sync already running to end, so that the flag set next stays true until
		// content is served.
		Sample.waitFor(() -> !app.loadingIssues);
		app.loadingIssues = true;
		ListIssueActivity activity = list("").get();
		// With the flag held and no server yet, the grid starts empty; it must fill to four issues
		// once serving begins, with no further call to the activity.
		assertEquals(0, activity.mGridview1.getAdapter().getCount());
		server = Sample.serve(app, Sample.CONTENT);
		Sample.waitFor(() -> activity.mGridview1.getAdapter().getCount() == 4);
	}

	@Test
	public void pullToRefreshShowsAnIssueTheServerAdded() throws Exception {
		File content = Sample.copy();
		server = Sample.serve(app, content);
		ListIssueActivity activity = list("jor").get();
		File catalog = new File(content, "catalog.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), "UTF-8"));
		// Appends edition 11 to the second publication in the copied catalog; the jor list is then
		// expected to show it ahead of edition 10.
		json.getJSONArray("publishs").getJSONObject(1).getJSONArray("issues")
				.put(new JSONObject().put("ed", "11").put("title", "Jornal Maven 11").put("date", 1790000000000L));
		Files.write(catalog.toPath(), json.toString().getBytes("UTF-8"));

		activity.onRefresh();
		Sample.waitFor(() -> !app.loadingIssues);
		// Advances Robolectric's clock by four seconds so that delayed work posted by the refresh
		// runs before the grid is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(List.of("Jornal Maven 11", "Jornal Maven 10"), shown(activity, R.id.title));
	}

	@Test
	public void publicationShowsItsBackgroundAndBannersByOrientation() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		ListIssueActivity portrait = list("rev").get();
		// In portrait the top and footer banners show and the side one is hidden; the top banner's
		// image URL is built from the server's URL plus the publication path.
		assertEquals(View.VISIBLE, portrait.findViewById(R.id.webViewTopoI).getVisibility());
		assertEquals(View.VISIBLE, portrait.findViewById(R.id.webViewRodapeI).getVisibility());
		assertEquals(View.GONE, portrait.findViewById(R.id.webViewLateralI).getVisibility());
		assertTrue(shadowOf((WebView) portrait.findViewById(R.id.webViewTopoI)).getLastLoadDataWithBaseURL().data
				.contains("<img src=\"" + server.url() + "rev/banner_top.png\""));
		assertTrue(shadowOf((WebView) portrait.findViewById(R.id.webViewRodapeI)).getLastLoadDataWithBaseURL().data
				.contains("Assine a Revista Maven"));
		Sample.waitFor(() -> server.requested.contains("/rev/bg_portrait.png"));

		// Rebuilding the activity after switching to the land qualifier gives the side banner and
		// hides the top one.
		RuntimeEnvironment.setQualifiers("land");
		ListIssueActivity landscape = list("rev").get();
		WebView lateral = (WebView) landscape.findViewById(R.id.webViewLateralI);
		assertEquals(View.VISIBLE, lateral.getVisibility());
		assertEquals(View.GONE, landscape.findViewById(R.id.webViewTopoI).getVisibility());
		// The third banner of rev is expected in the side view, loaded as index.html under Zip and
		// its database id in the app's files folder rather than as inline HTML.
		int banner = repo.getPublishByCd("rev").getBanners().get(2).getDbId();
		assertEquals("file:///" + app.getFilesDir() + "/Zip/" + banner + "/index.html", shadowOf(lateral).getLastLoadedUrl());
		Sample.waitFor(() -> server.requested.contains("/rev/bg_landscape.png"));
	}

	/**
	 * Runs both menu callbacks on a new RoboMenu, so each call reflects the flags as they stand at
	 * that moment.
	 */
	private static Menu menu(ListIssueActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void menuShowsItemsByTheFlagsAndLoginState() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		ListIssueActivity activity = list("").get();
		Menu menu = menu(activity);
		// With every flag off, only search shows, and it carries a SearchView.
		assertTrue(menu.findItem(R.id.search).getActionView() instanceof SearchView);
		for (int id : new int[] { R.id.menuLogin, R.id.menuLogout, R.id.menu_language, R.id.menu_news,
				R.id.menu_sobre, R.id.action_contact, R.id.menuAppRelated }) {
			assertFalse(menu.findItem(id).isVisible());
		}
		app.loginOn = true;
		app.aboutOn = true;
		app.contactUrl = "https://www.example.com/contact";
		app.appRelatedOn = true;
		menu = menu(activity);
		assertTrue(menu.findItem(R.id.menuLogin).isVisible());
		assertFalse(menu.findItem(R.id.menuLogout).isVisible());
		assertTrue(menu.findItem(R.id.menu_sobre).isVisible());
		assertTrue(menu.findItem(R.id.action_contact).isVisible());
		assertTrue(menu.findItem(R.id.menuAppRelated).isVisible());
		// News stays hidden because no flag for it is set here.
		assertFalse(menu.findItem(R.id.menu_news).isVisible());
		// The login state swaps which of the two login items shows.
		app.isLogin = true;
		menu = menu(activity);
		assertTrue(menu.findItem(R.id.menuLogout).isVisible());
		assertFalse(menu.findItem(R.id.menuLogin).isVisible());
	}

	@Test
	public void publicReloadsShowRowsChangedMeanwhile() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		ActivityController<ListIssueActivity> controller = list("jor");
		Issue issue = repo.getAllIssue("jor").get(0);
		retitle(issue, "after updateLogin");
		controller.get().updateLogin();
		// The reload from updateLogin reaches the grid only after the main looper runs, whereas
		// updateAllIssues below is checked straight away.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("after updateLogin"), shown(controller.get(), R.id.title));
		retitle(issue, "after updateAllIssues");
		controller.get().updateAllIssues();
		assertEquals(List.of("after updateAllIssues"), shown(controller.get(), R.id.title));
		controller.pause().stop();
		retitle(issue, "after onResume");
		// The title changed while the activity was stopped must appear after it resumes.
		controller.restart().start().resume();
		assertEquals(List.of("after onResume"), shown(controller.get(), R.id.title));
	}

	@Test
	public void storePricesOfBuyIssuesAreShownAndSaved() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		final List<String> asked = new ArrayList<String>();
		StoreStandIn store = new StoreStandIn() {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
				// Records the SKUs the activity asks for before the normal answer is built.
				asked.addAll(skus.getStringArrayList("ITEM_ID_LIST"));
				return super.getSkuDetails(apiVersion, packageName, type, skus);
			}
		};
		store.addProduct("rev.ed2", "R$ 10,99");
		store.addProduct("rev.ed3", "R$ 13,99");
		// Running the looper lets the app bind to the billing service, so that a connection exists
		// to hand the store to.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).getBoundServiceConnections().get(0)
				.onServiceConnected(new ComponentName("com.android.vending", "InAppBillingService"), store);

		ListIssueActivity activity = list("rev").get();
		// Only the two paid editions are asked for, newest first; the free edition 1 is not.
		assertEquals(List.of("rev.ed3", "rev.ed2"), asked);
		// Store prices replace the catalog ones, and the free issue's price is empty.
		assertEquals(List.of("R$ 13,99", "R$ 10,99", ""), shown(activity, R.id.price));
		// The price from the store is also written back to the issue's row.
		assertEquals("R$ 10,99", repo.getIssueBySku("rev.ed2").getPricePlay());
	}

	@Test
	public void withoutTheStoreTheCatalogPricesAreShown() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		// With no billing service bound, the grid falls back to the prices in the catalog, in the
		// same order.
		assertNull(app.mService);
		assertEquals(List.of("12.90", "9.90", ""), shown(list("rev").get(), R.id.price));
	}

	@Test
	public void tapOpensAFreeIssueAndStartsItsDownloadButNotAnUnboughtOne() throws Exception {
		server = Sample.serve(app, Sample.CONTENT);
		ListIssueActivity activity = list("rev").get();
		GridView grid = activity.mGridview1;
		// Position 1 is an unbought paid edition, so tapping it must start nothing.
		grid.performItemClick(null, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		grid.performItemClick(null, 2, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		Issue free = (Issue) grid.getAdapter().getItem(2);
		assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(free.getDbId(), opened.getIntExtra("id_issue", 0));
		assertEquals("rev", opened.getStringExtra("cd"));
		assertEquals("1", opened.getStringExtra("ed"));
		// The tap on the free issue also starts its download, which must reach status 30.
		Sample.waitFor(() -> repo.getIssue(free.getDbId()).getDownloadStatus() == 30);
	}

	@Test
	public void gridShowsDownloadProgressUntilStopped() throws Exception {
		File content = Sample.copy();
		// The server starts with downloads held back, so the third rev issue stays mid-download
		// and its bar shows a maximum of 5.
		server = Sample.serveStopped(app, content);
		int id = repo.getAllIssue("rev").get(2).getDbId();
		ActivityController<ListIssueActivity> controller = list("rev");
		ProgressBar bar = progress(controller.get(), 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(5, bar.getMax());
		// Lets the download finish; the bar must then disappear.
		Sample.resume(app, content, () -> repo.getIssue(id).getDownloadStatus() == 30);
		Sample.waitFor(() -> progress(controller.get(), 2).getVisibility() == View.GONE);

		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle(); // a refresh posted before the stop shows the finished download
		// Writes a download row straight to the database while the activity is stopped; after a
		// real wall-clock wait and a looper run, the bar must still be hidden, so a stopped list
		// does not show the change.
		repo.updateIssueDownload(id, 20, 5, 1);
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress(controller.get(), 2).getVisibility());
	}
}
