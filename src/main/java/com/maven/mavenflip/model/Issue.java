/*
 * Holds one row of the repository's issue query, which joins in the publication's cd, read from a
 * cursor already on it. Fields are fixed except pricePlay, which setPricePlay fills so that
 * updateIssuePricePlayBySku can store it. The download fields mirror what the download thread
 * writes: status 10 for thumbs, 20 for pages, 30 when done.
 */
package com.maven.mavenflip.model;

import android.database.Cursor;

public class Issue {
	private int dbId;
	private String cd;
	private String ed;
	private String titulo;
	private String cover;
	private String acesso;
	private String sku;
	private String price;
	private String pricePlay;
	private int buy;
	private int downloadStatus;
	private int downloadMax;
	private int downloadActual;

	/** Reads a row of issues joined with its publication's cd. */
	public Issue(Cursor c) {
		dbId = c.getInt(c.getColumnIndexOrThrow("id"));
		cd = c.getString(c.getColumnIndexOrThrow("cd"));
		ed = c.getString(c.getColumnIndexOrThrow("ed"));
		// The title column is kept as titulo.
		titulo = c.getString(c.getColumnIndexOrThrow("title"));
		cover = c.getString(c.getColumnIndexOrThrow("cover"));
		acesso = c.getString(c.getColumnIndexOrThrow("acesso"));
		sku = c.getString(c.getColumnIndexOrThrow("sku"));
		price = c.getString(c.getColumnIndexOrThrow("price"));
		pricePlay = c.getString(c.getColumnIndexOrThrow("priceplay"));
		buy = c.getInt(c.getColumnIndexOrThrow("buy"));
		downloadStatus = c.getInt(c.getColumnIndexOrThrow("download_status"));
		downloadMax = c.getInt(c.getColumnIndexOrThrow("download_max"));
		downloadActual = c.getInt(c.getColumnIndexOrThrow("download_actual"));
	}

	public int getDbId() {
		return dbId;
	}

	public String getCd() {
		return cd;
	}

	public String getEd() {
		return ed;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getCover() {
		return cover;
	}

	public String getAcesso() {
		// A null acesso comes back as an empty string, so callers can compare without a check.
		return acesso == null ? "" : acesso;
	}

	public String getSku() {
		return sku;
	}

	public void setPricePlay(String pricePlay) {
		this.pricePlay = pricePlay;
	}

	public String getPricePlay() {
		return pricePlay;
	}

	/** The store's price when it gave one, else the catalogue's. */
	public String getPriceShown() {
		// pricePlay empty and price 4.99 gives 4.99; a set pricePlay wins.
		return pricePlay != null && !pricePlay.isEmpty() ? pricePlay : price;
	}

	public int getBuy() {
		return buy;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDownloadMax() {
		return downloadMax;
	}

	public int getDownloadActual() {
		return downloadActual;
	}
}
