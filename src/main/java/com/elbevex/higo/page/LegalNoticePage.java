/*
 * Shows a fixed legal notice: the layout's text view gets a multi-paragraph string in onCreate,
 * and both the back button and the back key close the screen.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;

public class LegalNoticePage extends Activity{
	ImageView btnBack;
	TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_notice);
		Utils.setPolicyThread();
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The whole text is set once, here; paragraphs are split by "\n\n" and the hyphenated line
		// breaks are part of the string, so any change in wording means editing this literal.
		text = (TextView) findViewById(R.id.text);
		text.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Sus- "+
				"pendisse hendrerit nec metus sed aliquam. Aliquam erat vo- "+
				"lutpat. Curabitur interdum elit vitae aliquet porta. Sed eleif- "+
				"end vitae odio sit amet vestibulum. Suspendisse potenti. "+
				"Morbi vestibulum rhoncus neque, mattis vehicula dui "+
				"sodales ut. Mauris dictum, augue a fringilla vestibulum, risus "+
				"metus porta sapien, at sollicitudin ex neque vel ipsum. "+
				"Curabitur semper sodales auctor. Duis commodo dignissim "+
				"pulvinar. Phasellus viverra luctus enim in laoreet. Donec feugiat "+
				"libero ultricies, tincidunt metus nec, viverra enim.\n\n"+
				"Mauris eget eleifend massa, vel tristique dui. Nulla varius "+
				"erat ut semper molestie. Curabitur sollicitudin maximus euismod. "+
				"Nullam sagittis ipsum convallis odio condimentum, in hen- "+
				"drerit est laoreet. Vivamus imperdiet malesuada magna fer- "+
				"mentum posuere. Morbi a orci id elit elementum pretium "+
				"vitae quis urna. Sed ullamcorper commodo euismod. Etiam "+
				"vel lacus magna. Integer id mi iaculis, lobortis dolor eget, in- "+
				"terdum lectus. Nunc tempor ultricies rhoncus. In viverra "+
				"bibendum bibendum.\n\n"+
				"Vivamus eu cursus urna. Suspendisse tempor velit sem, ac "+
				"gravida metus iaculis id. Nulla venenatis, leo nec auctor "+
				"pulvinar, nunc nisl interdum tortor, et rutrum ipsum justo "+
				"ut sem. Vestibulum urna ex, scelerisque ac urna ut, rutrum lob- "+
				"ortis sapien. Vestibulum at ullamcorper metus, sed sollicitu- "+
				"din massa. Suspendisse at porttitor elit. Ut eleifend suscipit "+
				"congue. Donec accumsan rhoncus arcu, in aliquam lectus. "+
				"Curabitur eu elit tellus.");
	}
	
	@Override
	public void onBackPressed() {
		// The back key finishes the activity, the same way the back button does.
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Only calls super; the screen holds nothing that needs releasing.
		super.onDestroy();
	}
}
