/*
 * A hotspot that keeps nothing beyond what HotSpot reads from the cursor.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

public class Sound extends HotSpot {
	public Sound(Cursor c) {
		super(c);
	}
}
