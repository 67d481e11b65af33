package com.elbevex.higo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.elbevex.higo.page.HomePage;
import com.elbevex.higo.page.ReaderPage;

@Config(qualifiers = "h1000dp")
public class HomePageTest extends AppTest {

	static void until(BooleanSupplier c) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	static List<String> texts(AdapterView<?> grid, int textId) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(textId);
			if (t != null)
				r.add(t.getText().toString());
		}
		return r;
	}

	static void click(AdapterView<?> grid, int textId, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			TextView t = v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				int pos = grid.getPositionForView(v);
				grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + texts(grid, textId));
	}

	@Test
	public void homeShowsRecommendedAndOpensFreeArticleAtItsPage() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.home).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePage home = next(main);
		Gallery gallery = home.findViewById(R.id.gallery);
		GridView grid = home.findViewById(R.id.headerGridview);
		until(() -> gallery.getCount() > 0 && grid.getCount() > 2);
		assertEquals(5, gallery.getCount());
		assertEquals(2 + 8, grid.getCount());
		String[][] articles = {{"Beauty Notes", "style-2024-02.pdf", "4"}, {"Editor's Note", "travel-2024-02.pdf", "1"}, {"Week in Review", "news-2023-12-11.pdf", "1"}};
		for (String[] a : articles) {
			click(grid, R.id.title, a[0]);
			until(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent reader = shadowOf(home).getNextStartedActivity();
			File pdf = new File(home.getFilesDir(), a[1]);
			assertNotNull(a[0] + " not opened: " + toast(), reader);
			assertEquals(ReaderPage.class.getName(), reader.getComponent().getClassName());
			assertEquals(pdf.getAbsolutePath(), reader.getStringExtra("FILE_EXTRAS_PDF"));
			assertEquals(a[2], reader.getStringExtra("PAGE_CONTENT"));
			assertArrayEquals(Files.readAllBytes(new File("stubs/store/files/pdf/" + a[1]).toPath()), Files.readAllBytes(pdf.toPath()));
		}
	}
}
