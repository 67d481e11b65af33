/*
 * Checks the dashboard's slide-out menu, a horizontal scroll view whose scroll x is 0 with the
 * menu out and the scroll view's width minus the slide button's width with it closed. settle steps
 * the looper and the scroller until the motion ends, and fling feeds a short drag so swipes can
 * open and close it; each menu item must close the menu again before starting its page.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.elbevex.higo.page.CategoryFreePage;
import com.elbevex.higo.page.ContentFreePage;
import com.elbevex.higo.page.HomePage;
import com.elbevex.higo.page.ProfilePage;

public class SideMenuTest extends AppTest {

	/** Lets the smooth scroll run to its end; returns where it stopped. */
	static int settle(MainActivity main) {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Twenty 50 ms steps give the scroll a second to finish, with computeScroll advancing
			// it after each step.
			main.scrollView.computeScroll();
		}
		return main.scrollView.getScrollX();
	}

	static void fling(MainActivity main, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up within 40 ms along y 200 make a quick drag from one x to the
		// other; for example 20 to 250 swipes right and opens the menu.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void slideButtonAndFlingOpenAndCloseMenu() {
		MainActivity main = signIn();
		int covered = main.scrollView.getWidth() - main.btnSlide.getWidth();
		assertTrue(covered > 0);
		assertEquals(covered, main.scrollView.getScrollX());
		main.btnSlide.performClick();
		assertTrue(main.leftMenuListener.isMenuOut());
		assertEquals(0, settle(main));
		main.btnSlide.performClick();
		assertFalse(main.leftMenuListener.isMenuOut());
		assertEquals(covered, settle(main));
		fling(main, 20, 250);
		assertTrue(main.leftMenuListener.isMenuOut());
		assertEquals(0, settle(main));
		fling(main, 250, 20);
		assertFalse(main.leftMenuListener.isMenuOut());
		assertEquals(covered, settle(main));
	}

	@Test
	public void menuItemsCloseMenuAndStartTheirPages() {
		MainActivity main = signIn();
		int[] items = {R.id.home, R.id.free, R.id.setting, R.id.categories, R.id.layoutProfile};
		Class<?>[] pages = {HomePage.class, ContentFreePage.class, ProfilePage.class, CategoryFreePage.class, null};
		while (shadowOf(main).getNextStartedActivityForResult() != null);
		for (int i = 0; i < items.length; i++) {
			main.btnSlide.performClick();
			assertEquals(0, settle(main));
			main.findViewById(items[i]).performClick();
			assertFalse(main.leftMenuListener.isMenuOut());
			assertEquals(main.scrollView.getWidth() - main.btnSlide.getWidth(), settle(main));
			IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			// layoutProfile starts nothing; setting alone is started for a result, with request
			// code 911, and the others carry -1 as plain starts record it.
			if (pages[i] == null) {
				assertNull(started);
			} else {
				assertEquals(pages[i].getName(), started.intent.getComponent().getClassName());
				assertEquals(items[i] == R.id.setting ? 911 : -1, started.requestCode);
			}
		}
	}

	@Test
	public void profileBlockShowsMembersNameAndPhoto() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, waitStarted(typeLogin("budi@example.com", "budi12345"))).setup().get();
		assertEquals("Budi Santoso", main.profileName.getText().toString());
		// The circular image reaches 48 by 48 once the member's photo has loaded.
		waitFor(() -> showsImage(main.circularImage, 48, 48));
	}
}
