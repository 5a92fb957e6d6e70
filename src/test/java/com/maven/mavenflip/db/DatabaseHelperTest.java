package com.maven.mavenflip.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Collects column 0 of every row as a string, in cursor order, and closes the cursor before
	 * returning; a query with no rows gives an empty list.
	 */
	private static List<String> column(SQLiteDatabase db, String sql) {
		List<String> values = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	@Test
	public void newDatabaseGetsEveryTableAtVersion24() {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		assertEquals(24, db.getVersion());
		// containsAll allows extra tables, such as sqlite_sequence, which SQLite adds for
		// autoincrement keys.
		assertTrue(column(db, "select name from sqlite_master where type = 'table'").containsAll(Arrays.asList(
				"publishs", "issues", "pages", "links", "indexs", "galleries", "pics", "videos", "sounds",
				"configs", "categories", "postits", "banners", "textitens")));
	}

	@Test
	public void databaseOfVersion21IsUpgradedWithStatusesRemappedAndColumnsAdded() {
		// The old schema is written where the helper's database lives, so the helper below opens
		// this file and upgrades it rather than creating a new one.
		File file = context.getDatabasePath("MavenFlip.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table publishs ( id integer primary key autoincrement, cd text )");
		old.execSQL("create table issues ( id integer primary key autoincrement, ed text, download_status integer )");
		old.execSQL("create table postits ( id integer primary key autoincrement, text text )");
		old.execSQL("insert into issues (ed, download_status) values ('1', 1), ('2', 2), ('3', 0)");
		// The stored version 21, below the expected 24, is what makes opening the file run the
		// upgrade.
		old.setVersion(21);
		old.close();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		assertEquals(24, db.getVersion());
		// Ordered by ed, the old statuses 1, 2 and 0 must read back as 10, 30 and 0; getString
		// returns the integers as text.
		assertEquals(Arrays.asList("10", "30", "0"), column(db, "select download_status from issues order by ed"));
		assertTrue(column(db, "select name from pragma_table_info('postits')").contains("postid"));
		assertTrue(column(db, "select name from pragma_table_info('publishs')").contains("lojaprodutourl"));
	}
}
