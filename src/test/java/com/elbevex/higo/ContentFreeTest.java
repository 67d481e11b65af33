/*
 * Tests the free-issue list opened from the main screen. Tapping an item downloads that issue into
 * the app's files directory and then opens its article list with the content id and the file's
 * path. The tests cover a normal download and a broken one. After a broken download no file is
 * left, and a later tap downloads the issue again and opens it.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.elbevex.higo.page.ContentArticlePage;
import com.elbevex.higo.page.ContentFreePage;

import storestub.StoreServer;

public class ContentFreeTest extends AppTest {

	@Test
	public void freeListDownloadsChosenIssueAndOpensItsArticles() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.free).performClick();
		ContentFreePage page = next(main);
		ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() > 0);
		// getCount counts all five adapter items, while the wait above needed only one child view
		// to be laid out.
		assertEquals(5, list.getCount());
		assertEquals("News Weekly 5 February 2024", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		click(list, R.id.title, "Her Style February 2024");
		// The download runs in the background, so the article list is started only after it
		// completes and must be waited for.
		Intent open = waitStarted(page);
		File pdf = new File(page.getFilesDir(), "style-2024-02.pdf");
		assertEquals(ContentArticlePage.class.getName(), open.getComponent().getClassName());
		assertEquals("112", open.getStringExtra("id_content"));
		assertEquals(pdf.getAbsolutePath(), open.getStringExtra("path"));
		// The saved file must equal the store's copy exactly, which shows the download completed.
		assertArrayEquals(storeFile("pdf/style-2024-02.pdf"), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void brokenDownloadLeavesNoFileAndALaterOneOpens() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.free).performClick();
		ContentFreePage page = next(main);
		ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() > 0);
		// The test expects the download of this path to break, showing the connection toast.
		StoreServer.start().cut = "pdf/style-2024-02.pdf";
		click(list, R.id.title, "Her Style February 2024");
		waitFor(() -> "Check your internet connection..\r\nDownloading data failed... ".equals(toast()));
		File pdf = new File(page.getFilesDir(), "style-2024-02.pdf");
		// A failed download must not leave a partial file, because a leftover file would be taken
		// as already present.
		assertFalse(pdf.exists());
		// Clearing cut lets the same path download normally again.
		StoreServer.start().cut = null;
		click(list, R.id.title, "Her Style February 2024");
		assertEquals(pdf.getAbsolutePath(), waitStarted(page).getStringExtra("path"));
		assertArrayEquals(storeFile("pdf/style-2024-02.pdf"), Files.readAllBytes(pdf.toPath()));
	}
}
