/*
 * A HotSpot read from a cursor row that also keeps the row's "type" column.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

public class Link extends HotSpot {
	private String type;

	public Link(Cursor c) {
		super(c);
		type = c.getString(c.getColumnIndexOrThrow("type"));
	}

	public String getType() {
		return type;
	}
}
