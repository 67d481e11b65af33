/*
 * Shows the articles of one content item in a grid under a headline header and opens the item's
 * local PDF at a chosen page. onCreate reads the content name, id, file path and page from the
 * intent extras, wires the header and grid to one adapter, then starts ProcessContentArtcile. That
 * task waits, posts the member and content ids to the content API and parses each entry of the
 * JSON "result" array into a ContentArticleModel; back on the UI thread the first article fills
 * the header and the whole list goes to the adapter. Taps on the header or a grid item go through
 * showFileReaderPDF.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.GridArticleAdapter;
import com.elbevex.higo.extend.HeaderFooterGridView;
import com.elbevex.higo.model.ContentArticleModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentArticlePage extends Activity {
	
	UserModel member = new UserModel();
	ArrayList<ContentArticleModel> articles = new ArrayList<ContentArticleModel>();
	
	HeaderFooterGridView headerGridView;
	ImageView btnSearch, btnBack, imgHeadline1, imgHeadline2;
	TextView titleHeadline, descHeadline;
	ImageLoader imgLoader1, imgLoader2;
	
	GridArticleAdapter adapter;
	View headerView;
	ProcessContentArtcile processContentArtcile;
	
	String nmContent = "", pathContent = "", idContent = "";
	String pageArticle = "1";
	Bundle extras;
	/**
	 * Holds the last grid item tapped; its start page is what the reader opens at.
	 */
	ContentArticleModel defContentArticleModel  = new ContentArticleModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_article);
		
		// relax the thread policy so network calls can run on the UI thread
        Utils.setPolicyThread();
        
        // load the saved user model (stored as json)
    	member = UserModel.UserModelFromJson(this);
    	Utils.log("member id: " + member.getIdMember());
    	
        extras = getIntent().getExtras();
    	// With no extras, getExtras() returns null and the first getString throws, which is
    	// swallowed so the fields keep their defaults; a missing key instead yields null and
    	// overwrites the default.
    	try {
			nmContent = extras.getString("nm_content");
			idContent = extras.getString("id_content");
			pathContent = extras.getString("path");
			pageArticle = extras.getString("page");
		} catch (Exception e) {
		}
    	
    	headerGridView = (HeaderFooterGridView) findViewById(R.id.headerGridView);
    	btnSearch = (ImageView) findViewById(R.id.btnSearch);
    	btnBack = (ImageView) findViewById(R.id.btnBack);
    	
        imgLoader1 = new ImageLoader(this);
        imgLoader2 = new ImageLoader(this);
        
        articles = new ArrayList<ContentArticleModel>();
        // The adapter starts on an empty list and receives the fetched articles later through
        // setItemData.
        adapter = new GridArticleAdapter(this, articles, false);
        
        headerView = getLayoutInflater().inflate(R.layout.header_article, null);
    	headerGridView.addHeaderView(headerView);
    	headerGridView.setAdapter(adapter);
    	
    	// grid view headline
    	imgHeadline1 = (ImageView) headerView.findViewById(R.id.image);
    	imgHeadline2 = (ImageView) headerView.findViewById(R.id.image2);
    	titleHeadline = (TextView) headerView.findViewById(R.id.title);
    	descHeadline = (TextView) headerView.findViewById(R.id.desc);
    	LinearLayout layoutHeadline = (LinearLayout) headerView.findViewById(R.id.layimage);
    	// Tapping the headline block or its second image opens the PDF at page 1.
    	layoutHeadline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFileReaderPDF("1", true);
			}
		});
    	
    	imgHeadline2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFileReaderPDF("1", true);
			}
		});
    	
    	// btn search
        btnSearch.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// open search page
				Intent i = new Intent(ContentArticlePage.this, SearchPage.class);
		        startActivity(i);
				
			}
        });
        
        // btn back
        btnBack.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // griview item clicked
        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.log("onItemClickListener, position: "+position);
                
                // The code maps position 2 to adapter item 0, so position 5 reads item 3.
                if(position > 0) {
                	int pos = position -2;
                    Utils.log("onItemClickListener, position222: "+pos);
                    defContentArticleModel = adapter.getItem(pos);
                    Utils.log("defContentArticleModel.getStartPage(): "+ defContentArticleModel.getStartPage());
                    
                    showFileReaderPDF(""+defContentArticleModel.getStartPage(), false);
                }
            }
        });
        
        // start process get data articles on thread
     	if(processContentArtcile != null) { processContentArtcile.cancel(true); }
     	processContentArtcile = new ProcessContentArtcile();
     	processContentArtcile.execute();
	}
	
	void showFileReaderPDF(String page, boolean isHeadline) {
		try {
			Utils.toast(this, "Please wait...");
			
			// ReaderPage is launched only when the file at pathContent exists on the device; any
			// exception on the way is printed and the tap does nothing more.
			File ff = new File(pathContent);
			Utils.log("file exist: "+ff.exists());

			if(ff.exists()) {
				// call file reader activity
				Intent intent = new Intent(ContentArticlePage.this, ReaderPage.class);
				intent.putExtra("FILE_EXTRAS_PDF", pathContent); // path file PDF content
				intent.putExtra("TITLE_CONTENT", nmContent); // title content
				intent.putExtra("ID_CONTENT", idContent); // id content
				intent.putExtra("PAGE_CONTENT", page); // start page PDF
				startActivity(intent);
				
			} else {
				Utils.toast(this, "Content file not found...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class ProcessContentArtcile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog; 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(ContentArticlePage.this, "", "loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// short delay before loading
       	 	SystemClock.sleep(1600);
	        
	        try {
	        	
	        	String url = "http://content-host.example/api/content_article_api.php?action=article_by_content";
	    		String data = "&im="+member.getIdMember()+"&idc="+idContent+"&lt=200";

	    	    Utils.log("uri: " + url);
	    		Utils.log("data: " + data);
	    		
	    		// The query fields carry the member id and content id; the string that comes back
	    		// is parsed as a JSON object.
	    		String response = PushServer.getResponsePush(url, data);
	    		
	    		JSONObject json = new JSONObject(response);
	   		 	
	   		 	// Only a "code" of "200" fills the list; any other code, a network error or bad
	   		 	// JSON is swallowed, and onPostExecute sees the list as it stood when that
	   		 	// happened, which can be a partly filled new list.
	   		 	if("200".equals(json.getString("code"))) {
	   		 		
	   		 		JSONArray jArr = json.getJSONArray("result");
	   		 		
	   		 		// A new list is built rather than filling the one passed to the adapter in
	   		 		// onCreate, so that list object is not changed from the worker thread; the new
	   		 		// one is handed over in onPostExecute.
	   		 		articles = new ArrayList<ContentArticleModel>();
	    		 	
	    		 	for (int j = 0; j < jArr.length(); j++) {
		   		     	JSONObject jData = jArr.getJSONObject(j);

		   		     	ContentArticleModel c = ContentArticleModel.setContentFromModelJSON(jData.toString());
		   		     	articles.add(c);
	   		 	
	    		 	}
	   		 	}
	        } catch (Exception e) {
	        }

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Utils.log("size articles: "+ articles.size());

			
			// The first article doubles as the headline and still stays in the list given to the
			// grid.
			if(articles.size() > 0) {
				// set headline
				ContentArticleModel cm = articles.get(0);
				titleHeadline.setText(""+cm.getTitleArticle());
				
				// The description falls back to the tags when the article's own description is
				// null or empty.
				String desc = cm.getTags();
				if(cm.getDesc() != null) {
					if(cm.getDesc().length() > 0) {
						desc = cm.getDesc();
					}
				}
				descHeadline.setText(""+desc);
				
				String uri1 = cm.getImgArticle();
				// Image paths are prefixed with the content host, and the same image goes into
				// both headline views with a loading placeholder; an empty path leaves both views
				// as they are.
				if(uri1.length() > 0) {
					uri1 = "http://content-host.example/" + uri1;
					imgLoader1.DisplayImage(uri1, R.drawable.loading_square, imgHeadline1);
					imgLoader2.DisplayImage(uri1, R.drawable.loading_square, imgHeadline2);
				}
				
			}
			
			adapter.setItemData(articles);
			progDialog.cancel();
		}

	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel, AsyncTask does not call onPostExecute, so the views are not updated once
		// the activity is destroyed.
		if(processContentArtcile != null) { processContentArtcile.cancel(true); }
	}
}
