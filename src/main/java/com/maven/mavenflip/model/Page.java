/*
 * Holds one page row read from a cursor: its ids, edition, image and thumbnail names, size,
 * download flag, number, html and type. It also holds lists of links, videos, galleries, sounds
 * and post-its, which start empty and are filled after construction through the lists the getters
 * return. The cd value is not in the row, so it stays null until setCd runs, and the view that
 * shows the page is attached later with setView.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Page {
	/**
	 * Comes from the id column and is kept apart from pageId, which is read from the separate
	 * pageid column.
	 */
	private int dbId;
	private String ed;
	private String cd;
	private String image;
	private String thumb;
	private int width;
	private int height;
	private int pageId;
	private int download;
	private int pageNumber;
	private String html;
	private String type;
	/** Set once the page's hotspots have been read with it. */
	private boolean lazyload;
	/**
	 * The constructor never fills these; each getter returns the list itself, so whatever a caller
	 * adds lands in the page.
	 */
	private ArrayList<Link> links = new ArrayList<Link>();
	private ArrayList<Video> videos = new ArrayList<Video>();
	private ArrayList<Gallery> galleries = new ArrayList<Gallery>();
	private ArrayList<Sound> sounds = new ArrayList<Sound>();
	private List<PostIt> postIt = new ArrayList<PostIt>();
	private View view;

	/**
	 * Columns are found by name, and getColumnIndexOrThrow throws IllegalArgumentException when
	 * one is missing, so the query must select all eleven columns read here.
	 */
	public Page(Cursor c, boolean lazyload) {
		dbId = c.getInt(c.getColumnIndexOrThrow("id"));
		ed = c.getString(c.getColumnIndexOrThrow("ed"));
		image = c.getString(c.getColumnIndexOrThrow("image"));
		thumb = c.getString(c.getColumnIndexOrThrow("thumb"));
		width = c.getInt(c.getColumnIndexOrThrow("width"));
		height = c.getInt(c.getColumnIndexOrThrow("height"));
		pageId = c.getInt(c.getColumnIndexOrThrow("pageid"));
		download = c.getInt(c.getColumnIndexOrThrow("download"));
		pageNumber = c.getInt(c.getColumnIndexOrThrow("number"));
		html = c.getString(c.getColumnIndexOrThrow("html"));
		type = c.getString(c.getColumnIndexOrThrow("type"));
		this.lazyload = lazyload;
	}

	public int getDbId() {
		return dbId;
	}

	public String getEd() {
		return ed;
	}

	public String getCd() {
		return cd;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getImage() {
		return image;
	}

	public String getThumb() {
		return thumb;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPageId() {
		return pageId;
	}

	public int getDownload() {
		return download;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getHtml() {
		return html;
	}

	public String getType() {
		return type;
	}

	public boolean isLazyload() {
		return lazyload;
	}

	public ArrayList<Link> getLinks() {
		return links;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	public ArrayList<Gallery> getGalleries() {
		return galleries;
	}

	public ArrayList<Sound> getSounds() {
		return sounds;
	}

	public List<PostIt> getPostIt() {
		return postIt;
	}

	/**
	 * Replaces the list outright; later addPostIt calls append to the list given here, so it must
	 * accept additions.
	 */
	public void setPostIt(List<PostIt> postIt) {
		this.postIt = postIt;
	}

	public void addPostIt(PostIt post) {
		postIt.add(post);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
