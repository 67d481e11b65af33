/*
 * Tests the category browse page against the local store server. Each test signs in, builds the
 * page with a category id in its intent, and waits on the main looper until the vendor grid shows
 * the expected names. The tests cover switching between the default, latest and free orders, the
 * issue popup opened from a vendor, a missing or empty category, a broken issue download, and a
 * vendor whose months come back empty.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.page.BrowseCategoryPage;

import storestub.StoreServer;

public class BrowseCategoryTest extends AppTest {

	/**
	 * A null id leaves the idCateg extra out, which the page reports as an invalid category and
	 * then finishes (see the second test).
	 */
	static BrowseCategoryPage browse(String idCateg) {
		Intent i = new Intent(app(), BrowseCategoryPage.class);
		if (idCateg != null)
			i.putExtra("idCateg", idCateg);
		return Robolectric.buildActivity(BrowseCategoryPage.class, i).setup().get();
	}

	static void showsVendors(GridView grid, String... names) {
		List<String> want = Arrays.asList(names);
		// Compares the whole list in order, so a grid with extra, missing or reordered vendors
		// keeps waiting until waitFor fails.
		waitFor(() -> want.equals(texts(grid, R.id.nmVendor)));
	}

	@Test
	public void topLatestFreeListsAndVendorIssues() {
		// Only the sign-in is needed here; the screen it opens is never built.
		signInOnly();
		BrowseCategoryPage page = browse("1");
		GridView grid = page.findViewById(R.id.gridView);
		showsVendors(grid, "Travel Monthly", "Backpacker Weekly");
		page.findViewById(R.id.btnLatest).performClick();
		// The latest order shows the same two vendors as the default order, reversed.
		showsVendors(grid, "Backpacker Weekly", "Travel Monthly");
		page.findViewById(R.id.btnFree).performClick();
		showsVendors(grid, "Travel Monthly");
		click(grid, R.id.nmVendor, "Travel Monthly");
		// The vendor's issues open in a popup window, which is found through the application's
		// shadow rather than the page's.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("TRAVEL MONTHLY", ((TextView) popup.findViewById(R.id.nmVendor)).getText().toString());
		assertEquals("2024", ((TextView) popup.findViewById(R.id.monthYearDialog)).getText().toString());
		GridView issues = popup.findViewById(R.id.gridView);
		// The issue grid fills after the popup appears, so the test waits for its three children
		// before reading their texts.
		waitFor(() -> issues.getChildCount() == 3);
		assertEquals(Arrays.asList("January", "February", "March"), texts(issues, R.id.monthYear));
	}

	@Test
	public void emptyCategoryAndMissingCategoryAreTold() {
		signInOnly();
		browse("4");
		waitFor(() -> "Data not found...".equals(toast()));
		BrowseCategoryPage none = browse(null);
		// With no id, the toast is already shown by the time setup returns, so no wait is needed.
		assertEquals("Category invalid...", toast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void brokenDownloadOfAFreeIssueLeavesNoFile() {
		signInOnly();
		BrowseCategoryPage page = browse("1");
		GridView grid = page.findViewById(R.id.gridView);
		showsVendors(grid, "Travel Monthly", "Backpacker Weekly");
		click(grid, R.id.nmVendor, "Travel Monthly");
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		GridView issues = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
		waitFor(() -> issues.getChildCount() == 3);
		// The test expects the download of this path to break, leaving a failure toast and no file
		// on the device.
		StoreServer.start().cut = "pdf/travel-2024-02.pdf";
		click(issues, R.id.monthYear, "February");
		waitFor(() -> "Check your internet connection..\r\nDownloading data failed... ".equals(toast()));
		assertFalse(new File(page.getFilesDir(), "travel-2024-02.pdf").exists());
	}

	@Test
	public void monthsOfAnotherVendorAndAFailedRequestEndInEmpty() throws Exception {
		signInOnly();
		GridView news = browse("2").findViewById(R.id.gridView);
		showsVendors(news, "News Weekly");
		// A vendor popup from another category is opened first, so the later tap follows an
		// earlier months request.
		click(news, R.id.nmVendor, "News Weekly");
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		GridView grid = browse("1").findViewById(R.id.gridView);
		showsVendors(grid, "Travel Monthly", "Backpacker Weekly");
		// The vendor id is rewritten in the loaded store data after the grid is shown, so the grid
		// still lists the vendor but the request for its months is expected to come back empty.
		storeWith("\"id_vendor\":\"5\",\"nama_vendor\"", "\"id_vendor\":\"50\",\"nama_vendor\"");
		click(grid, R.id.nmVendor, "Backpacker Weekly");
		waitFor(() -> "Data vendor empty...".equals(toast()));
	}
}
