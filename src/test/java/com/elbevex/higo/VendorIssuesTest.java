/*
 * Drives the dashboard's vendor popup under Robolectric. A test signs in and clicks a vendor in
 * the dashboard grid. It then reads the popup's vendor name, its month/year label and its grid of
 * issues. Each helper looks up views in the content view of main.popupWindow, acts on them, then
 * waits with waitFor until they show the expected change. choose works only after openVendor,
 * because it clicks the label inside the open popup and reads the second popup that click opens.
 * Lists are compared as the comma-joined strings that items gives.
 */
package com.elbevex.higo;

import static com.elbevex.higo.DashboardTest.items;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.elbevex.higo.util.Utils;

public class VendorIssuesTest extends AppTest {

	static String text(MainActivity main, int id) {
		return ((TextView) main.popupWindow.getContentView().findViewById(id)).getText().toString();
	}

	static GridView issues(MainActivity main) {
		return (GridView) main.popupWindow.getContentView().findViewById(R.id.gridView);
	}

	/** Clicks the vendor at the position of the dashboard grid once shown and waits for its popup. */
	static void openVendor(MainActivity main, int position) {
		// A click before the grid has items would land on an empty adapter, so the click waits
		// until the grid holds vendors.
		waitFor(() -> items(main.gridView).length() > 0);
		shadowOf(main.gridView).performItemClick(position);
		waitFor(() -> main.popupWindow != null && main.popupWindow.isShowing());
	}

	/** Opens the month/year chooser, checks its rows and picks one. */
	static void choose(MainActivity main, String rows, int position) {
		main.popupWindow.getContentView().findViewById(R.id.monthYearDialog).performClick();
		ListView list = (ListView) main.popupWindowMonthYear.getContentView().findViewById(R.id.listViewDialog);
		assertEquals(rows, items(list));
		String before = items(issues(main));
		shadowOf(list).performItemClick(position);
		// The grid is snapshotted before the click, and the wait ends only when the grid differs
		// from it, so the caller's assertions read the newly chosen period. Picking a row whose
		// issues equal the old ones would never end this wait.
		waitFor(() -> !items(issues(main)).equals(before));
	}

	@Test
	public void monthlyVendorShowsIssuesByYear() {
		MainActivity main = signIn();
		openVendor(main, 0);
		assertEquals("TRAVEL MONTHLY", text(main, R.id.nmVendor));
		assertEquals("2024", text(main, R.id.monthYearDialog));
		assertEquals("January, February, March", items(issues(main)));
		choose(main, "2023, 2024", 0);
		assertEquals("2023", text(main, R.id.monthYearDialog));
		assertEquals("November, December", items(issues(main)));
	}

	@Test
	public void weeklyVendorShowsLatestMonthAndOnlyDownloadedInCollections() throws Exception {
		MainActivity main = signIn();
		onDevice("pdf/news-2024-01-08.pdf");
		onDevice("pdf/news-2024-02-05.pdf");
		main.findViewById(R.id.btnSubscription).performClick();
		openVendor(main, 0);
		assertEquals("February 2024", text(main, R.id.monthYearDialog));
		assertEquals("2024-02-05", items(issues(main)));
		choose(main, "December 2023, January 2024, February 2024", 1);
		assertEquals("January 2024", text(main, R.id.monthYearDialog));
		assertEquals("2024-01-08", items(issues(main)));
	}

	@Test
	public void durationGivesDaysAndWeeksAndUnder30DaysGoesByMonth() throws Exception {
		// Worked values: 2592000000 ms is exactly 30 days, and 30/7 gives 4 whole weeks. One
		// millisecond less truncates to 29 days, still 4 weeks. 1209599999 ms is just under 14
		// days, giving 13 days and 1 week. 315360000000 ms is 3650 days, or 521 whole weeks.
		assertArrayEquals(new int[] {30, 4, 0}, Utils.convertTimeVendor(2592000000L));
		assertArrayEquals(new int[] {29, 4, 0}, Utils.convertTimeVendor(2591999999L));
		assertArrayEquals(new int[] {13, 1, 0}, Utils.convertTimeVendor(1209599999L));
		assertArrayEquals(new int[] {3650, 521, 0}, Utils.convertTimeVendor(315360000000L));
		// Moves the vendor's duration one millisecond under 30 days, which the cases above turn
		// into 29 days. The popup is then expected to label its period by month and year rather
		// than by year.
		storeWith("\"duration\":2592000000", "\"duration\":2591999999");
		MainActivity main = signIn();
		openVendor(main, 0);
		assertEquals("March 2024", text(main, R.id.monthYearDialog));
		assertEquals("2024-03-01", items(issues(main)));
	}

	@Test
	public void failedMonthListAfterAnotherVendorsEndsInNotice() throws Exception {
		MainActivity main = signIn();
		// Visits a vendor of the single-issue collection first, so the subscription vendor is
		// later opened after another vendor's popup has loaded and been closed.
		main.findViewById(R.id.btnSingleIssue).performClick();
		waitFor(() -> items(main.gridView).contains("Tech Biweekly"));
		openVendor(main, 1);
		main.popupWindow.getContentView().findViewById(R.id.closeDialog).performClick();
		main.findViewById(R.id.btnSubscription).performClick();
		waitFor(() -> items(main.gridView).contains("News Weekly"));
		storeWith("{\"id_vendor\":\"2\",", "{\"id_vendor\":\"20\","); // the store no longer knows News Weekly
		// Clicked directly rather than through openVendor, because openVendor waits for a showing
		// popup and only a notice is expected here.
		shadowOf(main.gridView).performItemClick(0);
		waitFor(() -> "Data vendor empty...".equals(toast()));
	}
}
