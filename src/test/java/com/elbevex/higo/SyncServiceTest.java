/*
 * Checks the background sync the dashboard's timer starts: one run saves the store's lists in
 * shared preferences and downloads the issues the member has but lacks, leaving files already
 * present alone, and an issue whose transfer broke off is fetched by the next run.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.service.HigoService;
import com.elbevex.higo.util.SharedPref;

import storestub.StoreServer;

public class SyncServiceTest extends AppTest {

	static String ids(String saved, String key) throws Exception {
		JSONArray a = new JSONArray(saved);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++) s.append(i > 0 ? "," : "").append(a.getJSONObject(i).getString(key));
		return s.toString();
	}

	static boolean downloaded(String name) {
		File f = new File(app().getFilesDir(), name);
		// A file counts as downloaded when its length matches the store's copy; a missing file has
		// length 0, so it counts only if the store's copy is empty too.
		return f.length() == new File("stubs/store/files/pdf/" + name).length();
	}

	@Test
	public void timerStartsSyncThatSavesListsAndDownloadsMissingIssues() throws Exception {
		signIn();
		// A one-slot array lets the lambda hand back the intent it polled.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
		assertEquals(HigoService.class.getName(), started[0].getComponent().getClassName());
		File old = new File(app().getFilesDir(), "news-2024-01-08.pdf");
		// This issue is written first with other bytes; the sync must leave it as it is, since
		// only missing issues are fetched.
		Files.write(old.toPath(), "kept".getBytes());

		Robolectric.buildService(HigoService.class, started[0]).create().startCommand(0, 1);
		String[] missing = {"travel-2023-12.pdf", "tech-2024-01-10.pdf", "news-2024-01-15.pdf"};
		waitFor(() -> downloaded(missing[0]) && downloaded(missing[1]) && downloaded(missing[2]));
		assertTrue(SharedPref.getResponseAPIPref(app()).contains("\"reserved range\""));
		assertEquals("1,2,3,4,5,6,7,8", ids(SharedPref.getResponseCategoryPref(app()), "id_category"));
		assertEquals("1,2,3,4,5", ids(SharedPref.getResponseVendorPref(app()), "id_vendor"));
		assertEquals("116,115,105,104,103,102,101", ids(SharedPref.getResponseContentRecommendedPref(app()), "id_content"));
		assertEquals(16, new JSONArray(SharedPref.getResponseAllContentPref(app())).length());
		assertEquals("108,109", ids(SharedPref.getResponseSubscribeContentPref(app()), "id_content"));
		assertEquals("102,113", ids(SharedPref.getResponseBuyContentPref(app()), "id_content"));
		for (String name : missing)
			assertArrayEquals(name, storeFile("pdf/" + name), Files.readAllBytes(new File(app().getFilesDir(), name).toPath()));
		assertEquals("kept", new String(Files.readAllBytes(old.toPath())));
	}

	@Test
	public void issueWhoseTransferBrokeOffIsFetchedAgainByTheNextSync() throws Exception {
		signIn();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
		// The cut breaks off this issue's transfer on the first run; once it is cleared, a second
		// run fetches the file in full.
		StoreServer.start().cut = "pdf/news-2024-01-08.pdf";
		Robolectric.buildService(HigoService.class, started[0]).create().startCommand(0, 1);
		// one download at a time: the bought issues' second one comes after the subscribed one
		waitFor(() -> downloaded("travel-2023-12.pdf") && downloaded("tech-2024-01-10.pdf"));
		StoreServer.start().cut = null;
		// A fresh service from the same intent plays the part of the next timer tick.
		Robolectric.buildService(HigoService.class, started[0]).create().startCommand(0, 1);
		waitFor(() -> downloaded("news-2024-01-08.pdf"));
		assertArrayEquals(storeFile("pdf/news-2024-01-08.pdf"), Files.readAllBytes(new File(app().getFilesDir(), "news-2024-01-08.pdf").toPath()));
	}
}
