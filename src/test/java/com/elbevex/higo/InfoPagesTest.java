package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.page.AboutUsPage;
import com.elbevex.higo.page.LegalNoticePage;
import com.elbevex.higo.page.NotificationPage;
import com.elbevex.higo.page.ProfilePage;

/**
 * Opens each info page from the profile screen in turn, checking the page class, a telling piece
 * of its text, and that its back button finishes it.
 */
public class InfoPagesTest extends AppTest {

	@Test
	public void infoPagesOpenFromProfileAndGoBack() {
		// Waits until the login has started an activity, so the profile page is built after
		// sign-in; the started intent itself is not used.
		waitStarted(typeLogin("ana@example.com", "ana12345"));
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class).setup().get();
		int[] items = { R.id.textNotification, R.id.textAboutUs, R.id.textLegal };
		Class<?>[] pages = { NotificationPage.class, AboutUsPage.class, LegalNoticePage.class };
		// items and pages are parallel arrays: the menu item at index i must open the page at the
		// same index.
		for (int i = 0; i < items.length; i++) {
			profile.findViewById(items[i]).performClick();
			Activity page = next(profile);
			assertEquals(pages[i], page.getClass());
			if (page instanceof AboutUsPage)
				assertTrue(((TextView) page.findViewById(R.id.version)).getText().toString().contains(" version "));
			if (page instanceof LegalNoticePage)
				assertTrue(((TextView) page.findViewById(R.id.text)).getText().toString().startsWith("Lorem ipsum"));
			page.findViewById(R.id.btnBack).performClick();
			assertTrue(page.isFinishing());
		}
	}
}
