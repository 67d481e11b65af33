/*
 * Tests the category screen opened from the main screen's categories button. It checks the eight
 * category tiles, the free and search buttons, and the layout on a tall screen. Started activities
 * are read from the page's shadow and never built, so only their class and extras are compared.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.elbevex.higo.page.BrowseCategoryPage;
import com.elbevex.higo.page.CategoryFreePage;
import com.elbevex.higo.page.ContentFreePage;
import com.elbevex.higo.page.SearchPage;

public class CategoryTest extends AppTest {

	@Test
	public void eightCategoriesOpenTheirBrowsePageFreeAndSearch() {
		MainActivity main = signIn();
		main.findViewById(R.id.categories).performClick();
		CategoryFreePage page = next(main);
		// The ids and names match up by index, and tile i must send the string i + 1 as idCateg,
		// so the first tile sends "1" and the eighth sends "8".
		int[] ids = {R.id.layimage, R.id.layimage2, R.id.layimage3, R.id.layimage4, R.id.layimage5, R.id.layimage6, R.id.layimage7, R.id.layimage8};
		String[] names = {"Travel", "News", "Women's Lifestyle", "Men's Lifestyle", "Sport", "Business & Finance", "Entertainment", "Science & Technology"};
		for (int i = 0; i < ids.length; i++) {
			ViewGroup categ = page.findViewById(ids[i]);
			assertEquals(names[i], ((TextView) categ.getChildAt(0)).getText().toString());
			categ.performClick();
			// Each tap queues one intent, and getNextStartedActivity removes it, so every pass of
			// the loop sees only its own tile's intent.
			Intent browse = shadowOf(page).getNextStartedActivity();
			assertEquals(BrowseCategoryPage.class.getName(), browse.getComponent().getClassName());
			assertEquals("" + (i + 1), browse.getStringExtra("idCateg"));
		}
		page.findViewById(R.id.categFree).performClick();
		assertEquals(ContentFreePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the view's top edge in window coordinates, so views in different parent rows can be
	 * compared.
	 */
	static int top(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-xhdpi")
	public void categoriesAndFreeButtonFitATallScreen() {
		MainActivity main = signIn();
		main.findViewById(R.id.categories).performClick();
		CategoryFreePage page = next(main);
		View lastRow = page.findViewById(R.id.layoutRow4), free = page.findViewById(R.id.categFree);
		// The last tile row must end above the free button, and the button must end within the
		// window, so on a 400 by 800 dp screen nothing overlaps or runs off the bottom.
		assertTrue(top(lastRow) + lastRow.getHeight() <= top(free));
		assertTrue(top(free) + free.getHeight() <= page.getWindow().getDecorView().getHeight());
	}
}
