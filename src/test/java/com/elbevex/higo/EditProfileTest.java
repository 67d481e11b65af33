/*
 * Tests the profile editor opened after sign-in. It covers saving changed fields, refusing to save
 * an unchanged form, the change-password dialog and its checks, and a member who is no longer in
 * the store. Results are read from three places: the toasts, the member record held by the store
 * server (through storeMember), and the user model the app keeps on the device (through
 * UserModelFromJson).
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.page.EditProfilePage;
import com.elbevex.higo.util.SharedPref;

public class EditProfileTest extends AppTest {

	static EditProfilePage open() {
		signInOnly();
		return Robolectric.buildActivity(EditProfilePage.class).setup().get();
	}

	static void type(EditProfilePage page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Taps Save and returns the toast it ends with. */
	static String save(EditProfilePage page) {
		// Clears the previous toast so the wait below is satisfied only by this save's message;
		// otherwise an earlier toast would end the wait at once.
		ShadowToast.reset();
		page.findViewById(R.id.btnSave).performClick();
		waitFor(() -> toast() != null && !toast().equals(""));
		return toast();
	}

	@Test
	public void savesChangedProfile() throws Exception {
		EditProfilePage page = open();
		assertEquals("Ana Maria Lestari", ((EditText) page.findViewById(R.id.textFullname)).getText().toString());
		assertEquals("12/05/1990", ((EditText) page.findViewById(R.id.textBirthday)).getText().toString());
		type(page, R.id.textFullname, "Ana Lestari");
		type(page, R.id.textBirthday, "13/06/1991");
		type(page, R.id.textPhone, "0811223344");
		type(page, R.id.textGender, "F");
		assertEquals("Process success...", save(page));
		JSONObject m = storeMember("1");
		// A two-word full name is stored as first and last name with an empty middle name, and the
		// dd/MM/yyyy birthday is stored as yyyy-MM-dd, so 13/06/1991 becomes 1991-06-13.
		assertEquals("Ana||Lestari|1991-06-13|0811223344|F", m.getString("first_name") + "|" + m.getString("middle_name") + "|"
				+ m.getString("last_name") + "|" + m.getString("date_of_birth") + "|" + m.getString("no_telp") + "|" + m.getString("gender"));
		// The model kept on the device holds the typed forms, not the store's split name or
		// reordered date.
		UserModel stored = UserModel.UserModelFromJson(app());
		assertEquals("Ana Lestari", stored.getFullname());
		assertEquals("13/06/1991", stored.getBirthday());
		assertEquals("0811223344", stored.getNotelp());
		assertEquals("F", stored.getGender());
	}

	@Test
	public void savesOnlyWhenSomethingChanged() throws Exception {
		EditProfilePage page = open();
		// With no edits, the save is refused and nothing is sent to the store.
		assertEquals("Nothing to be updated...", save(page));
		// Each row holds the field id, the loaded value, the new value, the store key and the
		// expected stored value; the id is a string only so it fits in the array.
		String[][] edits = { { "" + R.id.textBirthday, "12/05/1990", "01/01/1990", "date_of_birth", "1990-01-01" },
				{ "" + R.id.textPhone, "081234567890", "0899", "no_telp", "0899" },
				{ "" + R.id.textGender, "Female", "Male", "gender", "Male" } };
		for (String[] e : edits) {
			type(page, Integer.parseInt(e[0]), e[2]);
			assertEquals("Process success...", save(page));
			assertEquals(e[4], storeMember("1").getString(e[3]));
			// The field is typed back to its loaded value, so each row starts from the same form
			// apart from its own field.
			type(page, Integer.parseInt(e[0]), e[1]);
		}
		String before = storeMember("1").toString();
		type(page, R.id.textFullname, "");
		save(page);
		// showedToast checks every toast since the last reset, not only the latest one, and the
		// store record must stay exactly as before.
		assertTrue(ShadowToast.showedToast("Fullname is empty..."));
		assertEquals(before, storeMember("1").toString());
	}

	@Test
	public void changePasswordChecksThenSignsInWithNew() throws Exception {
		EditProfilePage page = open();
		page.findViewById(R.id.textPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row holds the old, new and verify passwords and the expected toast; the five
		// failing rows come before the one that succeeds.
		String[][] tries = { { "wrong", "secret99", "secret99", "Your old password wrong..." },
				{ "ana12345", "", "", "Your new password empty..." },
				{ "ana12345", "abc", "abc", "Your new password min 6 characters..." },
				{ "ana12345", "secret99", "", "Your verify password empty..." },
				{ "ana12345", "secret99", "secret98", "Your new and verify password not equal..." },
				{ "ana12345", "secret99", "secret99", "Process success..." } };
		for (String[] t : tries) {
			((EditText) dialog.findViewById(R.id.old_password)).setText(t[0]);
			((EditText) dialog.findViewById(R.id.new_password)).setText(t[1]);
			((EditText) dialog.findViewById(R.id.verify_password)).setText(t[2]);
			ShadowToast.reset();
			dialog.findViewById(R.id.submit).performClick();
			// Any toast ends the wait, because the reset above cleared the previous one.
			waitFor(() -> toast() != null);
			assertEquals(t[3], toast());
		}
		// Only a successful change closes the dialog.
		assertFalse(dialog.isShowing());
		assertEquals("secret99", storeMember("1").getString("password"));
		assertEquals("secret99", UserModel.UserModelFromJson(app()).getPassword());
		// Clearing the saved preferences and then signing in with the new password shows the store
		// accepted it; the status preference must read "1" again afterwards.
		SharedPref.clearAllPreferenceRelated(app());
		waitStarted(typeLogin("ana@example.com", "secret99"));
		assertEquals("1", SharedPref.getStatusPref(app()));
	}

	@Test
	public void storeFailureIsNotShownAsSuccess() throws Exception {
		EditProfilePage page = open();
		String signedIn = SharedPref.getResponseUserLoginPref(app());
		// the member's account is gone from the store since the sign-in
		storeWith("{\"id_member\":\"1\",", "{\"id_member\":\"9\",");
		type(page, R.id.textFullname, "Ana Lestari");
		assertEquals("Process failed...", save(page));
		page.findViewById(R.id.textPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.old_password)).setText("ana12345");
		((EditText) dialog.findViewById(R.id.new_password)).setText("secret99");
		((EditText) dialog.findViewById(R.id.verify_password)).setText("secret99");
		ShadowToast.reset();
		dialog.findViewById(R.id.submit).performClick();
		waitFor(() -> toast() != null);
		assertEquals("Process failed...", toast());
		// The failed password change must leave the sign-in response saved on the device
		// unchanged.
		assertEquals(signedIn, SharedPref.getResponseUserLoginPref(app()));
	}

	@Test
	public void phoneSavedAsTypedThenBackAgain() throws Exception {
		EditProfilePage page = open();
		// The phone number must be stored exactly as typed, including the plus sign and spaces,
		// and a later save must be able to set it back.
		type(page, R.id.textPhone, "+62 812 3456 7890");
		assertEquals("Process success...", save(page));
		assertEquals("+62 812 3456 7890", storeMember("1").getString("no_telp"));
		type(page, R.id.textPhone, "081234567890");
		assertEquals("Process success...", save(page));
		assertEquals("081234567890", storeMember("1").getString("no_telp"));
	}
}
