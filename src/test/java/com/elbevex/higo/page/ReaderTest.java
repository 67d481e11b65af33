/*
 * Opens ReaderPage under Robolectric with the extras it reads and a PDF placed on the device, then
 * checks the title, the page counter and the toasts. Pages are turned by synthetic horizontal
 * swipes on the pdfview, and PDFView turns a page when a drag exceeds a fifth of its width. One
 * test moves the reader's lastActivity back so that a page counts as read long enough for the
 * time-on-page notice. Another test gives an unreadable file and expects the reader to close.
 */
package com.elbevex.higo.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.elbevex.higo.AppTest;
import com.elbevex.higo.R;

public class ReaderTest extends AppTest {

	static ReaderPage open(String file, String page) throws Exception {
		File pdf = onDevice("pdf/" + file);
		// the intent as ContentArticlePage.showFileReaderPDF builds it
		Intent intent = new Intent(app(), ReaderPage.class).putExtra("FILE_EXTRAS_PDF", pdf.getPath())
				.putExtra("TITLE_CONTENT", "Travel Monthly").putExtra("ID_CONTENT", "101").putExtra("PAGE_CONTENT", page);
		return Robolectric.buildActivity(ReaderPage.class, intent).setup().get();
	}

	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Down and up happen at the same height, 100 ms apart. Going from 0.9 to 0.1 of the width
		// is a leftward drag of 0.8 of the width, well past the fifth needed, so it moves to the
		// next page; the reverse swipe goes back one page.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	static String pageCount(ReaderPage reader) {
		return ((TextView) reader.findViewById(R.id.pageCount)).getText().toString();
	}

	@Test
	public void readsAtPageAndTellsMinutesOnPage() throws Exception {
		ReaderPage reader = open("travel-2023-11.pdf", "3");
		assertEquals("Travel Monthly", ((TextView) reader.findViewById(R.id.titleTop)).getText().toString());
		assertEquals("Page 3 of 4", pageCount(reader));
		View pdf = reader.findViewById(R.id.pdfview);
		float w = pdf.getWidth();
		swipe(pdf, w * 0.9f, w * 0.1f);
		assertEquals("Page 4 of 4", pageCount(reader));
		assertNull(toast());
		// Sets the last activity 90 seconds earlier, so the next page turn is expected to report 1
		// whole minute on the page.
		reader.lastActivity -= 90000;
		swipe(pdf, w * 0.1f, w * 0.9f);
		assertEquals("Page 3 of 4", pageCount(reader));
		assertEquals("Already 1 minute(s) on page", toast());
		// Cleared so that the following assertNull sees only toasts from the next swipe. That
		// swipe comes right after the last one and is expected to give no notice.
		ShadowToast.reset();
		swipe(pdf, w * 0.1f, w * 0.9f);
		assertEquals("Page 2 of 4", pageCount(reader));
		assertNull(toast());
	}

	@Test
	public void corruptFileCloses() throws Exception {
		// Writes bytes that are not a PDF, so loading the document fails.
		Files.write(new File(app().getFilesDir(), "bad.pdf").toPath(), "not a pdf".getBytes());
		ReaderPage reader = open("bad.pdf", "1");
		assertEquals("Data file corrupted...", toast());
		assertTrue(reader.isFinishing());
	}
}
