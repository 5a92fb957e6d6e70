/*
 * onTouchEvent records where each press lands before the base view handles the gesture, so a later
 * click can be placed on the image. onReady passes the page the view holds to the listener once
 * the image can be shown. onDraw first draws the image and then, while layers are on, draws a
 * translucent rectangle over each link, video, gallery and sound of each page it holds. It maps
 * each rectangle from page fractions into source pixels and then into view pixels. The pages and
 * the listener must be set before the image becomes ready, or the listener is told of no page.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.maven.mavenflip.model.HotSpot;
import com.maven.mavenflip.model.Page;

import java.util.ArrayList;

/**
 * A page's image, zoomable: remembers the last tap, tells when the image is ready, and outlines the
 * page's hotspots while the viewer's layers are shown. In landscape it holds two pages side by side.
 */
public class TouchImageViewSubsampling extends SubsamplingScaleImageView {
	public interface OnImageReadyListener {
		void onImageReady(Page page);
	}

	private Page page;
	private Page page2;
	private PointF lastClick = new PointF();
	private boolean layer;
	private OnImageReadyListener imageReadyListener;
	/**
	 * Translucent blue, with alpha 80 of 255, so the image still shows through the outlines.
	 */
	private final Paint layerPaint = new Paint();

	public TouchImageViewSubsampling(Context context, AttributeSet attrs) {
		super(context, attrs);
		layerPaint.setColor(Color.argb(80, 0, 120, 255));
	}

	public void setImageFile(String path) {
		setImage(ImageSource.uri(path));
	}

	public void setImagereadyListener(OnImageReadyListener listener) {
		imageReadyListener = listener;
	}

	@Override
	protected void onReady() {
		super.onReady();
		if (imageReadyListener != null) {
			// When only the second page is set it is the one reported; when neither is, the
			// listener gets null.
			imageReadyListener.onImageReady(page != null ? page : page2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press point is kept, so getLastClick gives where the gesture began even
			// after a drag.
			lastClick = new PointF(event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	public PointF getLastClick() {
		return lastClick;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}

	public void setPage2(Page page2) {
		this.page2 = page2;
	}

	public Page getPage2() {
		return page2;
	}

	/** Shows or hides the outlines of the hotspots. */
	public void setLayer(boolean layer) {
		this.layer = layer;
		// Redraws at once, so the outlines appear or vanish without waiting for another draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outlines are placed by the image's source size, so nothing is drawn before the image
		// is ready.
		if (!layer || !isReady()) {
			return;
		}
		// with two pages each takes half of the image
		float half = page != null && page2 != null ? getSWidth() / 2f : 0;
		// With two pages and a source width of 120, half is 60: the first page spans 0 to 60 and
		// the second 60 to 120. With one page, that page gets the full width starting at 0, and
		// the null page returns without drawing.
		drawHotSpots(canvas, page, 0, page2 == null ? getSWidth() : half);
		drawHotSpots(canvas, page2, half, page == null ? getSWidth() : half);
	}

	private void drawHotSpots(Canvas canvas, Page p, float left, float width) {
		if (p == null) {
			return;
		}
		// Copies into a new list so that merging the four kinds does not change the page's own
		// lists.
		ArrayList<HotSpot> spots = new ArrayList<HotSpot>(p.getLinks());
		spots.addAll(p.getVideos());
		spots.addAll(p.getGalleries());
		spots.addAll(p.getSounds());
		for (HotSpot spot : spots) {
			RectF r = spot.getRectPer(p.getWidth(), p.getHeight());
			// The rectangle is used as fractions of the page: r.left 0.5 in a second page of width
			// 60 gives source x 60 + 30 = 90. Heights scale by the full source height, since
			// paired pages sit side by side.
			PointF a = sourceToViewCoord(left + r.left * width, r.top * getSHeight());
			PointF b = sourceToViewCoord(left + r.right * width, r.bottom * getSHeight());
			canvas.drawRect(a.x, a.y, b.x, b.y, layerPaint);
		}
	}
}
