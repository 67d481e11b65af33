/*
 * Stand-in for the listener of the same name of com.joanzapata.pdfview (see PDFView): called with
 * the shown page (1-based) and the page count, first for the default page and then on each change.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
