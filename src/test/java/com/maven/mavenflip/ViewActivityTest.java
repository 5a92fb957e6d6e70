/*
 * Robolectric tests of the issue viewer. Each test syncs the app from a ContentServer, usually
 * downloads issue rev 1, opens ViewActivity on it, and drives its pager, page views and image
 * views through the main looper. The helpers share the server and issue fields, so issue, or a
 * direct assignment of both, must run before open, and tearDown stops whatever server the test
 * started. The tests cover how portrait and landscape pages are shown, how pages are rebuilt once
 * a stopped download finishes, taps on each kind of hotspot, and post-its kept across a reopen.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.maven.mavenflip.adapter.PagesAdapter;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.util.TouchImageViewSubsampling;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
	private final MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
	private final Repository repo = app.getDatasourcereadonly();
	private ContentServer server;
	/**
	 * Database id of issue rev 1, set before open reads it into the intent.
	 */
	private int issue;

	@After
	public void tearDown() {
		// Every test starts a server before its first assertion, so this has one to stop.
		server.stop();
	}

	/** Syncs from folder and downloads issue rev 1 when asked; the issue's files land in files/rev/1. */
	private void issue(File folder, boolean download) throws Exception {
		// serve returns only after loading ends, so the repository already holds the issues when
		// the next line reads them.
		server = Sample.serve(app, folder);
		issue = repo.getAllIssue("rev").get(2).getDbId();
		if (download) {
			app.downloadIssue(issue);
			// Waits, for up to ten seconds, until status 30, which these tests treat as a finished
			// download.
			Sample.waitFor(() -> repo.getIssue(issue).getDownloadStatus() == 30);
		}
	}

	private ActivityController<ViewActivity> open() {
		// The same three extras that openIssue in the base activity puts: id_issue, cd and ed.
		Intent intent = new Intent(app, ViewActivity.class).putExtra("id_issue", issue).putExtra("cd", "rev").putExtra("ed", "1");
		ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
		// Runs the work posted during setup before any test looks at the views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static ViewPager pager(ViewActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** The view of the page at position, in portrait, shown. */
	private static View page(ViewActivity activity, int position) {
		// The view is read only after the looper idles, so the page at the new position has been
		// built; PageOfPositionReal maps the pager position to its page.
		pager(activity).setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((PagesAdapter) pager(activity).getAdapter()).PageOfPositionReal(position).getView();
	}

	/** Draws the image view until its image is ready. */
	private static TouchImageViewSubsampling ready(View page) throws Exception {
		TouchImageViewSubsampling image = (TouchImageViewSubsampling) page.findViewById(R.id.imageView);
		Sample.waitFor(() -> {
			// Draws into an off-screen bitmap of the view's own size, repeating with the looper
			// idled between rounds until isReady turns true.
			image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
			return image.isReady();
		});
		return image;
	}

	@Test
	public void portraitShowsEachPageByItsTypeAndFiles() throws Exception {
		issue(Sample.CONTENT, false);
		// Before any download, the first page shows its retry view.
		View missing = page(open().get(), 0);
		assertEquals(View.VISIBLE, missing.findViewById(R.id.errorRetry).getVisibility());

		app.downloadIssue(issue);
		Sample.waitFor(() -> repo.getIssue(issue).getDownloadStatus() == 30);
		ViewActivity activity = open().get();
		View big = page(activity, 0);
		// 60 is the source width of the first page's full image; the thumb-based tests below see
		// 15 instead.
		assertEquals(60, ready(big).getSWidth());
		assertEquals(View.GONE, big.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, big.findViewById(R.id.errorRetry).getVisibility());
		// Position 3 is a page loaded from markup and position 4 a page loaded from an unpacked
		// zip's index.htm.
		WebView html = (WebView) page(activity, 3).findViewById(R.id.webView);
		assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("Editorial"));
		WebView zip = (WebView) page(activity, 4).findViewById(R.id.webView);
		assertEquals("file:///" + app.getFilesDir() + "/rev/1/Zip/105/index.htm", shadowOf(zip).getLastLoadedUrl());
	}

	@Test
	public void landscapePairsPagesAndCombinesTwoImages() throws Exception {
		issue(Sample.CONTENT, true);
		// The qualifier is set before open, so the activity is built with its landscape layout.
		RuntimeEnvironment.setQualifiers("land");
		ViewActivity activity = open().get();
		ViewPager pager = pager(activity);
		// In landscape, pages are shown in pairs, and the pager holds three items.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// landTemp1 is where a pair's combined image is written, so its existence means pairing
		// has run.
		Sample.waitFor(() -> new File(app.getFilesDir(), "rev/1/landTemp1").exists());
		List<Integer> widths = new ArrayList<Integer>();
		boolean webPages = false;
		// Only the pager's live children are checked: image items record their source width, and
		// the pair shown as two web views sets webPages.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.findViewById(R.id.imageView).getVisibility() == View.VISIBLE) {
				widths.add(ready(child).getSWidth());
			} else {
				webPages = child.findViewById(R.id.webViewPair).getVisibility() == View.VISIBLE
						&& child.findViewById(R.id.webViewOdd).getVisibility() == View.VISIBLE;
			}
		}
		// 60 is a single page's image and 120 two 60-wide images joined side by side.
		assertTrue(widths.contains(60) && widths.contains(120));
		assertTrue(webPages);
	}

	@Test
	public void landscapePairIsMadeAgainOnceDownloaded() throws Exception {
		File content = Sample.copy();
		server = Sample.serveStopped(app, content);
		// Set directly because issue() is not used when the download is stopped.
		issue = repo.getAllIssue("rev").get(2).getDbId();
		RuntimeEnvironment.setQualifiers("land");
		ViewPager pager = pager(open().get());
		pager.setCurrentItem(1);
		// A page drawn from its thumbnail is tagged with its database id and " thumb"; index 2 is
		// the page whose image was withheld.
		String thumbTag = repo.getPages(issue).get(2).getDbId() + " thumb";
		// 75 is page 102's full image (60) plus page 103's thumb (15) beside it.
		assertEquals(75, ready(pager.findViewWithTag(thumbTag)).getSWidth());
		// the thumb of page 103 stands right of page 102, not over it
		Bitmap pair = BitmapFactory.decodeFile(app.getFilesDir() + "/rev/1/landTemp1");
		// x = 70 lies past the first 60 pixels, in the thumb's part; its red must be within 8 of
		// the expected value.
		assertEquals(0x7b, Color.red(pair.getPixel(70, 10)), 8);

		// Resumes until the thumb-tagged view has left the pager, which means the pair was built
		// again.
		Sample.resume(app, content, () -> pager.findViewWithTag(thumbTag) == null);
		List<Integer> widths = new ArrayList<Integer>();
		// Lets the rebuilt views settle before their widths are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.imageView).getVisibility() == View.VISIBLE) {
				widths.add(ready(pager.getChildAt(i)).getSWidth());
			}
		}
		// 120 shows that the new pair joins both full images.
		assertTrue(widths.contains(120));
	}

	@Test
	public void thumbPageIsMadeAgainOnceDownloaded() throws Exception {
		File content = Sample.copy();
		server = Sample.serveStopped(app, content);
		issue = repo.getAllIssue("rev").get(2).getDbId();
		ViewActivity activity = open().get();
		View thumb = page(activity, 2);
		// While the image is missing, the page shows its loading view over the 15-wide thumb.
		assertEquals(View.VISIBLE, thumb.findViewById(R.id.loading).getVisibility());
		assertEquals(15, ready(thumb).getSWidth());

		// Waits until the adapter gives page 2 a different view, built once the download
		// completes.
		Sample.resume(app, content, () -> ((PagesAdapter) pager(activity).getAdapter()).PageOfPositionReal(2).getView() != thumb);
		assertEquals(60, ready(page(activity, 2)).getSWidth());
	}

	/** Taps the image at a point given as fractions of the page. */
	private static void tap(TouchImageViewSubsampling image, float x, float y) {
		// Maps fractions of the source image to view coordinates and sends a press so getLastClick
		// holds the point; performClick then lets the activity's click handling read it.
		PointF point = image.sourceToViewCoord(x * image.getSWidth(), y * image.getSHeight());
		image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		image.performClick();
	}

	@Test
	public void tapOnALinkGoesToItsPageOrOpensIt() throws Exception {
		issue(Sample.CONTENT, true);
		ViewActivity activity = open().get();
		TouchImageViewSubsampling image = ready(page(activity, 0));
		// The tap points are the centres of a grid of three columns and four rows over the page;
		// this one moves the pager to position 3.
		tap(image, 1 / 6f, 1 / 8f);
		assertEquals(3, pager(activity).getCurrentItem());

		tap(image, 3 / 6f, 1 / 8f);
		// A web link opens GenericWebActivity with the address in its url extra.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(GenericWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.com/more", web.getStringExtra("url"));

		tap(image, 5 / 6f, 1 / 8f);
		// The third link asks first with a dialog titled "Read more".
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Read more", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// After the positive button and an idle, the dialog shown just before the latest is the
		// link's progress dialog, and it must be closed.
		assertTrue(!shown.get(shown.size() - 2).isShowing()); // the link's progress dialog

		tap(image, 1 / 6f, 3 / 8f);
		// A mail link starts ACTION_VIEW with a subject query added to its address.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:editor@example.com?subject="));
	}

	@Test
	public void tapOnAVideoGallerySoundOrNothing() throws Exception {
		issue(Sample.CONTENT, true);
		ViewActivity activity = open().get();
		TouchImageViewSubsampling image = ready(page(activity, 0));
		tap(image, 3 / 6f, 3 / 8f);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://www.example.com/video/abc123", video.getStringExtra("href"));
		// video_id is the last path segment of the href, as Video.getVideo_id takes it.
		assertEquals("abc123", video.getStringExtra("video_id"));
		// Opening a video also logs a tracking event under the tag Tracker.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("action=Abriu Video"));

		tap(image, 5 / 6f, 3 / 8f);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery screen is built from the intent it got; the fourth child of its inner list
		// must read "Foto 2".
		GalleryActivity pics = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		ViewGroup list = (ViewGroup) ((ViewGroup) pics.findViewById(android.R.id.content)).getChildAt(0);
		list = (ViewGroup) list.getChildAt(0);
		assertEquals("Foto 2", ((TextView) list.getChildAt(3)).getText().toString());
		// The gallery then fetches its pictures from the server.
		Sample.waitFor(() -> server.requested.contains("/rev/1/pic2.png"));

		// The sound file is the one stored under s/ by the first page's sound id.
		String sound = app.getFilesDir() + "/rev/1/s/" + repo.getPage(repo.getPages(issue).get(0).getDbId()).getSounds().get(0).getDbId();
		// Registers the file with ShadowMediaPlayer, 1000 ms long with no preparation delay, so
		// the player can start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(image, 1 / 6f, 5 / 8f);
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, activity.btPlaySound.getVisibility());

		// The bottom-centre tap toggles the layers: the first tap shows them and the second hides
		// them.
		tap(image, 3 / 6f, 7 / 8f);
		assertEquals(1, activity.getLayers());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layers).getVisibility());
		tap(image, 3 / 6f, 7 / 8f);
		assertEquals(View.GONE, activity.findViewById(R.id.layers).getVisibility());
	}

	/** The post-it views on the page's image, after the image, loading and errorRetry. */
	private static List<View> postIts(TouchImageViewSubsampling image) {
		ViewGroup holder = (ViewGroup) image.getParent();
		List<View> views = new ArrayList<View>();
		for (int i = 3; i < holder.getChildCount(); i++) {
			views.add(holder.getChildAt(i));
		}
		return views;
	}

	private static void touch(View view, int action, float x, float y) {
		// Dispatches through the view's own touch handling, then runs 100 ms of looper time so
		// delayed callbacks fire.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void postItIsAddedTypedDraggedKeptAndDeleted() throws Exception {
		issue(Sample.CONTENT, true);
		ActivityController<ViewActivity> controller = open();
		TouchImageViewSubsampling image = ready(page(controller.get(), 0));
		// The add button places one note on the page shown and stores it.
		controller.get().findViewById(R.id.btAddPostit).performClick();
		View added = postIts(image).get(0);
		PostIt stored = repo.getAllPostIts(image.getPage().getDbId()).get(0);
		// The stored x and y are source coordinates; mapped to view coordinates, they match the
		// note's x within 1 pixel.
		assertEquals(added.getX(), image.sourceToViewCoord(stored.getX(), stored.getY()).x, 1);
		((EditText) added.findViewById(R.id.edit)).setText("Ler depois");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out, so the press finds the note's children
		// Pressing at (10, 10) and moving to (40, 70) should move the note 30 right and 60 down.
		float x = added.getX() + 30;
		float y = added.getY() + 60;
		touch(added, MotionEvent.ACTION_DOWN, 10, 10);
		touch(added, MotionEvent.ACTION_MOVE, 40, 70);
		touch(added, MotionEvent.ACTION_UP, 40, 70);
		assertEquals(x, added.getX(), 1);
		assertEquals(y, added.getY(), 1);
		// The note is also sent to the server, carrying the page's pageid (101) rather than its
		// database id.
		Sample.waitFor(() -> server.postIts.size() == 1);
		assertEquals(101, new JSONObject(server.postIts.get(0)).getInt("pageid"));
		// Tearing the activity down and opening it again checks that the text and position were
		// stored, not just shown.
		controller.pause().stop().destroy();

		controller = open();
		image = ready(page(controller.get(), 0));
		View kept = postIts(image).get(0);
		assertEquals("Ler depois", ((EditText) kept.findViewById(R.id.edit)).getText().toString());
		assertEquals(x, kept.getX(), 1);
		assertEquals(y, kept.getY(), 1);
		// This button deletes the note, so a third opening shows none.
		kept.findViewById(R.id.buttonPostit).performClick();
		controller.pause().stop().destroy();

		assertTrue(postIts(ready(page(open().get(), 0))).isEmpty());
	}
}
