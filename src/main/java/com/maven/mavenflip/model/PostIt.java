/*
 * A note at x, y on a page, either read from a cursor row (columns id, text, x, y, id_page) or
 * made empty and filled through the setters; it can also hold the view that shows it.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;
import android.view.View;

public class PostIt {
	private int dbId;
	private String text;
	private float x;
	private float y;
	private int idPage;
	private View viewPostIt;

	/**
	 * Leaves dbId and idPage at 0 and text null until the setters run.
	 */
	public PostIt() {
	}

	public PostIt(Cursor c) {
		dbId = c.getInt(c.getColumnIndexOrThrow("id"));
		text = c.getString(c.getColumnIndexOrThrow("text"));
		x = c.getFloat(c.getColumnIndexOrThrow("x"));
		y = c.getFloat(c.getColumnIndexOrThrow("y"));
		idPage = c.getInt(c.getColumnIndexOrThrow("id_page"));
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getIdPage() {
		return idPage;
	}

	public void setIdPage(int idPage) {
		this.idPage = idPage;
	}

	public View getViewPostIt() {
		return viewPostIt;
	}

	public void setViewPostIt(View viewPostIt) {
		this.viewPostIt = viewPostIt;
	}
}
