/*
 * Shows the notification layout; its only wired control, the back image, finishes the activity and
 * returns to the screen below.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;

public class NotificationPage extends Activity{
	ImageView btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		Utils.setPolicyThread();
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
