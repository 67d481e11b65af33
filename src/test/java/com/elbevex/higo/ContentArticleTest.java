/*
 * Builds the article list of one issue directly from an intent, then checks the shown articles,
 * the first article's description, and what happens when an article is tapped. The first tap fails
 * because the issue's file is not at the given path. After onDevice copies the store file into the
 * app's files directory, the same tap opens the reader.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.page.ContentArticlePage;
import com.elbevex.higo.page.ReaderPage;

public class ContentArticleTest extends AppTest {

	@Test
	public void articlesByStartPageOpenReaderAtTheirPage() throws Exception {
		signInOnly();
		File pdf = new File(app().getFilesDir(), "travel-2023-11.pdf");
		Intent i = new Intent(app(), ContentArticlePage.class).putExtra("nm_content", "Travel Monthly November 2023")
				.putExtra("id_content", "101").putExtra("path", pdf.getAbsolutePath()).putExtra("page", "1");
		ContentArticlePage page = Robolectric.buildActivity(ContentArticlePage.class, i).setup().get();
		GridView grid = page.findViewById(R.id.headerGridView);
		// Titles and the 80 by 60 image load separately, so the test waits until both are present.
		waitFor(() -> texts(grid, R.id.title).size() > 2
				&& showsImage(page.findViewById(R.id.image2), 80, 60));
		assertEquals(Arrays.asList("Mountain Trails", "Mountain Trails", "Island Hopping"), texts(grid, R.id.title));
		assertEquals("Walks above the clouds.", ((TextView) page.findViewById(R.id.desc)).getText().toString());
		click(grid, R.id.title, "Island Hopping");
		// While the file is missing, the page only shows a toast and starts nothing.
		assertEquals("Content file not found...", toast());
		assertNull(shadowOf(page).getNextStartedActivity());
		onDevice("pdf/travel-2023-11.pdf");
		click(grid, R.id.title, "Island Hopping");
		Intent reader = shadowOf(page).getNextStartedActivity();
		assertEquals(ReaderPage.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf.getAbsolutePath(), reader.getStringExtra("FILE_EXTRAS_PDF"));
		// The reader receives the article's own start page as a string, "3" here, not the page
		// extra "1" that opened this list.
		assertEquals("3", reader.getStringExtra("PAGE_CONTENT"));
	}
}
