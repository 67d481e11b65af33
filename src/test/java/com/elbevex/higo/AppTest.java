package com.elbevex.higo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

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

	/** Lets the main looper run until the condition holds (AsyncTask results arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that the given one started last, built and set up from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Started activity's intent, waiting for a background task to start it. */
	public static Intent waitStarted(Activity from) {
		final Intent[] started = new Intent[1];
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

	public static MainActivity signIn() {
		Splashscreen splash = typeLogin("ana@example.com", "ana12345");
		Intent intent = waitStarted(splash);
		assertNotNull("sign-in opened nothing", intent);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's own payment path, which the app never calls. */
	public static void pay(String idMember, String idContent) throws Exception {
		try (InputStream in = new URL("http://reader-store.example/stub/pay?im=" + idMember + "&idc=" + idContent).openStream()) {
			in.readAllBytes();
		}
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
