/*
 * Shows the about screen with the app's name and installed version name; the back image closes it.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;

public class AboutUsPage extends Activity{
	ImageView btnBack;
	TextView version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		Utils.setPolicyThread();
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing returns to whichever activity opened this page.
				finish();
			}
		});
		
		version = (TextView) findViewById(R.id.version);
		// The version name stays empty if the package lookup throws, so the text ends in "version
		// " with nothing after it.
		String versionName = "";
		try{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		version.setText(getString(R.string.app_name)+" version "+versionName);
	}
}
