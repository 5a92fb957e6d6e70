/*
 * A galleries row read as a HotSpot, with nothing added.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

public class Gallery extends HotSpot {
	public Gallery(Cursor c) {
		super(c);
	}
}
