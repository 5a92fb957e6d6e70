/*
 * Defines the SQLite schema for the local MavenFlip.db store and keeps it current through the
 * SQLiteOpenHelper callbacks. A new install runs onCreate, which executes the fourteen CREATE
 * strings in order. An existing file with a lower stored version runs onUpgrade instead, which
 * applies each versioned step above the old version so that older databases gain the columns the
 * CREATE strings already hold. onOpen then turns on foreign-key enforcement for writable
 * connections, and the ON DELETE CASCADE clauses depend on it. Upgrade statements pass through
 * execSQL, which logs each one and absorbs its failure.
 */
package com.maven.mavenflip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Table names used by the CREATE strings below. The upgrade SQL and the foreign-key clauses
	 * spell the same names as literals, so changing a constant alone does not rename the table
	 * everywhere.
	 */
	public static final String TABLE_PUBLISHS = "publishs";
	public static final String TABLE_ISSUES = "issues";
	public static final String TABLE_PAGES = "pages";
	public static final String TABLE_LINKS = "links";
	public static final String TABLE_INDEXS = "indexs";
	public static final String TABLE_GALLERIES = "galleries";
	public static final String TABLE_PICS = "pics";
	public static final String TABLE_VIDEOS = "videos";
	public static final String TABLE_SOUNDS = "sounds";
	public static final String TABLE_CONFIGS = "configs";
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_POSTITS = "postits";
	public static final String TABLE_BANNERS = "banners";	
	public static final String TABLE_TEXT_ITENS = "textitens";	
	
	
	/**
	 * Each CREATE string holds the full current schema of its table, including columns that older
	 * databases only gain through the ALTER steps. A new column therefore needs both an edit here
	 * and a new upgrade step.
	 */
	private static final String CREATE_PUBLISHS = "create table " + TABLE_PUBLISHS + " ( id integer primary key autoincrement,  cd text ,  title text ,  cover text,   customer text , searchtxt text, type text, category int, periodicity text, prefix text, about text, backgroundportrait text, backgroundlandscape text,  lojaprodutourl text );";
	/**
	 * issues points to publishs through id_publish without a FOREIGN KEY clause, so deleting a
	 * publish row leaves its issues in place.
	 */
	private static final String CREATE_ISSUES = " create table " + TABLE_ISSUES + " ( id integer primary key autoincrement,  ed text ,  number text,  title text,  periodicity text ,  date long,   preview text,   cover text, idMaven text, acesso text, id_publish integer, download_status integer,   download_max integer, download_actual integer, datadesc text,  datatxt text, searchtxt text, linkshare text, metatags text, description text, price text, priceplay text, buy integer,  favority int,  lastreadpage int,  sku text ); " +
			" CREATE INDEX I_ISSUES_BY_PUBLISH on " + TABLE_ISSUES + " ( id_publish ); ";
	/**
	 * Pages belong to an issue through id_issue. Galleries, videos, sounds, postits and textitens
	 * reference pages(id) with cascade, so they depend on these ids staying stable.
	 */
	private static final String CREATE_PAGES = " create table " + TABLE_PAGES + " ( id integer primary key autoincrement,  ed text ,"
			+ "  image text ,  thumb text,   width integer,   height integer , pageid integer , download integer, download_thumb integer, id_issue integer, number int, texturl text, xmlurl text, html text, type text, favority int, textContent text, download_text text "+
			" ); " +
	" CREATE INDEX I_PAGES_BY_ISSUES on " + TABLE_PAGES + " ( id_issue ); ";
	/**
	 * links, indexs and banners carry page or issue ids but have no FOREIGN KEY clause, so
	 * deleting a page does not remove their rows.
	 */
	private static final String CREATE_LINKS = " create table " + TABLE_LINKS + " ( id integer primary key autoincrement,  x int ,  y int," +
			"  width int,  height int, href text, id_page integer, type text, icon text ); ";
	private static final String CREATE_INDEXS = " create table " + TABLE_INDEXS + " ( id integer primary key autoincrement,  title text," +
			"   pageid integer , number_page integer , id_issue integer ); ";
	/**
	 * The cascade is two levels deep: deleting a page removes its galleries, and deleting a
	 * gallery removes its pics, but only while foreign keys are on.
	 */
	private static final String CREATE_GALLERIES = " create table " + TABLE_GALLERIES + " ( id integer primary key autoincrement,  title text ," +
			"  x int,  y int,   width int,  height int,   id_page int, icon text, FOREIGN KEY(id_page) REFERENCES pages(id) ON DELETE CASCADE ); ";
	private static final String CREATE_PICS = " create table " + TABLE_PICS + " ( id integer primary key autoincrement,  title text ," +
			"  href text,  id_gallery int, FOREIGN KEY(id_gallery) REFERENCES galleries(id) ON DELETE CASCADE ); ";
	private static final String CREATE_VIDEOS = " create table " + TABLE_VIDEOS + " ( id integer primary key autoincrement,  x int ," +
			"  y int,  width int,   height int, href text, id_page int,  label text,  online int, icon text, FOREIGN KEY(id_page) REFERENCES pages(id) ON DELETE CASCADE ); ";
	private static final String CREATE_SOUNDS = " create table " + TABLE_SOUNDS + " ( id integer primary key autoincrement,  x int ," +
			"  y int,  width int,   height int, href text, id_page int, icon text, FOREIGN KEY(id_page) REFERENCES pages(id) ON DELETE CASCADE ); ";
	/**
	 * key has no UNIQUE constraint, so the same key can be stored in more than one row.
	 */
	private static final String CREATE_CONFIGS = " create table " + TABLE_CONFIGS + " ( id integer primary key autoincrement,  key text ," +
			"  value text ); ";
	private static final String CREATE_CATEGORIES = " create table " + TABLE_CATEGORIES + " ( id integer primary key autoincrement,  id_cat int," +
			"  title text ," +
			"  image text,  thumb text, title_en text, title_es text ); ";
	/**
	 * Coordinates here are float, while links, videos, sounds and textitens store int.
	 */
	private static final String CREATE_POSTITS = " create table " + TABLE_POSTITS + " ( id integer primary key autoincrement,  text text ," +
			"  x float,  y float,  width float,  height float,   id_page int, postid text, "+
			"FOREIGN KEY(id_page) REFERENCES pages(id) ON DELETE CASCADE"+
			" ); ";
	private static final String CREATE_TEXT_ITENS = " create table " + TABLE_TEXT_ITENS + " ( id integer primary key autoincrement,  x int ," +
			"  y int,  width int,  height int, px int ,  py int,  pagew int,  pageh int, id_page int, text text , "+
			"FOREIGN KEY(id_page) REFERENCES pages(id) ON DELETE CASCADE"+
			" ); ";
	/**
	 * A banner can point at a page, a publish or an issue through three separate id columns, none
	 * of them a foreign key.
	 */
	private static final String CREATE_BANNERS = " create table " + TABLE_BANNERS + " ( id integer primary key autoincrement, " +
			" width int, " +
			" height int, " +
			"  link text, " +
			"  type text, " +
			"  src text, " +
			"  media text, " +
			"  place text, " +
			"  html text, " +
			"  id_page int, " +
			"  id_publish int, " +
			"  id_issue int " +
			"); ";
	
	private static final String DATABASE_NAME = "MavenFlip.db";
	/**
	 * SQLite stores this number in the file. Raising it above the value on a device makes
	 * SQLiteOpenHelper call onUpgrade with the old value, so each increase needs a matching
	 * oldVersion block.
	 */
	private static final int DATABASE_VERSION = 24;
	
	/**
	 * Upgrade statements, each run from a single oldVersion block in onUpgrade. The columns they
	 * add are already named in the CREATE strings.
	 */
	private static final String ALTER_PAGES = " alter table pages add  html text; ";
	private static final String ALTER_ISSUES = " alter table issues add lastreadpage int; ";
	private static final String ALTER_VIDEOS = " alter table videos add label text; ";
	private static final String ALTER_FAV = " alter table issues add favority int; ";
	private static final String ALTER_FAVP = " alter table pages add favority int; ";
	private static final String ALTER_PAGE2 = " alter table pages add textContent text; ";
	private static final String ALTER_PAGE3 = " alter table pages add download_text text; ";
	private static final String ALTER_PUBLISH = " alter table publishs add prefix text; ";
	private static final String ALTER_PUBLISH2 = " alter table publishs add about text; ";
	private static final String ALTER_PUBLISH3 = " alter table publishs add backgroundportrait text; ";
	private static final String ALTER_PUBLISH4 = " alter table publishs add backgroundlandscape text; ";
	private static final String ALTER_PAGES3 = " alter table pages add type text; ";
	private static final String ALTER_VIDEOS2 = " alter table videos add online int; ";
	private static final String ALTER_VIDEOS3 = " alter table videos add icon text; ";
	private static final String ALTER_SOUND = " alter table sounds add icon text; ";
	private static final String ALTER_GALLERIES = " alter table galleries add icon text; ";
	private static final String ALTER_CAT = " alter table categories add title_en text; ";
	private static final String ALTER_CAT2 = " alter table categories add title_es text; ";
	private static final String ALTER_SKU = " alter table issues add sku text; ";
	/**
	 * Indexes on the sku and ed columns of issues and on id_page of links, galleries, videos and
	 * sounds, speeding lookups by those columns.
	 */
	private static final String ALTER_ISSUE_SKU = " CREATE INDEX I_ISSUES_BY_SKU on issues ( sku ); ";
	private static final String ALTER_ISSUE_ED = " CREATE INDEX I_ISSUES_BY_ED on issues ( ed ); ";
	private static final String ALTER_LINK_IDPAGE = " CREATE INDEX I_LINKS_BY_IDPAGE on links ( id_page ); ";
	private static final String ALTER_GAL_IDPAGE = " CREATE INDEX I_GAL_BY_ED on galleries ( id_page ); ";
	private static final String ALTER_VIDEOS_IDPAGE = " CREATE INDEX I_VIDEOS_BY_SKU on videos ( id_page ); ";
	private static final String ALTER_SOUND_IDPAGE = " CREATE INDEX I_SOUNDS_BY_ED on sounds ( id_page ); ";
	/**
	 * Renumbers stored download_status values: rows at 1 become 10, and rows at 2 become 30.
	 * Running the first update before the second moves no row twice, because neither 10 nor 30
	 * equals 1 or 2.
	 */
	private static final String UPDATE_DOWNLOADS = " update issues set download_status = 10 where download_status = 1";
	private static final String UPDATE_DOWNLOADS2 = " update issues set download_status = 30 where download_status = 2";
	private static final String ALTER_POSTIT_POSTID = " alter table postits add postid text; ";
	private static final String ALTER_LOJA_URL = " alter table publishs add lojaprodutourl string; ";
	/**
	 * Passes only the fixed name and version. The file is opened when a database getter of the
	 * helper is first called, and that is when onCreate, onUpgrade and onOpen run.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database has no stored version yet. Afterwards the version is
		// recorded as DATABASE_VERSION, so onUpgrade is skipped for that install. An exception
		// stops the remaining CREATE statements and is printed, not rethrown.
		try {
			database.execSQL(CREATE_PUBLISHS);
			database.execSQL(CREATE_ISSUES);
			database.execSQL(CREATE_PAGES);
			database.execSQL(CREATE_LINKS);
			database.execSQL(CREATE_INDEXS);
			database.execSQL(CREATE_GALLERIES);
			database.execSQL(CREATE_PICS);
			database.execSQL(CREATE_VIDEOS);
			database.execSQL(CREATE_SOUNDS);
			database.execSQL(CREATE_CONFIGS);
			database.execSQL(CREATE_CATEGORIES);
			database.execSQL(CREATE_POSTITS);
			database.execSQL(CREATE_BANNERS);
			database.execSQL(CREATE_TEXT_ITENS);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	/**
	 * Wrapper used by onUpgrade. It logs the statement at debug level and then runs it, and any
	 * exception is printed to standard output and swallowed. One failing step, such as adding a
	 * column that already exists, therefore does not stop the later steps.
	 */
	public void execSQL(SQLiteDatabase database,String sql){
		try{
			Log.d(DatabaseHelper.class.getName(),"Executing "+sql);
			database.execSQL(sql);
		}catch(Exception ex){
			ex.printStackTrace(System.out);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// each step applies the schema changes introduced in that version
		if (oldVersion < 2) {
			execSQL(database,CREATE_LINKS);
		}
		// The blocks are separate ifs rather than else-ifs, so they accumulate. A database at
		// version 20 runs the blocks for 21, 22, 23 and 24 in that order, while one at version 1
		// runs every block.
		if (oldVersion < 3) {
			execSQL(database,CREATE_INDEXS);
		}
		if (oldVersion < 4) {
			execSQL(database,CREATE_GALLERIES);
			execSQL(database, CREATE_PICS);
		}
		if (oldVersion < 5) {
			execSQL(database, CREATE_VIDEOS);
		}
		if (oldVersion < 6) {
			execSQL(database, CREATE_SOUNDS);
			execSQL(database, CREATE_CONFIGS);
		}
		if (oldVersion < 7) {
			execSQL(database, CREATE_CATEGORIES);
			execSQL(database, CREATE_POSTITS);
			execSQL(database, CREATE_BANNERS);
		}
		if (oldVersion < 8) {
			execSQL(database, ALTER_PAGES);
			execSQL(database, ALTER_VIDEOS);
		}
		if (oldVersion < 9) {
			execSQL(database, ALTER_FAV);
		}
		if (oldVersion < 10) {
			execSQL(database, ALTER_FAVP);
		}
		if (oldVersion < 11) {
			// Version 11 adds a whole table and a pages column together, so a database at version
			// 10 gets both in one pass.
			execSQL(database, CREATE_TEXT_ITENS);
			execSQL(database, ALTER_PAGE2);
		}
		if (oldVersion < 12) {
			execSQL(database, ALTER_PUBLISH);
		}
		if (oldVersion < 13) {
			execSQL(database, ALTER_PUBLISH2);
		}
		if (oldVersion < 14) {
			execSQL(database, ALTER_PAGES3);
			execSQL(database, ALTER_VIDEOS2);
		}
		if (oldVersion < 15) {
			execSQL(database, ALTER_ISSUES);
		}
		if (oldVersion < 16) {
			execSQL(database, ALTER_PAGE3);
		}
		if (oldVersion < 17) {
			execSQL(database, ALTER_CAT);
			execSQL(database, ALTER_CAT2);
		}
		if (oldVersion < 18) {
			execSQL(database, ALTER_PUBLISH3);
			execSQL(database, ALTER_PUBLISH4);

			execSQL(database, ALTER_VIDEOS3);
			execSQL(database, ALTER_SOUND);
			execSQL(database, ALTER_GALLERIES);
		}
		if (oldVersion < 19) {
			execSQL(database, ALTER_SKU);
		}
		if (oldVersion < 20) {
			// These indexes are built over rows already present, so on a large issues table this
			// step takes longer than a plain column add.
			execSQL(database, ALTER_ISSUE_SKU);
			execSQL(database, ALTER_ISSUE_ED);
		}
		if (oldVersion < 21) {
			execSQL(database, ALTER_LINK_IDPAGE);
			execSQL(database, ALTER_GAL_IDPAGE);
			execSQL(database, ALTER_VIDEOS_IDPAGE);
			execSQL(database, ALTER_SOUND_IDPAGE);
		}
		
		if (oldVersion < 22) {
			// The status renumbering runs only for databases older than 22; a fresh install never
			// runs it.
			execSQL(database, UPDATE_DOWNLOADS);
			execSQL(database, UPDATE_DOWNLOADS2);
		}
		
		if (oldVersion<23){
			execSQL(database, ALTER_POSTIT_POSTID);
		}
		
		// Newest step. The next schema change goes in a new block guarded by oldVersion < 25,
		// together with raising DATABASE_VERSION to 25.
		if (oldVersion<24){
			execSQL(database, ALTER_LOJA_URL);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    if (!db.isReadOnly()) {
	        db.execSQL("PRAGMA foreign_keys=ON;");
	    }
	}
	

}
