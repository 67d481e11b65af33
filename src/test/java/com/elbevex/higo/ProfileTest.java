package com.elbevex.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;

import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.page.EditProfilePage;
import com.elbevex.higo.page.ProfilePage;
import com.elbevex.higo.util.SharedPref;

public class ProfileTest extends AppTest {

	/** Opens the photo popup and taps one of the choices; returns what the page starts for it. */
	static Intent choosePicture(ProfilePage profile, int choice) {
		profile.findViewById(R.id.imageProfile).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.imageProfile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(profile).getNextStartedActivityForResult().intent;
	}

	@Test
	public void photoUploadedThenSignOut() throws Exception {
		MainActivity main = signIn();
		waitFor(() -> !SharedPref.getResponseWishlistPref(app()).isEmpty());
		main.findViewById(R.id.setting).performClick();
		Intent toProfile = shadowOf(main).getNextStartedActivity();
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class, toProfile).setup().get();
		assertEquals("Ana Maria Lestari", ((TextView) profile.findViewById(R.id.nameProfile)).getText().toString());
		profile.findViewById(R.id.textProfile).performClick();
		assertEquals(EditProfilePage.class.getName(), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// the gallery hands back a picture wider than 1024, which the page resizes before the upload
		File picture = new File(app().getCacheDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView photo = profile.findViewById(R.id.imageProfile);
		Intent pick = choosePicture(profile, AlertDialog.BUTTON_POSITIVE);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> showsImage(photo, 1024, 768));
		assertFalse(popup.isShowing());
		String foto = storeMember("1").getString("foto_member");
		assertTrue(foto, foto.startsWith("uploads/"));
		assertEquals("http://app-host.example/" + foto, UserModel.UserModelFromJson(app()).getFotoMember());
		try (InputStream in = new URL("http://app-host.example/" + foto).openStream()) {
			assertEquals(1024, BitmapFactory.decodeStream(in).getWidth());
		}

		profile.findViewById(R.id.textSignout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		shadowOf(main).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Splashscreen.class.getName(), waitStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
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
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> SharedPref.getResponseUserLoginPref(app()).contains("uploads"));
		assertTrue(storeMember("1").getString("foto_member").startsWith("uploads/"));
	}
}
