/*
 * Stand-in for the listener of the same name of com.joanzapata.pdfview (see PDFView): called after
 * the view has drawn the current page.
 */
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

	void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
