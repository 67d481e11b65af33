/*
 * Tests the issue detail page, reached by tapping the first item of the home page gallery after
 * sign-in. Purchase and subscription outcomes depend on payment state in the store server, where
 * the pay helper marks an issue as paid. Once paid, buying downloads the file and opens its
 * article list. Other tests cover a broken download, adding to the wishlist, the
 * recommended-issues popup that reloads the page with another issue, and a page built with no
 * intent at all.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.page.ContentArticlePage;
import com.elbevex.higo.page.ContentDetailPage;
import com.elbevex.higo.page.HomePage;
import com.elbevex.higo.util.PushServer;

import storestub.StoreServer;

public class ContentDetailTest extends AppTest {

	static void tap(Gallery g, int position) {
		// A Gallery's children are only its visible items, so the child view is picked by
		// subtracting the first visible position, while the adapter position is passed unchanged.
		g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position, g.getItemIdAtPosition(position));
	}

	static String text(ContentDetailPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static ContentDetailPage detailFromHome() {
		signInOnly();
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		Gallery gallery = home.findViewById(R.id.gallery);
		waitFor(() -> gallery.getCount() > 0);
		tap(gallery, 0);
		ContentDetailPage page = next(home);
		// The price and the 60 by 80 cover arrive after setup, so the page counts as ready only
		// once the price has its "Rp." prefix and the image is loaded.
		waitFor(() -> text(page, R.id.amountBuy).startsWith("Rp.") && showsImage(page.findViewById(R.id.image), 60, 80));
		return page;
	}

	static List<String> wishlistVendors() throws Exception {
		// Fetches member 1's wishlist through the app's own request helper and keeps the vendor
		// ids in the order the response lists them.
		JSONArray r = new JSONObject(PushServer.getResponsePush("http://higo.example/api/trans_api.php?action=get_vendor_wishlist", "&im=1")).getJSONArray("result");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < r.length(); i++)
			ids.add(r.getJSONObject(i).getString("id_vendor"));
		return ids;
	}

	static Intent opened(ContentDetailPage page) {
		// Waits for the page's background work to start an activity, and requires that activity to
		// be the article list.
		Intent i = waitStarted(page);
		assertEquals(ContentArticlePage.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showsIssueAndBuysItOnlyWhenPaid() throws Exception {
		ContentDetailPage page = detailFromHome();
		assertEquals("Backpacker Weekly", text(page, R.id.nmVendor));
		assertEquals("March 2024", text(page, R.id.monthYear));
		assertEquals("Rp. 12,000", text(page, R.id.amountBuy));
		assertEquals("Rp. 96,000\nSave 20% - 10 issue(s)", text(page, R.id.amountSubscribe));
		File pdf = new File(page.getFilesDir(), "backpacker-2024-03-11.pdf");
		page.findViewById(R.id.buy).performClick();
		// Before payment the store refuses the purchase, and no file may be written.
		waitFor(() -> "Buy content failed...".equals(toast()));
		assertFalse(pdf.exists());
		// Marks issue 116 as paid for member 1 through the store's own payment path, which the app
		// never calls.
		pay("1", "116");
		page.findViewById(R.id.buy).performClick();
		Intent open = opened(page);
		assertEquals("116", open.getStringExtra("id_content"));
		assertEquals(pdf.getAbsolutePath(), open.getStringExtra("path"));
		// The downloaded file must match the store's copy byte for byte.
		assertArrayEquals(storeFile("pdf/backpacker-2024-03-11.pdf"), Files.readAllBytes(pdf.toPath()));
		page.findViewById(R.id.subscribe).performClick();
		// Confirming with Yes in the subscribe popup must lead to the article list for the same
		// file path.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tombolYes).performClick();
		assertEquals(pdf.getAbsolutePath(), opened(page).getStringExtra("path"));
	}

	@Test
	public void brokenDownloadOfABoughtIssueLeavesNoFile() throws Exception {
		ContentDetailPage page = detailFromHome();
		pay("1", "116");
		StoreServer.start().cut = "pdf/backpacker-2024-03-11.pdf";
		page.findViewById(R.id.buy).performClick();
		waitFor(() -> "Check your internet connection..\r\nDownloading data failed... ".equals(toast()));
		assertFalse(new File(page.getFilesDir(), "backpacker-2024-03-11.pdf").exists());
	}

	@Test
	public void wishlistUnpaidSubscribeRecommendedAndNoContent() throws Exception {
		ContentDetailPage page = detailFromHome();
		// The wishlist starts with vendors 1 and 3, and adding this issue must append vendor 5.
		assertEquals(Arrays.asList("1", "3"), wishlistVendors());
		page.findViewById(R.id.btnWishlist).performClick();
		waitFor(() -> "Insert wisihlist content success...".equals(toast()));
		assertEquals(Arrays.asList("1", "3", "5"), wishlistVendors());
		page.findViewById(R.id.subscribe).performClick();
		// Subscribing without payment fails and leaves no file behind.
		waitFor(() -> "Subscribe content failed...".equals(toast()));
		assertFalse(new File(page.getFilesDir(), "backpacker-2024-03-11.pdf").exists());
		page.findViewById(R.id.layoutBottom).performClick();
		Gallery others = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery);
		// The popup lists five recommended issues; tapping position 1 reloads this same page with
		// another vendor's issue, so texts are read from the existing page.
		assertEquals(5, others.getCount());
		tap(others, 1);
		waitFor(() -> text(page, R.id.nmVendor).equals("Travel Monthly") && text(page, R.id.amountBuy).equals("Rp. 25,000"));
		assertEquals("March 2024", text(page, R.id.monthYear));
		assertEquals("Rp. 240,000\nSave 20% - 12 issue(s)", text(page, R.id.amountSubscribe));
		// Built with no intent, the page shows its toast during setup and finishes itself.
		ContentDetailPage none = Robolectric.buildActivity(ContentDetailPage.class).setup().get();
		assertEquals("Get content invalid...", toast());
		assertTrue(none.isFinishing());
	}
}
