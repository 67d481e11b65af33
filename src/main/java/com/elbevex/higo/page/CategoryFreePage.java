/*
 * Sizes the category screen from the screen height: tall screens get a stretched grid, the
 * free-content button is resized to fill or trim the space left under the grid and tab bar, and
 * the four grid rows get an equal share. Taps then route out of the page: search and free content
 * open their own pages, back closes this one, and each of the eight category tiles passes its own
 * id, "1" to "8", to goBrowseCategory.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elbevex.higo.R;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.Utils;

public class CategoryFreePage extends Activity {

	GridLayout gridLayout;
	ImageView btnSearch, btnBack;
	ImageButton categFree;
	LinearLayout layoutRow1, layoutRow2, layoutRow3, layoutRow4, layCateg1, layCateg2, layCateg3, layCateg4, layCateg5, layCateg6, layCateg7, layCateg8;
	
	UserModel member = new UserModel();
	RelativeLayout tabBar;
	int heightScreen = 0;
	/**
	 * Filled by Utils.getScreenSize; only index 1 is read, and it is used as the screen height in
	 * pixels.
	 */
	int[] getScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridlayout_free);
		
		// relax the thread policy so network calls can run on the UI thread
    	Utils.setPolicyThread();
		
		// load the saved user model (stored as json)
		member = UserModel.UserModelFromJson(this);
		
		getScreen = Utils.getScreenSize(this);
		heightScreen = getScreen[1];
		
		tabBar = (RelativeLayout) findViewById(R.id.tabBar);
		
		gridLayout = (GridLayout) findViewById(R.id.gridLayout);
		categFree = (ImageButton) findViewById(R.id.categFree);
		
		layoutRow1 = (LinearLayout) findViewById(R.id.layoutRow1);
		layoutRow2 = (LinearLayout) findViewById(R.id.layoutRow2);
		layoutRow3 = (LinearLayout) findViewById(R.id.layoutRow3);
		layoutRow4 = (LinearLayout) findViewById(R.id.layoutRow4);
		
		ViewGroup.LayoutParams layoutGrid = gridLayout.getLayoutParams();
		// Screens taller than 1024 px get a fixed grid height of half the screen plus 500, e.g.
		// 1280 gives 640 + 500 = 1140; shorter screens keep the grid's existing layout height.
		if(heightScreen > 1024) {
			layoutGrid.height = (heightScreen/2) + 500;
			gridLayout.setLayoutParams(layoutGrid);
			layoutGrid = gridLayout.getLayoutParams();
			Utils.log("layoutGrid height222: " + layoutGrid.height);
		}
		
		// Space left after the tab bar and grid, taken from their layout params; e.g. 1280 - 100 -
		// 1140 = 40 with a 100 px tab bar.
		int restHeight = heightScreen - tabBar.getLayoutParams().height - gridLayout.getLayoutParams().height;
		Utils.log("height screen: " + heightScreen + " restHeight: " + restHeight);
		
		// moreless is how far that space differs from the button's current height; zero leaves the
		// button untouched, and 40 px of space with a 120 px button gives -80.
		int moreless = restHeight - categFree.getLayoutParams().height;
		Utils.log("moreless: " + moreless);
		if(moreless != 0) {
			int getCategfreeheight = 0;
			if(moreless < 0) {
				// The button is taller than the space here, so the new height is 6 minus the
				// negative gap: -80 gives 86.
				getCategfreeheight = 6-moreless;
			} else {
				// on tall screens the grid has a set height and the button takes the space left under it
				getCategfreeheight = heightScreen > 1024 ? restHeight + 6 : heightScreen-moreless + 6;
			}
			Utils.log("getCategfreeheight: " + getCategfreeheight);
			ViewGroup.LayoutParams layout = categFree.getLayoutParams();
			layout.height = getCategfreeheight;
			categFree.setLayoutParams(layout);
		}
		
		// These read laid-out heights through getHeight(), not the layout params set above; with a
		// 1280 screen and both heights reading 0, heightDiv4 is 320 and heightDiv5 is 256.
		int heightDiv4 = (heightScreen - categFree.getHeight() - tabBar.getHeight()) / 4;
		int heightDiv5 = (heightScreen - categFree.getHeight() - tabBar.getHeight()) / 5;
		Utils.log("heightDiv4: " + heightDiv4 + " heightDiv5: " + heightDiv5);
		
		// A fixed margin comes off each row, 90 on tall screens and 70 otherwise, so 320 becomes
		// 230.
		if(heightScreen > 1024) {
			heightDiv4 = heightDiv4 - 90;
		} else {
			heightDiv4 = heightDiv4 - 70;
		}
		Utils.log("heightDiv4: " + heightDiv4);
		
		// All four rows get the same height so the grid splits evenly.
		ViewGroup.LayoutParams layLinear = layoutRow1.getLayoutParams();
		layLinear.height = heightDiv4;
		layoutRow1.setLayoutParams(layLinear);
		
		layLinear = layoutRow2.getLayoutParams();
		layLinear.height = heightDiv4;
		layoutRow2.setLayoutParams(layLinear);
		
		layLinear = layoutRow3.getLayoutParams();
		layLinear.height = heightDiv4;
		layoutRow3.setLayoutParams(layLinear);
		
		layLinear = layoutRow4.getLayoutParams();
		layLinear.height = heightDiv4;
		layoutRow4.setLayoutParams(layLinear);
		
		// btn search
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Utils.log("btnSearch.setOnClickListener: ");
				
				// open search page
				Intent i = new Intent(CategoryFreePage.this, SearchPage.class);
		        startActivity(i);
			}
		});
		
		// btn back
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
					
			}
		});
		
		// btn categ free
		categFree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open free content page
				Intent i = new Intent(CategoryFreePage.this, ContentFreePage.class);
		        startActivity(i);	
			}
		});
		
		// Browse by category
		layCateg1 = (LinearLayout) findViewById(R.id.layimage);
		layCateg2 = (LinearLayout) findViewById(R.id.layimage2);
		layCateg3 = (LinearLayout) findViewById(R.id.layimage3);
		layCateg4 = (LinearLayout) findViewById(R.id.layimage4);
		layCateg5 = (LinearLayout) findViewById(R.id.layimage5);
		layCateg6 = (LinearLayout) findViewById(R.id.layimage6);
		layCateg7 = (LinearLayout) findViewById(R.id.layimage7);
		layCateg8 = (LinearLayout) findViewById(R.id.layimage8);
				
		layCateg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("1");
				
			}
		});
		
		layCateg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("2");
				
			}
		});
		
		layCateg3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("3");
				
			}
		});
		
		layCateg4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("4");
				
			}
		});
		
		layCateg5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("5");
				
			}
		});
		
		layCateg6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("6");
				
			}
		});
		
		layCateg7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("7");
				
			}
		});
		
		layCateg8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBrowseCategory("8");
				
			}
		});
		
	}
	
	// call browse category page
	void goBrowseCategory(String idCateg) {
		// The id reaches BrowseCategoryPage as the string extra "idCateg"; the tiles send "1" to
		// "8" in the order layimage to layimage8.
		Intent i = new Intent(CategoryFreePage.this, BrowseCategoryPage.class);
		i.putExtra("idCateg", idCateg);
        startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
