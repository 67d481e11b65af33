/*
 * Checks the main screen's vendor tabs: wishlist, subscriptions and single issues. Each list is
 * rendered through its adapter and reduced to its visible text, so a hidden new mark is left out
 * and a shown one reads "NEW" before the vendor name. The sync service is run by hand before the
 * tabs are switched.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.service.HigoService;

public class DashboardTest extends AppTest {

	/** A list as the member sees it: the shown texts of each item ("NEW" is the new mark). */
	static String items(AbsListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? ", " : "").append(texts(list.getAdapter().getView(i, null, list)).trim());
		return s.toString();
	}

	static String texts(View v) {
		// Hidden or gone views contribute nothing, and neither do their children.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return " " + ((TextView) v).getText();
		String s = "";
		// Each TextView adds a space before its text, so the texts of one item join with single
		// spaces.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void tabsShowMembersVendorsAndNewMark() throws Exception {
		MainActivity main = signIn();
		waitFor(() -> items(main.gridView).length() > 0);
		assertEquals("Travel Monthly, Her Style", items(main.gridView));
		HigoService sync = Robolectric.buildService(HigoService.class).create().get();
		sync.getAllSubscribeContent();
		sync.getAllBuyContent();
		onDevice("pdf/travel-2023-12.pdf");

		main.findViewById(R.id.btnSubscription).performClick();
		waitFor(() -> items(main.gridView).length() > 0);
		assertEquals("NEW News Weekly", items(main.gridView));
		main.findViewById(R.id.btnSingleIssue).performClick();
		// Waits for a comma because this tab must show two vendors, and a partly filled list would
		// already be non-empty.
		waitFor(() -> items(main.gridView).contains(","));
		assertEquals("Travel Monthly, NEW Tech Biweekly", items(main.gridView));
		main.findViewById(R.id.btnWishlist).performClick();
		// Switching back shows the earlier lists at once, with no wait.
		assertEquals("Travel Monthly, Her Style", items(main.gridView));
		main.findViewById(R.id.btnSubscription).performClick();
		assertEquals("NEW News Weekly", items(main.gridView));
	}
}
