package com.elbevex.higo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.page.HomePage;
import com.elbevex.higo.page.ReaderPage;

import storestub.StoreServer;

@Config(qualifiers = "h1000dp")
public class HomePageTest extends AppTest {

	@Test
	public void homeShowsRecommendedAndOpensFreeArticleAtItsPage() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.home).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePage home = next(main);
		Gallery gallery = home.findViewById(R.id.gallery);
		GridView grid = home.findViewById(R.id.headerGridview);
		// Waits for a count past 2, since the expected total of 2 + 8 holds two entries besides
		// the eight articles.
		waitFor(() -> gallery.getCount() > 0 && grid.getCount() > 2);
		assertEquals(5, gallery.getCount());
		assertEquals(2 + 8, grid.getCount());
		// Each row is a title, the file name its PDF is saved under and the page the reader is
		// told to open; for example Beauty Notes opens style-2024-02.pdf at page 4.
		String[][] articles = {{"Beauty Notes", "style-2024-02.pdf", "4"}, {"Editor's Note", "travel-2024-02.pdf", "1"}, {"Week in Review", "news-2023-12-11.pdf", "1"}};
		for (String[] a : articles) {
			click(grid, R.id.title, a[0]);
			Intent reader = waitStarted(home);
			File pdf = new File(home.getFilesDir(), a[1]);
			assertEquals(ReaderPage.class.getName(), reader.getComponent().getClassName());
			assertEquals(pdf.getAbsolutePath(), reader.getStringExtra("FILE_EXTRAS_PDF"));
			assertEquals(a[2], reader.getStringExtra("PAGE_CONTENT"));
			assertArrayEquals(storeFile("pdf/" + a[1]), Files.readAllBytes(pdf.toPath()));
		}
	}

	@Test
	public void droppedDownloadOfArticleOrIssueLeavesNoFile() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.home).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePage home = next(main);
		Gallery gallery = home.findViewById(R.id.gallery);
		GridView grid = home.findViewById(R.id.headerGridview);
		// Waits for more than three gallery items because position 3 is clicked further down.
		waitFor(() -> gallery.getCount() > 3 && grid.getCount() > 2);
		// With cut set to this PDF's store path its download ends early; the wait accepts either
		// the connection toast or a started activity, so a wrong outcome fails the assertions
		// instead of timing out.
		StoreServer.start().cut = "pdf/style-2024-02.pdf";
		click(grid, R.id.title, "Beauty Notes");
		waitFor(() -> String.valueOf(toast()).startsWith("Check your internet connection..") || shadowOf(home).peekNextStartedActivity() != null);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(new File(home.getFilesDir(), "style-2024-02.pdf").exists());
		StoreServer.start().cut = "pdf/travel-2024-02.pdf";
		// Checks that position 3 holds content of tipe 1 before clicking it, so the second half
		// covers the issue case the test name pairs with the article case.
		assertEquals(1, ((ContentModel) gallery.getItemAtPosition(3)).getTipe());
		gallery.performItemClick(null, 3, 3);
		assertEquals("Please wait...", toast());
		waitFor(() -> String.valueOf(toast()).startsWith("Check your internet connection..") || shadowOf(home).peekNextStartedActivity() != null);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(new File(home.getFilesDir(), "travel-2024-02.pdf").exists());
	}
}
