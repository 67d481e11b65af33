/*
 * Covers what a tap on one of Travel Monthly's three issues does: a free issue is downloaded into
 * the app's files, counted by the store and opened in the article page; an issue already on the
 * device opens at once; a paid one opens its detail page; and a failing or cut-off download shows
 * the connection notice and leaves no file. Each test starts from travelMonthly2024, which opens
 * the first vendor and checks its issue list before any tap.
 */
package com.elbevex.higo;

import static com.elbevex.higo.DashboardTest.items;
import static com.elbevex.higo.VendorIssuesTest.issues;
import static com.elbevex.higo.VendorIssuesTest.openVendor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import com.elbevex.higo.page.ContentArticlePage;
import com.elbevex.higo.page.ContentDetailPage;
import com.elbevex.higo.util.PushServer;

import storestub.StoreServer;

public class OpenIssueTest extends AppTest {

	/**
	 * Vendor 0 must be Travel Monthly with exactly these three issues, since the tests tap issues
	 * by index 0 to 2.
	 */
	static MainActivity travelMonthly2024() {
		MainActivity main = signIn();
		openVendor(main, 0);
		assertEquals("January, February, March", items(issues(main)));
		return main;
	}

	/**
	 * Asks the store for one content by id and reads the total_download of the first entry in the
	 * reply's result array.
	 */
	static int downloads(String idContent) throws Exception {
		String r = PushServer.getResponsePush("http://reader-store.example/api/content_api.php?action=get", "&id=" + idContent);
		return new JSONObject(r).getJSONArray("result").getJSONObject(0).getInt("total_download");
	}

	@Test
	public void freeIssueIsDownloadedCountedAndOpened() throws Exception {
		MainActivity main = travelMonthly2024();
		shadowOf(issues(main)).performItemClick(1);
		assertEquals("Please wait...", toast());
		Intent started = waitStarted(main);
		File saved = new File(app().getFilesDir(), "travel-2024-02.pdf");
		assertEquals(ContentArticlePage.class.getName(), started.getComponent().getClassName());
		assertEquals("104", started.getStringExtra("id_content"));
		assertEquals(saved.getAbsolutePath(), started.getStringExtra("path"));
		assertArrayEquals(storeFile("pdf/travel-2024-02.pdf"), Files.readAllBytes(saved.toPath()));
		// 6 is the store's starting count of 5 plus this one download.
		assertEquals(6, downloads("104"));
	}

	@Test
	public void issueOnDeviceOpensArticlesPaidOneOpensDetail() throws Exception {
		MainActivity main = travelMonthly2024();
		// With the January issue's file already present, index 0 opens the article page straight
		// away, so no wait is needed.
		onDevice("pdf/travel-2024-01.pdf");
		shadowOf(issues(main)).performItemClick(0);
		Intent articles = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentArticlePage.class.getName(), articles.getComponent().getClassName());
		assertEquals(new File(app().getFilesDir(), "travel-2024-01.pdf").getAbsolutePath(), articles.getStringExtra("path"));
		// Index 2 is the paid March issue; it opens the detail page, which receives the vendor
		// name and the month with its year.
		shadowOf(issues(main)).performItemClick(2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra("id_content"));
		assertEquals("Travel Monthly", detail.getStringExtra("vendor"));
		assertEquals("March 2024", detail.getStringExtra("month_year"));
	}

	@Test
	public void freeIssueFailingTwiceTellsToCheckConnection() throws Exception {
		// storeWith makes issue 104 name a file the store does not have, so each download try
		// fails.
		storeWith("pdf/travel-2024-02.pdf", "pdf/gone.pdf");
		MainActivity main = travelMonthly2024();
		shadowOf(issues(main)).performItemClick(1);
		waitFor(() -> String.valueOf(toast()).startsWith("Check your internet connection.."));
		assertEquals(7, downloads("104")); // 5 in the store, one per try
		assertFalse(new File(app().getFilesDir(), "gone.pdf").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void droppedDownloadOfFreeIssueLeavesNoFile() throws Exception {
		MainActivity main = travelMonthly2024();
		StoreServer.start().cut = "pdf/travel-2024-02.pdf";
		shadowOf(issues(main)).performItemClick(1);
		// Either outcome ends the wait, so the assertions report a wrongly started activity rather
		// than a timeout.
		waitFor(() -> String.valueOf(toast()).startsWith("Check your internet connection..") || shadowOf(main).peekNextStartedActivity() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(app().getFilesDir(), "travel-2024-02.pdf").exists());
	}
}
