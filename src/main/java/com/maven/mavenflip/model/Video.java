package com.maven.mavenflip.model;

import android.database.Cursor;
import android.net.Uri;

public class Video extends HotSpot {
	private int online;

	public Video(Cursor c) {
		super(c);
		online = c.getInt(c.getColumnIndexOrThrow("online"));
	}

	public int getOnline() {
		return online;
	}

	/** The video's id at its host: the last segment of its address. */
	public String getVideo_id() {
		return getHref() == null ? null : Uri.parse(getHref()).getLastPathSegment();
	}
}
