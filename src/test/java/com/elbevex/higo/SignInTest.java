/*
 * Checks sign-in from the launcher screen: a good login stores the status and shows the member's
 * name, a stored sign-in skips the form, and an empty field or a refused login shows a toast and
 * stores nothing.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elbevex.higo.util.SharedPref;

public class SignInTest extends AppTest {

	@Test
	public void signInStoresMemberAndOpensDashboard() {
		MainActivity main = signIn();
		assertEquals("1", SharedPref.getStatusPref(app()));
		assertEquals("Ana Maria Lestari", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
	}

	@Test
	public void storedSignInOpensDashboardStraightFromLauncher() {
		signIn();
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// No login view means the splash skipped its form before starting the dashboard.
		assertNull(splash.findViewById(R.id.login));
	}

	@Test
	public void emptyFieldOrRefusedSignInIsToldAndStoresNothing() {
		// A password of one space counts as empty, giving the toast at once with no wait.
		Splashscreen splash = typeLogin("ana@example.com", " ");
		assertEquals("Email and password must be filled...", toast());
		splash = typeLogin("ana@example.com", "wrong123");
		waitFor(() -> "Login failed...".equals(toast()));
		assertEquals("", SharedPref.getStatusPref(app()) + SharedPref.getResponseUserLoginPref(app()));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
