/*
 * Every call asks the helper for the writable database, for reads as well. Issue reads share
 * ISSUE_QUERY, so each Issue carries its publication's cd. Pages come without hotspots from
 * getPages and in full from getPage, while findId, insert, update and delete let the catalogue
 * sync write any table by row id. Each method closes its cursors before returning, except getPics.
 */
package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;

import java.util.ArrayList;

/**
 * Reads and writes the app's database through DatabaseHelper. The app keeps one for all its screens.
 */
public class Repository {
	/**
	 * An inner join: an issue whose publication row is missing is not returned.
	 */
	private static final String ISSUE_QUERY = "select i.*, p.cd from " + DatabaseHelper.TABLE_ISSUES
			+ " i join " + DatabaseHelper.TABLE_PUBLISHS + " p on p.id = i.id_publish";
	private final DatabaseHelper helper;

	public Repository(Context context) {
		helper = new DatabaseHelper(context);
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public ArrayList<Issue> getAllIssue() {
		// Newest date first; issues with the same date go by higher id first.
		return getIssues(" order by i.date desc, i.id desc");
	}

	public ArrayList<Issue> getAllIssue(String cd) {
		return getIssues(" where p.cd = ? order by i.date desc, i.id desc", cd);
	}

	public Issue getIssue(int id) {
		ArrayList<Issue> issues = getIssues(" where i.id = ?", String.valueOf(id));
		// First row or null; getIssueBySku below does the same for a sku.
		return issues.isEmpty() ? null : issues.get(0);
	}

	public Issue getIssueBySku(String sku) {
		ArrayList<Issue> issues = getIssues(" where i.sku = ?", sku);
		return issues.isEmpty() ? null : issues.get(0);
	}

	private ArrayList<Issue> getIssues(String where, String... args) {
		ArrayList<Issue> issues = new ArrayList<Issue>();
		// args fill the ? marks in where, in order.
		Cursor c = db().rawQuery(ISSUE_QUERY + where, args);
		while (c.moveToNext()) {
			issues.add(new Issue(c));
		}
		c.close();
		return issues;
	}

	public void updateIssuePricePlayBySku(Issue issue) {
		ContentValues values = new ContentValues();
		values.put("priceplay", issue.getPricePlay());
		// Sets priceplay on every row with that sku; nothing else changes.
		db().update(DatabaseHelper.TABLE_ISSUES, values, "sku = ?", new String[] { issue.getSku() });
	}

	/**
	 * One update carries all three fields, so a reader never sees the status from one step with
	 * the counts of another.
	 */
	public void updateIssueDownload(int id, int status, int max, int actual) {
		ContentValues values = new ContentValues();
		values.put("download_status", status);
		values.put("download_max", max);
		values.put("download_actual", actual);
		update(DatabaseHelper.TABLE_ISSUES, values, id);
	}

	/** The publication with its banners, or null when no publication has that cd. */
	public Publish getPublishByCd(String cd) {
		Cursor c = db().query(DatabaseHelper.TABLE_PUBLISHS, null, "cd = ?", new String[] { cd }, null, null, null);
		Publish publish = null;
		// Only the first publication with that cd is read.
		if (c.moveToFirst()) {
			publish = new Publish(c);
			// Banners are found by the publication's row id, in the database's order.
			Cursor b = db().query(DatabaseHelper.TABLE_BANNERS, null, "id_publish = ?",
					new String[] { c.getString(c.getColumnIndexOrThrow("id")) }, null, null, null);
			while (b.moveToNext()) {
				publish.getBanners().add(new Banner(b));
			}
			b.close();
		}
		c.close();
		return publish;
	}

	/** The pages of an issue in order, without their hotspots. */
	public ArrayList<Page> getPages(int idIssue) {
		ArrayList<Page> pages = new ArrayList<Page>();
		// Ordered by number, ties by row id.
		Cursor c = db().query(DatabaseHelper.TABLE_PAGES, null, "id_issue = ?", new String[] { String.valueOf(idIssue) },
				null, null, "number, id");
		while (c.moveToNext()) {
			pages.add(new Page(c, false));
		}
		c.close();
		return pages;
	}

	/** The whole page: its links, videos, galleries and sounds. */
	public Page getPage(int id) {
		String[] args = new String[] { String.valueOf(id) };
		Cursor c = db().query(DatabaseHelper.TABLE_PAGES, null, "id = ?", args, null, null, null);
		// Hotspot lists are filled only when the page exists.
		Page page = c.moveToFirst() ? new Page(c, true) : null;
		c.close();
		if (page != null) {
			c = db().query(DatabaseHelper.TABLE_LINKS, null, "id_page = ?", args, null, null, null);
			while (c.moveToNext()) {
				page.getLinks().add(new Link(c));
			}
			c.close();
			c = db().query(DatabaseHelper.TABLE_VIDEOS, null, "id_page = ?", args, null, null, null);
			while (c.moveToNext()) {
				page.getVideos().add(new Video(c));
			}
			c.close();
			c = db().query(DatabaseHelper.TABLE_GALLERIES, null, "id_page = ?", args, null, null, null);
			while (c.moveToNext()) {
				page.getGalleries().add(new Gallery(c));
			}
			c.close();
			c = db().query(DatabaseHelper.TABLE_SOUNDS, null, "id_page = ?", args, null, null, null);
			while (c.moveToNext()) {
				page.getSounds().add(new Sound(c));
			}
			c.close();
		}
		return page;
	}

	/** The pics of a gallery, with their title and href. */
	public Cursor getPics(int idGallery) {
		// Returns the cursor still open; the caller reads and closes it.
		return db().query(DatabaseHelper.TABLE_PICS, null, "id_gallery = ?", new String[] { String.valueOf(idGallery) },
				null, null, "id");
	}

	/**
	 * A null idPage becomes the text null and matches no row.
	 */
	public ArrayList<PostIt> getAllPostIts(Integer idPage) {
		ArrayList<PostIt> postIts = new ArrayList<PostIt>();
		Cursor c = db().query(DatabaseHelper.TABLE_POSTITS, null, "id_page = ?", new String[] { String.valueOf(idPage) },
				null, null, "id");
		while (c.moveToNext()) {
			postIts.add(new PostIt(c));
		}
		c.close();
		return postIts;
	}

	public PostIt getPostIt(int id) {
		Cursor c = db().query(DatabaseHelper.TABLE_POSTITS, null, "id = ?", new String[] { String.valueOf(id) },
				null, null, null);
		PostIt postIt = c.moveToFirst() ? new PostIt(c) : null;
		c.close();
		return postIt;
	}

	/** Stores a new post-it and gives it its id. */
	public PostIt createPostIt(PostIt postIt) {
		// insertOrThrow throws on failure, so no post-it gets -1 as id.
		postIt.setDbId((int) insert(DatabaseHelper.TABLE_POSTITS, postItValues(postIt)));
		return postIt;
	}

	public void updatePostIt(PostIt postIt) {
		update(DatabaseHelper.TABLE_POSTITS, postItValues(postIt), postIt.getDbId());
	}

	private ContentValues postItValues(PostIt postIt) {
		ContentValues values = new ContentValues();
		values.put("text", postIt.getText());
		values.put("x", postIt.getX());
		values.put("y", postIt.getY());
		values.put("id_page", postIt.getIdPage());
		return values;
	}

	/**
	 * Only the text changes; position and page stay.
	 */
	public void updatePostItText(Integer id, String text) {
		ContentValues values = new ContentValues();
		values.put("text", text);
		update(DatabaseHelper.TABLE_POSTITS, values, id);
	}

	public void deletePostIt(PostIt postIt) {
		db().delete(DatabaseHelper.TABLE_POSTITS, "id = ?", new String[] { String.valueOf(postIt.getDbId()) });
	}

	/** The id of the first row of table that matches where, or -1. */
	public long findId(String table, String where, String... args) {
		// Only the id column is read; with no order given, which match comes first is up to the
		// database.
		Cursor c = db().query(table, new String[] { "id" }, where, args, null, null, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	public long insert(String table, ContentValues values) {
		// insertOrThrow throws SQLException instead of returning -1, so a failed insert during a
		// sync ends it.
		return db().insertOrThrow(table, null, values);
	}

	public void update(String table, ContentValues values, long id) {
		// A missing id changes zero rows without an error.
		db().update(table, values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void delete(String table, String where, String... args) {
		db().delete(table, where, args);
	}
}
