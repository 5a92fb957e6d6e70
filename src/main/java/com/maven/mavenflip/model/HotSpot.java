package com.maven.mavenflip.model;

import android.database.Cursor;
import android.graphics.RectF;

/**
 * The rectangle that links, videos, galleries and sounds take on a page, in page pixels.
 */
public abstract class HotSpot {
	private int dbId;
	private int x;
	private int y;
	private int width;
	private int height;
	private String href;

	protected HotSpot(Cursor c) {
		dbId = c.getInt(c.getColumnIndexOrThrow("id"));
		x = c.getInt(c.getColumnIndexOrThrow("x"));
		y = c.getInt(c.getColumnIndexOrThrow("y"));
		width = c.getInt(c.getColumnIndexOrThrow("width"));
		height = c.getInt(c.getColumnIndexOrThrow("height"));
		int h = c.getColumnIndex("href");
		href = h < 0 ? null : c.getString(h);
	}

	public int getDbId() {
		return dbId;
	}

	public String getHref() {
		return href;
	}

	/**
	 * The rectangle as fractions of the page, to compare with a tap given as fractions of the image.
	 */
	public RectF getRectPer(int pageWidth, int pageHeight) {
		return new RectF((float) x / pageWidth, (float) y / pageHeight,
				(float) (x + width) / pageWidth, (float) (y + height) / pageHeight);
	}
}
