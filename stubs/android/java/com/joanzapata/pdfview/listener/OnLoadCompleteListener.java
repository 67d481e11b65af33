/*
 * Stand-in for the listener of the same name of com.joanzapata.pdfview (see PDFView): called once
 * the document is loaded, with its page count.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

	void loadComplete(int nbPages);
}
