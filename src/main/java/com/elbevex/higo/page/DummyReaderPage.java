/*
 * Shows a PDF bundled with the app in a swipeable viewer. It opens at a page passed in the
 * launching intent and reports the current page and how long the reader stayed on the previous
 * one. onCreate reads the intent extras into the string fields. showPDF then turns pageArticle
 * into the start page and loads the asset with this activity as the page-change listener, so each
 * page turn runs onPageChanged. The viewer is recycled in onDestroy.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.util.Date;

public class DummyReaderPage extends Activity implements OnPageChangeListener {
	ImageView btnBack, btnComment;
	Bundle extras;
	TextView titleTop, txtPageCount;
	PDFView pdfView;
	
	public static final String TAG_FILE_PDF = "FILE_EXTRAS_PDF", TAG_PAGE_CONTENT = "PAGE_CONTENT", TAG_TITLE_CONTENT = "TITLE_CONTENT", TAG_ID_CONTENT = "ID_CONTENT";
	String pathFile = "", titleContent = "", idContent = "", pageArticle = "1";
	
	/**
	 * Time of the last page change in epoch milliseconds. It starts when the activity object is
	 * constructed, so the first interval measured runs from creation.
	 */
	long lastActivity = new Date().getTime();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_view);
		Utils.setPolicyThread();
		pdfView = (PDFView) findViewById(R.id.pdfview);
		txtPageCount = (TextView) findViewById(R.id.pageCount);
		titleTop = (TextView) findViewById(R.id.titleTop);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnComment = (ImageView) findViewById(R.id.btnComment);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		extras = getIntent().getExtras();
		// Each extra is read in its own try block. A failure in one, for example extras being
		// null, leaves the other fields at their defaults and the rest of onCreate still runs.
		try {
			pageArticle = extras.getString(TAG_PAGE_CONTENT);
			Utils.log("get pageArticle: "+pageArticle);
		}catch(Exception ex){
		}
		try {
			pathFile = extras.getString(TAG_FILE_PDF);
			if(pathFile != null) showPDF();
		}catch(Exception ex){
		}
		try {
			titleContent = extras.getString(TAG_TITLE_CONTENT);
			idContent = extras.getString(TAG_ID_CONTENT);
			Utils.log("get id content: "+idContent);
			titleTop.setText(""+titleContent);
		}catch(Exception ex){
		}
		titleTop.setText("Flippkids August 2015");
		// Runs whatever the extras held, so when pathFile was present the viewer is loaded a
		// second time.
		showPDF();
	}
	
	void showPDF(){
		int defPage = 1;
		try{
			// Null or "0" keeps page 1. Any other value must parse as an int; if it doesn't, the
			// NumberFormatException lands in the catch, which shows a toast and closes the
			// activity.
			if(pageArticle == null || pageArticle.equals("0")){
				
			}else{
				defPage = Integer.parseInt(pageArticle);
			}
			Utils.log("get page goto: "+pageArticle);
			pdfView.fromAsset("dummy_flippkids_medium_144.pdf")
            .defaultPage(defPage)
            .showMinimap(false)
            .enableSwipe(true)
            .onDraw(drawListener)
            .onLoad(completeListener)
            .onPageChange(this)
            .load();
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("KS", "error ", ex);
			Utils.toast(this, "Data file corrupted...");
			finish();
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		Utils.log("page: "+page+" total page: "+pageCount);
		txtPageCount.setText("Page "+page+" of "+pageCount);
		//activity time
		long nowTime = new Date().getTime();
		long delay = nowTime - lastActivity;
		int minutes = 0;
		long maxSession = (3 * 10 * 60 * 1000);
		Utils.log("Log delay: "+delay+" max "+maxSession+" checkedddd.... ");
		// Integer division floors the delay to whole minutes before rounding, so 150000 ms gives 2
		// and 59000 ms gives 0, which shows no toast. maxSession (1800000 ms) is only logged.
		if(delay / 60000 > 0) minutes = Math.round(delay / 60000);
		Utils.log("Log delay minutes: "+minutes+" checkedddd.... ");
		if(minutes > 0) Utils.toast(this, "Already "+minutes+" minute(s) on page");
		// Reset here so the next page change measures only the time spent on the page just shown.
		lastActivity = new Date().getTime();
	}

	OnDrawListener drawListener = new OnDrawListener() {
        @Override
        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        }
    };
    
    OnLoadCompleteListener completeListener = new OnLoadCompleteListener() {
        @Override
        public void loadComplete(int nbPages) {
        }
    };
    
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	
	@Override
	protected void onDestroy(){
		// Releases the viewer's rendering resources before the activity is torn down.
		if(pdfView != null) pdfView.recycle();
		super.onDestroy();
	}

	
}
