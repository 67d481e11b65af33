/*
 * Tests the profile page's photo flow and its sign-out. A picture comes from the gallery or the
 * camera through a popup and dialog that choosePicture drives; the page loads it, resizes a wide
 * one, uploads it to the store and saves the member reply. Other cases feed results the page must
 * drop: no picture written, a recreated page, or a gallery entry with no readable file. Sign-out
 * is followed from its dialog through the result the dashboard receives to the cleared stored
 * data.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.page.EditProfilePage;
import com.elbevex.higo.page.ProfilePage;
import com.elbevex.higo.util.SharedPref;

public class ProfileTest extends AppTest {

	/** Opens the photo popup and taps one of the choices; returns what the page starts for it. */
	static Intent choosePicture(ProfilePage profile, int choice) {
		// The first click opens a popup whose own imageProfile view raises the choice dialog;
		// choice is an AlertDialog button constant, positive for the gallery and neutral for the
		// camera as the tests use them.
		profile.findViewById(R.id.imageProfile).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.imageProfile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
		// Idling the main looper runs the work the dialog's click posted, so the started intent is
		// there to read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(profile).getNextStartedActivityForResult().intent;
	}

	@Test
	public void photoUploadedThenSignOut() throws Exception {
		MainActivity main = signIn();
		waitFor(() -> !SharedPref.getResponseWishlistPref(app()).isEmpty());
		main.findViewById(R.id.setting).performClick();
		Intent toProfile = shadowOf(main).getNextStartedActivity();
		// Built from the intent the dashboard started, so the sign-out result can later be
		// delivered against that same intent.
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class, toProfile).setup().get();
		assertEquals("Ana Maria Lestari", ((TextView) profile.findViewById(R.id.nameProfile)).getText().toString());
		profile.findViewById(R.id.textProfile).performClick();
		assertEquals(EditProfilePage.class.getName(), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// the gallery hands back a picture wider than 1024, which the page resizes before the upload
		File picture = new File(app().getCacheDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// 1280 by 960 resizes to 1024 by 768, keeping the 4:3 ratio, which the wait on the
			// image view checks.
			Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView photo = profile.findViewById(R.id.imageProfile);
		Intent pick = choosePicture(profile, AlertDialog.BUTTON_POSITIVE);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// The page starts a chooser; the request itself, a content pick, sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> showsImage(photo, 1024, 768));
		assertFalse(popup.isShowing());
		// The store keeps a relative uploads/ path, the saved member gives it prefixed with the
		// app host, and the file served there is the resized picture, 1024 wide.
		String foto = storeMember("1").getString("foto_member");
		assertTrue(foto, foto.startsWith("uploads/"));
		assertEquals("http://app-host.example/" + foto, UserModel.UserModelFromJson(app()).getFotoMember());
		try (InputStream in = new URL("http://app-host.example/" + foto).openStream()) {
			assertEquals(1024, BitmapFactory.decodeStream(in).getWidth());
		}

		profile.findViewById(R.id.textSignout).performClick();
		// Confirming sign-out finishes the page; its result is then handed to the dashboard by
		// hand, as Robolectric does not pass results between activities itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		shadowOf(main).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Splashscreen.class.getName(), waitStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Sign-out is recorded both at the store, as status_login 0, and locally, where the status
		// becomes "0" and the stored replies become empty.
		assertEquals(0, storeMember("1").getInt("status_login"));
		assertEquals("0", SharedPref.getStatusPref(app()));
		assertEquals("", SharedPref.getResponseUserLoginPref(app()));
		assertEquals("", SharedPref.getResponseWishlistPref(app()));
	}

	@Test
	public void cameraPhotoUploaded() throws Exception {
		signInOnly();
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class).setup().get();
		Intent camera = choosePicture(profile, AlertDialog.BUTTON_NEUTRAL);
		// the camera's part: it writes the picture where the page asked, creating no folder
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A camera result carries no data intent, so the page has to read the file at the output
		// path it chose.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The stored login reply holding an uploads path shows the member reply after the upload
		// was saved.
		waitFor(() -> SharedPref.getResponseUserLoginPref(app()).contains("uploads"));
		assertTrue(storeMember("1").getString("foto_member").startsWith("uploads/"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resultsWithoutPictureOrAfterRecreation() throws Exception {
		signInOnly();
		ActivityController<ProfilePage> controller = Robolectric.buildActivity(ProfilePage.class).setup();
		// the camera comes back without having written its picture
		Intent camera = choosePicture(controller.get(), AlertDialog.BUTTON_NEUTRAL);
		// Nothing was written to the output path, so this result must be dropped without the page
		// failing.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// the page is recreated while the camera or the gallery is open
		camera = choosePicture(controller.get(), AlertDialog.BUTTON_NEUTRAL);
		// Both requests are started before the recreation, so their results reach only the new
		// page instance.
		Intent pick = choosePicture(controller.get(), AlertDialog.BUTTON_POSITIVE);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ProfilePage profile = controller.recreate().get();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		// The pick points at the camera's file, so a readable picture is on offer, yet this result
		// too must be dropped.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(output));
		// both results are dropped and the page stays open
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Ana Maria Lestari", ((TextView) profile.findViewById(R.id.nameProfile)).getText().toString());
	}

	/** A gallery app's photos: "1" has a name but no file path, "2" has been removed. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Only the last path segment matters: id "1" yields one row holding just a display
			// name, any other id an empty cursor with the asked columns.
			boolean named = uri.getLastPathSegment().equals("1");
			MatrixCursor c = new MatrixCursor(named ? new String[] { MediaStore.Images.Media.DISPLAY_NAME } : columns);
			if (named)
				c.addRow(new Object[] { "beach.jpg" });
			return c;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureWithoutPath() throws Exception {
		signInOnly();
		Robolectric.setupContentProvider(Gallery.class, "gallery.example");
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class).setup().get();
		Intent pick = choosePicture(profile, AlertDialog.BUTTON_POSITIVE);
		// neither gives a file the page can read
		for (String id : new String[] { "1", "2" }) {
			// Clears earlier toasts so the message read belongs to this id's result.
			ShadowToast.reset();
			shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/photos/" + id)));
			assertEquals("Imaga error, try another one...", toast());
		}
		new File("beach.jpg").delete(); // Robolectric's decoder leaves an empty file where it looked
	}
}
