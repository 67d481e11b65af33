/*
 * Lets a signed-in member edit their profile fields and change their password, sending each change
 * to a remote member API and storing the record that comes back. onCreate loads the member from
 * stored login data, fills the form through setFromMemberModel, and closes the screen if no member
 * id is known. Save runs checkSaveProfile and, if a field differs, starts ProcessEditProfile.
 * Touching the password field opens a dialog whose input checkChangePassword checks before
 * ProcessChangePassword runs. Both tasks replace the member field from the stored response on
 * success, and onDestroy cancels any that are still running.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfilePage extends Activity {
	EditText textEmail, textPassword, textFullname, textBirthday, textPhone, textGender;
	ImageView btnBack;
	TextView btnSave;
	ProcessEditProfile processEditProfile;
	ProcessChangePassword processChangePassword;
	EditText oldPassword, newPassword, verifyPassword;
	/**
	 * Replaced in onCreate and again by each successful background task, which reloads it from the
	 * saved login response.
	 */
	UserModel member = new UserModel();
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		Utils.setPolicyThread();
		member = UserModel.UserModelFromJson(this);
		// An exception thrown inside this check is swallowed, so setup carries on as if the member
		// were valid.
		try{
			if(member == null || member.getIdMember() == null){
				Utils.toast(this, "Unknown member identifications...\nAccess denied...");
				finish();
				return;
			}
		}catch(Exception ex){
		}
		btnSave = (TextView) findViewById(R.id.btnSave);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheckedUpdate = checkSaveProfile();
				if(isCheckedUpdate){
					// Cancels any earlier save still in flight, so only the latest request reports
					// its result.
					if(processEditProfile != null){
						processEditProfile.cancel(true);
					}
					processEditProfile = new ProcessEditProfile();
					processEditProfile.execute();
				}else{
					Utils.toast(EditProfilePage.this, "Nothing to be updated...");
				}
			}
		});
		//init
		textEmail = (EditText) findViewById(R.id.textEmail);
		textPassword = (EditText) findViewById(R.id.textPassword);
		textFullname = (EditText) findViewById(R.id.textFullname);
		textBirthday = (EditText) findViewById(R.id.textBirthday);
		textPhone = (EditText) findViewById(R.id.textPhone);
		textGender = (EditText) findViewById(R.id.textGender);
		
		// The email field shows the device's account and cannot be edited. setFromMemberModel then
		// overwrites the text with the stored member email when a member id is present.
		textEmail.setText(""+Utils.getAccountGoogleUser(EditProfilePage.this));
		textEmail.setEnabled(false);
		
		setFromMemberModel();
		// Focus and click both open the password dialog, so the field acts as a button. The dialog
		// clears focus, so a later focus opens it again.
		textPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDialogChangePasswordt();
				}
		    }
		});
		textPassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialogChangePasswordt();
		    }
		});
		
	}
	boolean checkSaveProfile(){
		// Stored birthday, phone and gender default to "" when empty, so a blank form field counts
		// as unchanged.
		boolean changed = false;
		String fn = member.getFullname(), bod = "", telp = "", gen = "";
		if(!Utils.isEmptyString(member.getDateOfBirth())){
			bod = member.getBirthday();
		}
		if(!Utils.isEmptyString(member.getNotelp())){
			telp = member.getNotelp();
		}
		if(!Utils.isEmptyString(member.getGender())){
			gen = member.getGender();
		}
		//get
		String getFullname = textFullname.getText().toString().trim(), 
				getBod = "", getTelp = "", getGender = "";
		// An empty full name shows a toast and returns false, and the caller then also shows its
		// nothing-to-update toast.
		if(getFullname.length() < 1){
			Utils.toast(EditProfilePage.this, "Fullname is empty...");
		}else{
			// Fields are compared in turn, and later fields are read only while earlier ones
			// match. The first difference ends the check with true.
			if(!fn.equals(getFullname)){
				changed = true;
			}else{
				getBod = textBirthday.getText().toString().trim();
				if(!bod.equals(getBod)){
					changed = true;
				}else{
					getTelp = textPhone.getText().toString().trim();
					if(!telp.equals(getTelp)){
						changed = true;
					}else{
						getGender = textGender.getText().toString().trim();
						if(!gen.equals(getGender)){
							changed = true;
						}
					}
				}
			}
		}
		return changed;
	}
	void setFromMemberModel(){
		// Without a member id the form is left as laid out.
		if(member.getIdMember() != null){
			textEmail.setText(""+member.getEmail());
			textPassword.setText(""+member.getPassword());
			textFullname.setText(""+member.getFullname());
			String bod = "";
			if(!Utils.isEmptyString(member.getDateOfBirth())){
				bod = member.getBirthday();
			}
			textBirthday.setText(""+bod);
			String telp = "";
			if(!Utils.isEmptyString(member.getNotelp())){
				telp = member.getNotelp();
			}
			textPhone.setText(""+telp);
			
			String gen = "";
			if(!Utils.isEmptyString(member.getGender())){
				gen = member.getGender();
			}
			textGender.setText(""+gen);
		}
	}
	
	public void showDialogChangePasswordt() {
    	// Clearing focus first lets the focus listener fire again the next time the field is
    	// touched.
    	textPassword.clearFocus();
    	// Stops a second dialog from stacking on one that is already open.
    	if(alertDialog != null && alertDialog.isShowing()){
    		return;
    	}
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditProfilePage.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_change_password, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);

        final TextView submit  = (TextView) dialogView.findViewById(R.id.submit);
        // These fields are kept on the activity because ProcessChangePassword reads them after the
        // dialog has been cancelled.
        oldPassword = (EditText) dialogView.findViewById(R.id.old_password);
        newPassword = (EditText) dialogView.findViewById(R.id.new_password);
        verifyPassword = (EditText) dialogView.findViewById(R.id.verify_password);
        
        oldPassword.setText("");
        newPassword.setText("");
        verifyPassword.setText("");

        submit.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	boolean checked = checkChangePassword();
            	if(checked){
            		alertDialog.cancel();
            		if(processChangePassword != null){
            			processChangePassword.cancel(true);
            		}
            		processChangePassword = new ProcessChangePassword();
            		processChangePassword.execute();
            	}
            }
        });
        ImageView backButton  = (ImageView) dialogView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
	
	boolean checkChangePassword(){
		boolean checked = false;
		String oldPass = oldPassword.getText().toString().trim();
		String newPass = newPassword.getText().toString().trim();
		String verifyPass = verifyPassword.getText().toString().trim();
		// Checks run in order and only the first failure is reported; for example, a correct old
		// password with a new one of "abc12" fails the six-character minimum. The old password is
		// compared with the locally stored member password, not checked by the server here.
		if(!oldPass.equals(member.getPassword())){
			Utils.toast(EditProfilePage.this, "Your old password wrong...");
		}else if(newPass.length() < 1){
			Utils.toast(EditProfilePage.this, "Your new password empty...");
		}else if(newPass.length() < 6){
			Utils.toast(EditProfilePage.this, "Your new password min 6 characters...");
		}else if(verifyPass.length() < 1){
			Utils.toast(EditProfilePage.this, "Your verify password empty...");
		}else if(!newPass.equals(verifyPass)){
			Utils.toast(EditProfilePage.this, "Your new and verify password not equal...");
		}else{
			checked = true;
		}
		return checked;
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(processEditProfile != null){
			processEditProfile.cancel(true);
		}
		if(processChangePassword != null){
			processChangePassword.cancel(true);
		}
	}
	
	/**
	 * Posts the old and new password for the member id. On a "200" code, the first entry of
	 * "result" becomes the stored login record.
	 */
	public class ProcessChangePassword extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog;
		boolean check = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(EditProfilePage.this, "", "loading...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A fixed 800 ms pause before the request, so the progress dialog stays up at least
			// that long.
			SystemClock.sleep(800);
			try{
				String oldPass = oldPassword.getText().toString().trim();
				String newPass = newPassword.getText().toString().trim();
				String uri = "http://api-host.example/api/member_api.php?action=change_password";
				String data = "&im="+member.getIdMember() + "&pass="+oldPass+"&nupass="+newPass;
				Utils.log("uri: "+uri);
				// Passwords are masked in this log line, unlike the data actually sent.
				Utils.log("data: &im="+member.getIdMember()+"&pass=***&nupass=***");
				String resp = PushServer.getResponsePush(uri, data);
				JSONObject json = new JSONObject(resp);
				String codeStatus = json.getString("code");
				// Any other code, or any exception while requesting or parsing, leaves check
				// false, so the user sees the failure toast.
				if("200".equals(codeStatus)){
					JSONArray dataJson = json.getJSONArray("result");
					JSONObject data_0 = dataJson.getJSONObject(0);
					Utils.log("Data response edit profile; "+data_0.toString());
					//success
					SharedPref.saveResponseUserLoginPref(EditProfilePage.this, data_0.toString());
					member = UserModel.UserModelFromJson(EditProfilePage.this);
					check = true;
				}
			}catch(Exception ex){
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread only if the task was not cancelled, so a task
			// cancelled from onDestroy shows no toast.
			progDialog.cancel();
			Utils.toast(EditProfilePage.this, check ? "Process success..." : "Process failed...");
		}
	}

	
	public class ProcessEditProfile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog;
		boolean check = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(EditProfilePage.this, "", "loading...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(800);
			try{
				//get
				String fn = textFullname.getText().toString().trim(), 
						ph = textPhone.getText().toString().trim(),
						gd = textGender.getText().toString().trim(),
						bd = textBirthday.getText().toString().trim();
				String uri = "http://api-host.example/api/member_api.php?action=edit_profile";
				// Name, birthday, phone and gender are URL-encoded as UTF-8, while the id and
				// email are appended as they are. The email comes from the stored member, not from
				// the form field.
				String data = "&im="+member.getIdMember() + "&em="+member.getEmail()+"&fn="+URLEncoder.encode(fn, "UTF-8")+"&bd="+URLEncoder.encode(bd, "UTF-8")+"&phn="+URLEncoder.encode(ph, "UTF-8")+"&gd="+URLEncoder.encode(gd, "UTF-8");
				Utils.log("uri: "+uri);
				Utils.log("data data data data: "+data);
				String resp = PushServer.getResponsePush(uri, data);
				JSONObject json = new JSONObject(resp);
				String codeStatus = json.getString("code");
				if("200".equals(codeStatus)){
					JSONArray dataJson = json.getJSONArray("result");
					JSONObject data_0 = dataJson.getJSONObject(0);
					Utils.log("Data response edit profile; "+data_0.toString());
					//success
					SharedPref.saveResponseUserLoginPref(EditProfilePage.this, data_0.toString());
					// Reloading the member makes the next checkSaveProfile compare against the
					// values just saved.
					member = UserModel.UserModelFromJson(EditProfilePage.this);
					check = true;
				}
			}catch(Exception ex){
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			Utils.toast(EditProfilePage.this, check ? "Process success..." : "Process failed...");

		}
	}

}
