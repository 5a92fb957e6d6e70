/*
 * Holds one banners row, read from a cursor already on it; each column must exist, as
 * getColumnIndexOrThrow throws otherwise, and nothing changes the values afterwards. The catalogue
 * sync replaces a publication's banners on each run and unpacks those whose media is Zip into
 * files/Zip/<id>.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

public class Banner {
	private int dbId;
	private int width;
	private int height;
	private String link;
	private String type;
	private String src;
	private String media;
	private String html;

	public Banner(Cursor c) {
		dbId = c.getInt(c.getColumnIndexOrThrow("id"));
		width = c.getInt(c.getColumnIndexOrThrow("width"));
		height = c.getInt(c.getColumnIndexOrThrow("height"));
		link = c.getString(c.getColumnIndexOrThrow("link"));
		type = c.getString(c.getColumnIndexOrThrow("type"));
		src = c.getString(c.getColumnIndexOrThrow("src"));
		media = c.getString(c.getColumnIndexOrThrow("media"));
		html = c.getString(c.getColumnIndexOrThrow("html"));
	}

	public int getDbId() {
		return dbId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getLink() {
		return link;
	}

	public String getType() {
		return type;
	}

	public String getSrc() {
		return src;
	}

	public String getMedia() {
		return media;
	}

	public String getHtml() {
		return html;
	}
}
