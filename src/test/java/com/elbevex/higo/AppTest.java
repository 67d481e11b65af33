package com.elbevex.higo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import storestub.StoreServer;

/** Base of the tests: the store stand-in with its own data, and the member's way into the app. */
@RunWith(HigoTestRunner.class)
public abstract class AppTest {

	@Before
	public void startStore() {
		StoreServer.start(new File("stubs/store/store.json"));
	}

	/**
	 * Lets the main looper and its clock run until the condition holds (AsyncTask results and the
	 * app's delayed posts arrive on it); fails if it never does.
	 */
	public static void waitFor(BooleanSupplier condition) {
		boolean met = false;
		// The condition is checked before any wait, so one that already holds returns at once; at
		// most 1000 rounds, about 10 s of real sleep and 100 s of looper clock.
		for (int i = 0; i < 1000 && !(met = condition.getAsBoolean()); i++) {
			try {
				// The real sleep gives background threads time to finish, and idleFor then runs
				// the main looper's due and delayed posts.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the test instead of being swallowed.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Fails with "waited in vain" when every check came back false.
		assertTrue("waited in vain", met);
	}

	/** The texts of the given view in each shown item of a grid or list. */
	public static List<String> texts(AdapterView<?> grid, int textId) {
		List<String> r = new ArrayList<String>();
		// Only laid-out children are read, so items scrolled out of a long list are not included.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(textId);
			// Items without that view are skipped, not treated as a failure.
			if (t != null)
				r.add(t.getText().toString());
		}
		return r;
	}

	/** Taps the shown item whose given view has that text. */
	public static void click(AdapterView<?> grid, int textId, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			TextView t = v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				// The position comes from the view because child index and adapter position differ
				// once the grid has scrolled.
				int pos = grid.getPositionForView(v);
				grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
				return;
			}
		}
		// The message lists the shown texts, so a failed tap tells what was there.
		throw new AssertionError("no item " + text + " in " + texts(grid, textId));
	}

	/**
	 * True only for a bitmap of exactly w by h pixels; any other kind of drawable counts as not
	 * shown.
	 */
	public static boolean showsImage(ImageView v, int w, int h) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getWidth() == w && b.getHeight() == h;
	}

	/** A file the store serves, e.g. "pdf/travel-2023-11.pdf". */
	public static byte[] storeFile(String path) throws IOException {
		// The path is relative to the working directory, like the store's data file.
		return Files.readAllBytes(new File("stubs/store/files/" + path).toPath());
	}

	/** Puts the store's file on the device as a finished download would; returns it. */
	public static File onDevice(String dataFile) throws IOException {
		// Only the last path segment is kept: "pdf/travel-2023-11.pdf" becomes travel-2023-11.pdf
		// in the app's files dir.
		File f = new File(app().getFilesDir(), dataFile.substring(dataFile.lastIndexOf('/') + 1));
		// An existing file is left as it is.
		if (!f.exists())
			Files.write(f.toPath(), storeFile(dataFile));
		return f;
	}

	/** The member as the store stand-in holds it now. */
	public static JSONObject storeMember(String id) throws Exception {
		// The data is read through the private field "store", so renaming that field breaks this
		// helper.
		Field f = StoreServer.class.getDeclaredField("store");
		f.setAccessible(true);
		// The field's text is parsed afresh, so changing the returned member changes nothing in
		// the store.
		JSONArray members = new JSONObject(f.get(StoreServer.start()).toString()).getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getString("id_member").equals(id)) return members.getJSONObject(i);
		// null when no member has that id.
		return null;
	}

	/** The activity that the given one started last, built and set up from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume, so the screen is ready to use.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Started activity's intent, waiting for a background task to start it. */
	public static Intent waitStarted(Activity from) {
		// A one-slot array because the lambda can only assign through an effectively final holder.
		final Intent[] started = new Intent[1];
		// Each poll consumes an intent; the first non-null one is kept.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Signs in through the launcher as the member would and returns the screen it opens. */
	public static Splashscreen typeLogin(String email, String password) {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		((EditText) splash.findViewById(R.id.email)).setText(email);
		((EditText) splash.findViewById(R.id.password)).setText(password);
		splash.findViewById(R.id.login).performClick();
		return splash;
	}

	/** Signs Ana in; returns the intent of the screen it opens, which is not built. */
	public static Intent signInOnly() {
		// This account must exist in the store data with this password.
		return waitStarted(typeLogin("ana@example.com", "ana12345"));
	}

	public static MainActivity signIn() {
		// The started intent is passed on, so MainActivity gets the extras the launcher put in it.
		return Robolectric.buildActivity(MainActivity.class, signInOnly()).setup().get();
	}

	/** Loads the store's data with one change. */
	public static void storeWith(String from, String to) throws IOException {
		// String.replace changes every occurrence; a "from" that matches nothing loads the data
		// unchanged.
		StoreServer.start().load(new String(Files.readAllBytes(new File("stubs/store/store.json").toPath())).replace(from, to));
	}

	public static String toast() {
		// null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's own payment path, which the app never calls. */
	public static void pay(String idMember, String idContent) throws Exception {
		// The ids go into the query unencoded, so they should hold nothing that needs URL
		// encoding.
		try (InputStream in = new URL("http://reader-store.example/stub/pay?im=" + idMember + "&idc=" + idContent).openStream()) {
			// The body is read to the end so the payment is done before the test goes on.
			in.readAllBytes();
		}
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
