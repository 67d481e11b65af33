/*
 * Stand-in for com.joanzapata.pdfview.PDFView, a PDF renderer with Android-only native code that is
 * not served here. A plain View: it hands the PDF (a file or an asset) to Apache PDFBox for its page
 * count, draws the current page as a white sheet with "N / M", turns pages on horizontal swipes and
 * reports load and page changes (1-based) to the listeners. load() throws a RuntimeException for a
 * file it can't read.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFView extends View {

	PDDocument document;
	int currentPage = 1, pageCount = 0;
	boolean swipeEnabled = true;
	OnDrawListener onDrawListener;
	OnPageChangeListener onPageChangeListener;
	float downX;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file, null);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(null, assetName);
	}

	/**
	 * Shows the given page (1-based, kept within the document) and reports it.
	 */
	public void jumpTo(int page) {
		if (pageCount < 1) return;
		currentPage = Math.max(1, Math.min(page, pageCount));
		invalidate();
		if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
	}

	/**
	 * Closes the document.
	 */
	public void recycle() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
			}
			document = null;
		}
		pageCount = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (pageCount < 1) return;
		canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
		// Gives the view's width and height, unlike the library, which passes the drawn page's
		// size.
		if (onDrawListener != null) onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeEnabled || pageCount < 1) return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A drag over a fifth of the width turns the page: to the left the next, to the right the previous.
			if (Math.abs(dx) > getWidth() / 5f) {
				jumpTo(dx < 0 ? currentPage + 1 : currentPage - 1);
			}
			return true;
		}
		return true;
	}

	public class Configurator {

		final File file;
		final String assetName;
		int defaultPage = 1;
		boolean enableSwipe = true;
		OnDrawListener onDraw;
		OnLoadCompleteListener onLoad;
		OnPageChangeListener onPageChange;

		Configurator(File file, String assetName) {
			this.file = file;
			this.assetName = assetName;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		/** No minimap in the stand-in. */
		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			enableSwipe = enable;
			return this;
		}

		/** No zoom in the stand-in. */
		public Configurator enableDoubletap(boolean enable) {
			return this;
		}

		public Configurator onDraw(OnDrawListener listener) {
			onDraw = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		/**
		 * Loads the document, reports its page count, then shows the default page.
		 */
		public void load() {
			// Runs on the calling thread and reports before returning, unlike the library, which
			// decodes in the background and reports later.
			recycle();
			try {
				if (file != null) {
					document = Loader.loadPDF(file);
				} else {
					InputStream in = getContext().getAssets().open(assetName);
					try {
						document = Loader.loadPDF(in.readAllBytes());
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				throw new RuntimeException("Can't read the PDF " + (file != null ? file : assetName), e);
			}
			pageCount = document.getNumberOfPages();
			swipeEnabled = enableSwipe;
			onDrawListener = onDraw;
			onPageChangeListener = onPageChange;
			if (onLoad != null) onLoad.loadComplete(pageCount);
			jumpTo(defaultPage);
		}
	}
}
