/*
 * Opens the PDF file whose path arrives as an intent extra at a requested start page and shows the
 * title from the extras. On each page change it updates "Page x of y" and shows a toast with the
 * whole minutes spent on the previous page. The page extra is read before showPDF runs because it
 * sets the start page. Any failure while loading shows a toast and closes the page.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.util.Date;

public class ReaderPage extends Activity implements OnPageChangeListener{
	
	/**
	 * These are the extra keys that the starting activity uses to pass the file path, start page,
	 * content id and title.
	 */
	public static final String TAG_FILE_PDF = "FILE_EXTRAS_PDF";
	public static final String TAG_PAGE_CONTENT = "PAGE_CONTENT";
	public static final String TAG_ID_CONTENT = "ID_CONTENT";
	public static final String TAG_TITLE_CONTENT = "TITLE_CONTENT";
	
	PDFView pdfView;
	ImageView btnBack, btnComment;
	TextView txtPageCount, titleTop;
	
	
	String pathFile = "", titleContent = "", idContent = "";
	/**
	 * The default "1" is overwritten by the extra and can become null.
	 */
	String pageArticle = "1";
	Bundle extras;
	
	/**
	 * Holds the time of the last page change, starting from the moment the activity is created;
	 * onPageChanged measures the time per page from it.
	 */
	long lastActivity = new Date().getTime();
	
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.reader_view);
		Utils.setPolicyThread();
		
		pdfView = (PDFView)findViewById(R.id.pdfview);
		txtPageCount = (TextView)findViewById(R.id.pageCount);
		titleTop = (TextView)findViewById(R.id.titleTop);
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnComment = (ImageView)findViewById(R.id.btnComment);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		btnComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		extras =  getIntent().getExtras();
		try {
			// Read before the file path so that showPDF sees the requested page.
			pageArticle = extras.getString(TAG_PAGE_CONTENT);
			Utils.log("get pageArticle: "+pageArticle);
		} catch (Exception e) {}
		
		try {
			pathFile = extras.getString(TAG_FILE_PDF);	
			// Without a path no document is loaded and the view stays empty.
			if(pathFile != null){
				showPDF();
			}
		} catch (Exception e) {}
		
		try {
			titleContent = extras.getString(TAG_TITLE_CONTENT, "");
			idContent = extras.getString(TAG_ID_CONTENT);
			
			Utils.log("get id content: "+idContent);
			
			titleTop.setText(""+titleContent);			
		} catch (Exception e) {}
		
	}
	
	void showPDF(){
		try {
			
			String fileName = pathFile.substring(pathFile.lastIndexOf('/') + 1);
			Utils.log("[showPDF] pathFile: "+pathFile);
			Utils.log("[showPDF] fileName: "+fileName);
			// A null page or "0" opens page 1. A non-numeric value throws, which the catch below
			// turns into a toast and finish().
			int defPage = 1;
			if(pageArticle !=null){
				if(!pageArticle.equals("0")){
					defPage = Integer.parseInt(pageArticle);
				}
			}
			
			Utils.log("get page goto: "+pageArticle);
			
			pdfView.fromFile(new File(pathFile))
			.defaultPage(defPage)			
			.showMinimap(false)
		  .enableSwipe(true)			  
		  .enableDoubletap(true)	
		  .onDraw(drawListener)		  
		  .onLoad(completeListener)
		  .onPageChange(this)
		  .load();	
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("KS", "error ",ex);
			
			Utils.toast(ReaderPage.this, "Data file corrupted...");
			finish();
		}		
	}
	
	@Override
	public void onPageChanged(int page, int pageCount) {
		Utils.log("page: "+page+" total page: "+pageCount);
		txtPageCount.setText("Page "+page+" of "+pageCount);
		
		long now = new Date().getTime();
		long delay = now - lastActivity;
		long max = 1000 * 60 * 30;//30 menit
		Utils.log("Log delay: "+delay+" max "+max+" checkedddd.... ");
		int minutes = 0;
		
		// Integer division keeps whole minutes: 150000 ms gives 2, and anything under 60000 ms
		// gives 0 and no toast.
		if((delay/60000) > 0){
			minutes = Math.round((delay/60000));
		}
		
		Utils.log("Log delay minutes: "+minutes+" checkedddd.... ");
		if(minutes > 0){
			Utils.toast(ReaderPage.this, "Already "+minutes+" minute(s) on page");
		}
		
		// Resets the timer so the next change measures only the time spent on this page.
		lastActivity = new Date().getTime();
	}
	
	@Override
    public void onBackPressed()
    {	
		super.onBackPressed();		
        this.finish();        
    }
	
	@Override
	protected void onDestroy() {
		if(pdfView !=null){
			// Releases the PDF view's resources before the activity is destroyed.
			pdfView.recycle();
		}
		
		super.onDestroy();
	}
}
