/*
 * Reads the pics of the gallery named by the id_gallery extra from the repository's cursor, in id
 * order. Each pic becomes an image that Picasso fetches from its href, placed above its title, and
 * all of them are stacked in one vertical column inside a scroll view.
 */
package com.maven.mavenflip;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The pics of gallery id_gallery, each with its title.
 */
public class GalleryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		Cursor c = ((MavenFlipApp) getApplication()).getDatasourcereadonly().getPics(getIntent().getExtras().getInt("id_gallery"));
		while (c.moveToNext()) {
			ImageView pic = new ImageView(this);
			// Lets the view's height follow the loaded image's aspect ratio.
			pic.setAdjustViewBounds(true);
			list.addView(pic);
			Picasso.with(this).load(c.getString(c.getColumnIndexOrThrow("href"))).into(pic);
			TextView title = new TextView(this);
			title.setText(c.getString(c.getColumnIndexOrThrow("title")));
			list.addView(title);
		}
		c.close();
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
