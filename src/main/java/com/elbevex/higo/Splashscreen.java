/*
 * Logs a member in, or goes straight to MainActivity when a login was already saved. A click with
 * both fields filled starts a ProcessLogin task, which posts the email and password off the main
 * thread and parses the JSON reply. A reply with code "200" stores the first result object and
 * status "1" in SharedPref, then opens MainActivity; any other reply or any exception shows a
 * failure toast.
 */
package com.elbevex.higo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splashscreen extends Activity {
	EditText email, password;
	Button login;
	ProcessLogin processLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setPolicyThread();
		// Status "1" is written only by a successful login below; returning before setContentView
		// keeps the finishing activity from inflating the form.
		if("1".equals(SharedPref.getStatusPref(this))){
			gotoMainActivity();
			return;
		}
		setContentView(R.layout.activity_splashscreen);
		
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String em = email.getText().toString().trim();
				String pass = password.getText().toString().trim();
				// The fields are trimmed first, so fields holding only spaces count as empty.
				if(em.length() < 1 || pass.length() < 1){
					Utils.toast(Splashscreen.this, "Email and password must be filled...");
					return;
				}
				// A login still running is cancelled, so processLogin always refers to the newest
				// task.
				if(processLogin != null){
					processLogin.cancel(true);
				}
				processLogin = new ProcessLogin();
				processLogin.execute(em, pass);
			}
		});
	}
	
	void gotoMainActivity(){
		Intent i = new Intent(Splashscreen.this, MainActivity.class);
		startActivity(i);
		// Finishing the splash keeps Back from MainActivity from returning to the login form.
		finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so the result never reaches a destroyed
		// activity.
		if(processLogin != null){
			processLogin.cancel(true);
		}
	}
	
	public class ProcessLogin extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(Splashscreen.this, "", "loading...");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// This stays false when anything throws (network, bad JSON, a missing key), which
			// onPostExecute turns into the failure toast.
			boolean success = false;
			try{
				String uri = "http://reader-store.example/api/member_api.php?action=login";
				String data = "&em="+params[0]+"&pass="+params[1];
				Utils.log("uri: "+uri);
				Utils.log("data: &em="+params[0]);
				String resp = PushServer.getResponsePush(uri, data);
				JSONObject json = new JSONObject(resp);
				String codeStatus = json.getString("code");
				// The code is compared as a string, so a reply such as "401" leaves success false.
				if("200".equals(codeStatus)){
					JSONArray dataJson = json.getJSONArray("result");
					// Only the first element of "result" is kept; an empty array throws and counts
					// as a failed login.
					JSONObject data_0 = dataJson.getJSONObject(0);
					Utils.log("Data response login; "+data_0.toString());
					//success
					SharedPref.saveResponseUserLoginPref(Splashscreen.this, data_0.toString());
					SharedPref.saveStatusPref(Splashscreen.this, "1");
					success = true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// This runs on the main thread after doInBackground, so the dialog and toast can be
			// touched here.
			progDialog.cancel();
			if(success){
				gotoMainActivity();
			}else{
				Utils.toast(Splashscreen.this, "Login failed...");
			}
		}
	}
}
