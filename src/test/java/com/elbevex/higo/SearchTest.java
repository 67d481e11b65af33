/*
 * Drives the search page: its suggestion list before and after the service fetches vendors, a
 * keyword search that fills the grid with matching vendors, the popup listing a vendor's issues, a
 * free issue's download that breaks off, and a month list the store can no longer answer.
 * suggestions and vendorPopup wait for views the page fills from background work, then read them.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.page.SearchPage;
import com.elbevex.higo.service.HigoService;

import storestub.StoreServer;

public class SearchTest extends AppTest {

	static List<String> suggestions(SearchPage page) {
		// The SearchView's inner text field has a framework id, so it is looked up by name at run
		// time.
		AutoCompleteTextView text = page.findViewById(page.getResources().getIdentifier("android:id/search_src_text", null, null));
		waitFor(() -> text.getAdapter() != null);
		ListAdapter a = text.getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			r.add("" + a.getItem(i));
		return r;
	}

	static PopupWindow vendorPopup() {
		// Checks the popup's content as well, so only the vendor popup ends the wait.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null
				&& shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.nmVendor) != null);
		return shadowOf(app()).getLatestPopupWindow();
	}

	@Test
	public void suggestionsKeywordSearchAndVendorIssues() {
		signInOnly();
		List<String> builtIn = suggestions(Robolectric.buildActivity(SearchPage.class).setup().get());
		// Before any vendor list is saved the page offers a fixed list of 10 names; after
		// getVendor has run, the store's five vendors replace it.
		assertEquals(10, builtIn.size());
		assertEquals("Femina", builtIn.get(0));
		Robolectric.buildService(HigoService.class).create().get().getVendor();
		SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
		assertEquals(Arrays.asList("Travel Monthly", "News Weekly", "Her Style", "Tech Biweekly", "Backpacker Weekly"), suggestions(page));
		((SearchView) page.findViewById(R.id.btnSearch)).setQuery("weekly", true);
		GridView grid = page.findViewById(R.id.gridView);
		List<String> found = Arrays.asList("News Weekly", "Tech Biweekly", "Backpacker Weekly");
		waitFor(() -> found.equals(texts(grid, R.id.nmVendor)));
		click(grid, R.id.nmVendor, "News Weekly");
		View popup = vendorPopup().getContentView();
		assertEquals("NEWS WEEKLY", ((TextView) popup.findViewById(R.id.nmVendor)).getText().toString());
		// The popup shows the name in capitals and the latest month, and its grid lists the
		// vendor's issue by date.
		assertEquals("February 2024", ((TextView) popup.findViewById(R.id.monthYearDialog)).getText().toString());
		GridView issues = popup.findViewById(R.id.gridView);
		waitFor(() -> issues.getChildCount() > 0);
		assertEquals(Arrays.asList("2024-02-05"), texts(issues, R.id.monthYear));
	}

	@Test
	public void droppedDownloadOfFreeIssueLeavesNoFile() {
		signInOnly();
		SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
		((SearchView) page.findViewById(R.id.btnSearch)).setQuery("news", true);
		GridView grid = page.findViewById(R.id.gridView);
		waitFor(() -> texts(grid, R.id.nmVendor).contains("News Weekly"));
		click(grid, R.id.nmVendor, "News Weekly");
		GridView issues = vendorPopup().getContentView().findViewById(R.id.gridView);
		waitFor(() -> issues.getChildCount() > 0);
		// The cut is set only after the popup's list has loaded, so only the PDF transfer breaks
		// off.
		StoreServer.start().cut = "pdf/news-2024-02-05.pdf";
		click(issues, R.id.monthYear, "2024-02-05");
		waitFor(() -> String.valueOf(toast()).startsWith("Check your internet connection..") || shadowOf(page).peekNextStartedActivity() != null);
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(new File(page.getFilesDir(), "news-2024-02-05.pdf").exists());
	}

	@Test
	public void failedMonthListAfterAnotherVendorsEndsInNotice() throws Exception {
		signInOnly();
		SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
		((SearchView) page.findViewById(R.id.btnSearch)).setQuery("weekly", true);
		GridView grid = page.findViewById(R.id.gridView);
		waitFor(() -> texts(grid, R.id.nmVendor).size() == 3);
		click(grid, R.id.nmVendor, "News Weekly");
		// Closing the first vendor's popup is part of the case: a month list failing after another
		// vendor's list has loaded must still end in the notice.
		vendorPopup().getContentView().findViewById(R.id.closeDialog).performClick();
		storeWith("{\"id_vendor\":\"5\",", "{\"id_vendor\":\"50\","); // the store no longer knows Backpacker Weekly
		click(grid, R.id.nmVendor, "Backpacker Weekly");
		waitFor(() -> "Data vendor empty...".equals(toast()));
	}
}
