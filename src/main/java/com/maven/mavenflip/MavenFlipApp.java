/*
 * Reads its feature flags and server address from string resources at start, binds the store's
 * billing service and queues a catalogue sync. Syncs run one at a time: each reads catalog.json
 * and passes it to store, which recurses into nested arrays so each child row gets its parent's
 * row id. Downloads run on a pooled thread per issue and record progress in the issue row, which
 * onResume scans to restart unfinished ones.
 */
package com.maven.mavenflip;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.db.DatabaseHelper;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Sound;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The application: the database, the catalogue sync and the issue downloads from the content
 * server, the store's billing service and the analytics trackers.
 */
public class MavenFlipApp extends Application {
	public enum TrackerName {
		CLIENT_TRACKER
	}

	/** Catalogue columns that name a file on the content server, made absolute when stored. */
	private static final List<String> FILE_COLUMNS = Arrays.asList("cover", "backgroundportrait",
			"backgroundlandscape", "src", "image", "thumb", "href");
	/** The column that ties a catalogue row to its parent row. */
	private static final Map<String, String> PARENT_COLUMNS = new HashMap<String, String>();
	/** The column that names a row within its parent, so that a second sync updates it. */
	private static final Map<String, String> KEY_COLUMNS = new HashMap<String, String>();
	static {
		// Keyed by the parent's table: children of a publication get id_publish, of an issue
		// id_issue, of a page id_page, of a gallery id_gallery.
		PARENT_COLUMNS.put(DatabaseHelper.TABLE_PUBLISHS, "id_publish");
		PARENT_COLUMNS.put(DatabaseHelper.TABLE_ISSUES, "id_issue");
		PARENT_COLUMNS.put(DatabaseHelper.TABLE_PAGES, "id_page");
		PARENT_COLUMNS.put(DatabaseHelper.TABLE_GALLERIES, "id_gallery");
		// Only rows of these three tables are looked up before writing; rows of any other table
		// are always inserted.
		KEY_COLUMNS.put(DatabaseHelper.TABLE_PUBLISHS, "cd");
		KEY_COLUMNS.put(DatabaseHelper.TABLE_ISSUES, "ed");
		KEY_COLUMNS.put(DatabaseHelper.TABLE_PAGES, "pageid");
	}

	public int maxTextureSize = 2048;
	public String lastcd;
	/**
	 * Written under the app's lock but read without it; volatile makes each change visible to
	 * other threads.
	 */
	public volatile boolean loadingIssues;
	public IInAppBillingService mService;
	public boolean loginOn;
	public boolean languageOn;
	public boolean newsOn;
	public boolean aboutOn;
	public boolean appRelatedOn;
	public String contactUrl;
	public boolean isLogin;
	/** The content server's address, from the server_url setting. */
	public String serverUrl;

	private Repository datasource;
	private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	/**
	 * One thread, so queued syncs run in call order and store never runs twice at once.
	 */
	private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService downloadExecutor = Executors.newCachedThreadPool();
	/**
	 * Ids of issues with a download queued or running; read and written only while holding the
	 * set's own lock.
	 */
	private final Set<Integer> downloading = new HashSet<Integer>();
	/**
	 * refreshIssues calls not yet finished; guarded by the app object's lock together with
	 * loadingIssues.
	 */
	private int pendingSyncs;

	/**
	 * mService is null until the service connects and again after it disconnects.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		datasource = new Repository(this);
		// Each flag is true only when the resource text is true, in any case.
		loginOn = getString(R.string.loginOn).equalsIgnoreCase("true");
		languageOn = getString(R.string.languageOn).equalsIgnoreCase("true");
		newsOn = getString(R.string.newsOn).equalsIgnoreCase("true");
		aboutOn = getString(R.string.aboutOn).equalsIgnoreCase("true");
		appRelatedOn = getString(R.string.appRelatedOn).equalsIgnoreCase("true");
		contactUrl = getString(R.string.contactUrl);
		serverUrl = getString(R.string.server_url);

		// With the package set, only the store app can answer this bind.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		refreshIssues();
	}

	public Repository getDatasourcereadonly() {
		return datasource;
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!trackers.containsKey(trackerName)) {
			trackers.put(trackerName, new Tracker());
		}
		return trackers.get(trackerName);
	}

	/** Fetches the catalogue in the background and stores it; loadingIssues is set until every sync asked for has ended. */
	public void refreshIssues() {
		// Counted and flagged before the task is queued, so a caller sees loadingIssues true as
		// soon as this returns.
		synchronized (this) {
			pendingSyncs++;
			loadingIssues = true;
		}
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject catalog = new JSONObject(new String(read(serverUrl + "catalog.json"), "UTF-8"));
					store(catalog.getJSONArray(DatabaseHelper.TABLE_PUBLISHS), DatabaseHelper.TABLE_PUBLISHS, new ContentValues());
				} catch (Exception e) {
					// A failure ends this sync, but rows stored before it stay and the count below
					// still drops.
					Log.e("MavenFlipApp", "catalogue sync failed", e);
				}
				synchronized (MavenFlipApp.this) {
					// Two syncs queued make the count 2; the first to end leaves 1 and loading
					// stays true, the second clears it.
					loadingIssues = --pendingSyncs > 0;
				}
			}
		});
	}

	/**
	 * Stores catalogue rows in table, each with the parent's values. Publications, issues and pages
	 * are updated in place, banners replaced, and hotspots written with a new page only, so that
	 * downloaded sounds keep their ids.
	 */
	private void store(JSONArray rows, String table, ContentValues parent) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Each row starts from a copy of its parent's values, so the foreign key, and ed for
			// pages, come with every row.
			ContentValues values = new ContentValues(parent);
			Map<String, JSONArray> children = new HashMap<String, JSONArray>();
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = row.get(key);
				// Nested arrays wait until this row has an id, then are stored into the table the
				// key names.
				if (value instanceof JSONArray) {
					children.put(key, (JSONArray) value);
				} else if (FILE_COLUMNS.contains(key) && !table.equals(DatabaseHelper.TABLE_LINKS)) {
					values.put(key, new URL(new URL(serverUrl), value.toString()).toString());
				} else {
					values.put(key, value.toString());
				}
			}
			// The match uses the key plus every parent column: an issue with ed 12 under
			// publication 3 needs ed = 12 and id_publish = 3.
			String key = KEY_COLUMNS.get(table);
			long id = -1;
			if (key != null) {
				String where = key + " = ?";
				ArrayList<String> args = new ArrayList<String>();
				args.add(values.getAsString(key));
				for (String parentColumn : parent.keySet()) {
					where += " and " + parentColumn + " = ?";
					args.add(parent.getAsString(parentColumn));
				}
				id = datasource.findId(table, where, args.toArray(new String[0]));
			}
			boolean isNew = id < 0;
			if (isNew) {
				id = datasource.insert(table, values);
			} else {
				datasource.update(table, values, id);
			}
			// A Zip banner's archive is unpacked into files/Zip/<banner id>; banners are always
			// inserted anew, so the id changes each sync.
			if (table.equals(DatabaseHelper.TABLE_BANNERS) && "Zip".equals(values.getAsString("media"))) {
				unzip(values.getAsString("src"), new File(getFilesDir(), "Zip/" + id));
			}
			ContentValues child = new ContentValues();
			child.put(PARENT_COLUMNS.get(table), id);
			if (table.equals(DatabaseHelper.TABLE_ISSUES)) {
				child.put("ed", values.getAsString("ed"));
			}
			for (Map.Entry<String, JSONArray> entry : children.entrySet()) {
				if (entry.getKey().equals(DatabaseHelper.TABLE_BANNERS)) {
					// The delete branch falls through, so the new banner list is stored even when
					// the publication already existed.
					datasource.delete(DatabaseHelper.TABLE_BANNERS, "id_publish = ?", String.valueOf(id));
				} else if (!isNew && !KEY_COLUMNS.containsKey(entry.getKey())) {
					// Under an existing page its galleries are skipped too, and with them their
					// pics.
					continue;
				}
				store(entry.getValue(), entry.getKey(), child);
			}
		}
	}

	/**
	 * Downloads an issue in the background: status 10 while the thumbs come, 20 while the pages
	 * come (download_actual of download_max), 30 when all is there. A failure leaves the status
	 * where it was, for onResume to take up again.
	 */
	public void downloadIssue(final int idIssue) {
		synchronized (downloading) {
			// add is false when the id is already there, so a second request while one is queued
			// or running does nothing.
			if (!downloading.add(idIssue)) {
				return;
			}
		}
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Issue issue = datasource.getIssue(idIssue);
					// Files live under files/<cd>/<ed>: <pageid>THUMB, <pageid>BIG, Zip/<pageid>
					// for zip pages and s/<sound row id>.
					File dir = new File(getFilesDir(), issue.getCd() + "/" + issue.getEd());
					List<Page> pages = datasource.getPages(idIssue);
					datasource.updateIssueDownload(idIssue, 10, pages.size(), 0);
					for (Page page : pages) {
						File thumb = new File(dir, page.getPageId() + "THUMB");
						// Thumbs already on disk are skipped, so a restart only fetches the
						// missing ones.
						if (page.getThumb() != null && !thumb.exists()) {
							save(page.getThumb(), thumb);
						}
					}
					for (int done = 0; done < pages.size(); done++) {
						// Written before each page, so actual counts finished pages: for 12 pages
						// it goes 0 to 11 under status 20, then 12 under 30.
						datasource.updateIssueDownload(idIssue, 20, pages.size(), done);
						// Read again for its sounds and current download flag, which an earlier
						// run may have set.
						Page page = datasource.getPage(pages.get(done).getDbId());
						if (page.getDownload() == 2) {
							continue;
						}
						if ("Zip".equals(page.getType())) {
							unzip(page.getImage(), new File(dir, "Zip/" + page.getPageId()));
						} else if (page.getImage() != null) {
							save(page.getImage(), new File(dir, page.getPageId() + "BIG"));
						}
						for (Sound sound : page.getSounds()) {
							save(sound.getHref(), new File(dir, "s/" + sound.getDbId()));
						}
						ContentValues values = new ContentValues();
						// Set only after the image and every sound are saved, so a failure midway
						// fetches the whole page again next time.
						values.put("download", 2);
						datasource.update(DatabaseHelper.TABLE_PAGES, values, page.getDbId());
					}
					datasource.updateIssueDownload(idIssue, 30, pages.size(), pages.size());
				} catch (Exception e) {
					Log.e("MavenFlipApp", "download of issue " + idIssue + " stopped", e);
				} finally {
					// Runs on failure too, so a later call or onResume can start the issue again.
					synchronized (downloading) {
						downloading.remove(idIssue);
					}
				}
			}
		});
	}

	/** Takes up again the downloads that the database shows unfinished. */
	public void onResume() {
		// Runs on the caller's thread; an issue still downloading is skipped by downloadIssue's
		// check.
		for (Issue issue : datasource.getAllIssue()) {
			if (issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20) {
				downloadIssue(issue.getDbId());
			}
		}
	}

	/** Sends a new post-it to the content server in the background. */
	public void sendPostit(final PostIt postIt, final int pageId) {
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("pageid", pageId);
					body.put("text", postIt.getText());
					body.put("x", postIt.getX());
					body.put("y", postIt.getY());
					HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "postit").openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					read(connection);
				} catch (Exception e) {
					Log.e("MavenFlipApp", "post-it not sent", e);
				}
			}
		});
	}

	private static byte[] read(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * getInputStream throws an IOException for an error status such as 404.
	 */
	private static byte[] read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return out.toByteArray();
	}

	/**
	 * The whole body is fetched before the file is opened, so a failed fetch leaves any earlier
	 * file untouched.
	 */
	private static void save(String url, File file) throws IOException {
		byte[] data = read(url);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private static void unzip(String url, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(read(url)));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			// Parents are made for each file, since an archive may list no directory entries.
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = zip.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
		}
		zip.close();
	}
}
