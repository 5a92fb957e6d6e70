/*
 * Keeps a publication's portrait and landscape background values from a cursor row; its banner
 * list starts empty and is filled through the list getBanners returns.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

import java.util.ArrayList;

public class Publish {
	private String backgroundportrait;
	private String backgroundlandscape;
	private ArrayList<Banner> banners = new ArrayList<Banner>();

	public Publish(Cursor c) {
		backgroundportrait = c.getString(c.getColumnIndexOrThrow("backgroundportrait"));
		backgroundlandscape = c.getString(c.getColumnIndexOrThrow("backgroundlandscape"));
	}

	public String getBackgroundportrait() {
		return backgroundportrait;
	}

	public String getBackgroundlandscape() {
		return backgroundlandscape;
	}

	public ArrayList<Banner> getBanners() {
		return banners;
	}
}
