/*
 * Shows the detail screen for one content item picked by the "id_content" extra, and lets the
 * member buy it, subscribe to it, add it to the wishlist or read it. The item is looked up first
 * in the cached all-content JSON from SharedPref, and is fetched from the content API by
 * ProcessGetContent only when that cache has no match; either path ends in displayContent filling
 * the views from defContentModel. A buy or subscribe is posted to the transaction API and, on a
 * "200" code, calls doCheckFileDataToShow. That method downloads the item's data file into private
 * storage through DownloadFileAsync and re-checks it after each download until it can open
 * ContentArticlePage. The background tasks share the activity's fields (defContentModel,
 * idContent, member, RETRY_COUNTER), and each task handle is cancelled before it is replaced and
 * again in onDestroy.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.Constant;
import com.elbevex.higo.util.FileUtils;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentDetailPage extends Activity{
	
	/**
	 * Id handled by onCreateDialog; DownloadFileAsync shows and dismisses the progress dialog
	 * through it with showDialog and dismissDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
	Bundle extras;
	/**
	 * "0" means no valid item, and onCreate closes the screen when it stays "0". Picking a
	 * recommended item replaces it, so later fetches and requests use the new id.
	 */
	String idContent = "0";
	/**
	 * Starts as an empty model whose null getIdContent() marks that no real item is loaded yet. It
	 * is replaced by the cache lookup, by ProcessGetContent on a background thread, and by
	 * doCheckFileDataToShow.
	 */
	ContentModel defContentModel = new ContentModel();
	/**
	 * Parsed in onCreate; its id is sent as the "im" parameter in every API request below.
	 */
	UserModel member = new UserModel();
	
	LinearLayout layoutBottom;
    
	ImageView btnWishlist, btnBack, image;
	Button btnBuy, btnSubscribe;	
	TextView nmVendor, monthYear, amountBuy, amountSubscribe;
	
	/* variable data*/
	String getVendor = "";
	/**
	 * Header texts for displayContent; they come from the intent extras or, after a recommended
	 * pick, from that item.
	 */
	String getMonthYear = "";
	
	/**
	 * Full private-storage path of the item's data file, set by checkFileExist and handed to the
	 * reader by the already-bought popup.
	 */
	String defPathFile = "";
	private ProgressDialog mProgressDialog;  
	/**
	 * Only one download is kept: every new download cancels the one stored here first.
	 */
	DownloadFileAsync downloadFileAsync;
	
	/* popup*/
	PopupWindow popupWindow;
	/**
	 * Each popup field is passed back into its Utils.showPopup call and replaced with the returned
	 * window, so the click listeners dismiss the latest one.
	 */
	PopupWindow popupWindowBuy;
	
    /**
     * Task handles are kept so a new run can cancel the old one and onDestroy can cancel them all.
     */
    ProcessGetRecommended processGetRecommended;
    ProcessPushWishlist processPushWishlist;
    ProcessGetContent processGetContent;    
    ProcessPushSubscribeContent processPushSubscribeContent;    
    ProcessPushBuyContent processPushBuyContent;    
    ImageLoader imgLoader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_detail);        
        Utils.setPolicyThread();
        
        // Loaded before any task starts, so request bodies can read the member id.
        member = UserModel.UserModelFromJson(this);        
        
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);        
        btnWishlist = (ImageView) findViewById(R.id.btnWishlist);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        
        image = (ImageView) findViewById(R.id.image);
        
        btnBuy = (Button) findViewById(R.id.buy);
        btnSubscribe = (Button) findViewById(R.id.subscribe);
        
        nmVendor = (TextView) findViewById(R.id.nmVendor);
        monthYear = (TextView) findViewById(R.id.monthYear);
        amountBuy = (TextView) findViewById(R.id.amountBuy);
        amountSubscribe = (TextView) findViewById(R.id.amountSubscribe);
        
        extras = getIntent().getExtras();
        // A missing extras bundle throws here; the catch leaves idContent at "0" so the screen
        // closes below.
        try {
        	idContent = extras.getString("id_content");
        	getVendor = extras.getString("vendor");
        	getMonthYear = extras.getString("month_year");
        }catch(Exception e) {
        	idContent = "0";
        }       
        
        Utils.log("get id content: "+idContent+" getVendor: "+getVendor+" getMonthYear: "+getMonthYear);
        // finish() only schedules closing, so the else branch keeps listeners and loading from
        // being set up for an invalid id.
        if (idContent.equals("0")) {
        	Utils.toast(this, "Get content invalid...");
        	finish();
        }else {
        	/* actions */
        	imgLoader = new ImageLoader(this);
        	// Placeholder until displayContent's image loader sets the real picture.
        	image.setImageResource(R.drawable.loading_square);
        	reloadContentFromPref();
            
            btnBack.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
            
            // Tapping the bottom strip shows the recommended popup, built from the cached
            // recommendations.
            layoutBottom.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				clickActionBottom();
    			}
    		});
            
            btnBuy.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// If the data file is already stored, the purchase is skipped and the reader
    				// is offered; checkFileExist also sets defPathFile, which that popup needs.
    				if (checkFileExist()) {
    					showPopupAlreadyBuy();
    				}else {
    					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
    					// after a double tap only the newest task reports its result.
    					if (processPushBuyContent != null) {
    						processPushBuyContent.cancel(true);
    					}
    					processPushBuyContent = new ProcessPushBuyContent();
    					processPushBuyContent.execute();
    				}
    			}
    		});
            
            // Same flow as buying, but posts a subscription.
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if (checkFileExist()) {
    					showPopupAlreadyBuy();
    				}else {
    					if (processPushSubscribeContent != null) {
    						processPushSubscribeContent.cancel(true);
    					}
    					processPushSubscribeContent = new ProcessPushSubscribeContent();
    					processPushSubscribeContent.execute();
    				}
    			}
    		});
            
            btnWishlist.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				pushWishlistContent();
    			}
    		});
            
        }
    }
    
    /**
     * The read listener opens the reader at page "1" with defPathFile; both callers run
     * checkFileExist first, so the path is set.
     */
    void showPopupAlreadyBuy() {
    	popupWindowBuy = Utils.showPopupAlreadyBuy(this, popupWindowBuy, image, 
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowBuy.dismiss();
				Intent i = new Intent(ContentDetailPage.this, ContentArticlePage.class);
				i.putExtra("nm_content", defContentModel.getName());
				i.putExtra("id_content", defContentModel.getIdContent());
				i.putExtra("path", defPathFile);
				i.putExtra("page", "1");
				startActivity(i);
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowBuy.dismiss();
			}
		});
		
    }
    
    /**
     * Uses the last path segment of getDataFile() as the local name: for a data file
     * "a/b/issue.pdf" the path is <filesDir>/issue.pdf. defPathFile is set even when the file is
     * absent. Any exception, such as a null data file, gives false.
     */
    boolean checkFileExist() {
    	try {
        	String dataFile = defContentModel.getDataFile().trim();        	
        	String fileName = dataFile.substring(dataFile.lastIndexOf('/') + 1);        	
        	Utils.log("checking file private: "+fileName);
            File f = new File(getFilesDir() + "/");
            // Creates the private files directory if needed, so the path built below has an
            // existing parent.
            f.mkdirs();
            String path = f.getAbsolutePath() +"/"+fileName;
            defPathFile = path;
            Utils.log("checking file fullpath: "+path);
            File ff = new File(path);
            Utils.log("file exist: "+ff.exists());
            if (ff.exists()) {
            	return true;
            }
        }catch(Exception e){}
        return false;
    }
    
    /**
     * Counts consecutive download attempts that still left the file empty; it is reset on success
     * or after giving up.
     */
    int RETRY_COUNTER = 0;
    /**
     * Opens the reader when the private file has text, otherwise starts a download whose
     * completion calls back here through showFileAfterDownloaded. Trace with a file that stays
     * empty: call 1 sets the counter to 1 and downloads; call 2 sees 1, not above 1, sets 2 and
     * downloads again; call 3 sees 2 above 1, resets to 0 and shows the failure toast. So one
     * attempt makes at most two downloads.
     */
    void doCheckFileDataToShow(ContentModel cm) {    	
    	defContentModel = cm;
        try {
        	String dataFile = cm.getDataFile().trim();
        	String fileName = dataFile.substring(dataFile.lastIndexOf('/') + 1);
        	Utils.log("checking file private: "+fileName);
            File f = new File(getFilesDir() + "/");
            f.mkdirs();
            String path = f.getAbsolutePath() +"/"+fileName;
            Utils.log("checking file fullpath: "+path);
            // The file is read only to test whether it is empty; the reader itself receives the
            // path.
            String contentFile = FileUtils.readFilePrivate(this, fileName);
            if (RETRY_COUNTER > 1 && (contentFile == null || contentFile.trim().length() < 1)) {
            	RETRY_COUNTER = 0;
            	if (downloadFileAsync != null) {
            		downloadFileAsync.cancel(true);
            	}
            	Utils.toast(this, "Check your internet connection.."+
            						"\r\nDownloading data failed... ");
            }else {
            	if (contentFile == null) {
                	contentFile = "";
                }
                if (contentFile.trim().length() < 1) {
                	RETRY_COUNTER++;
                	// The relative data-file path from the model is appended to the server base to
                	// form the download address.
                	String url = "http://higo.example/"+dataFile;
                	Utils.log("downloading... url: "+url);                	
                	if (downloadFileAsync != null) {
                		downloadFileAsync.cancel(true);
                	}
                	downloadFileAsync = new DownloadFileAsync();
                	downloadFileAsync.execute(url);                    	
                }else {
                	RETRY_COUNTER = 0;
                	Utils.log("get full path filename: "+path);
                    showFileReaderPDF(path, defContentModel);
                }
            }                
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Exceptions from building or starting the intent are caught and printed, so a failed launch
     * leaves this screen open.
     */
    void showFileReaderPDF(String path, ContentModel cm) {
    	try {
	    	Intent i = new Intent(this, ContentArticlePage.class);
			i.putExtra("nm_content", cm.getName());
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("path", path);
			i.putExtra("page", "1");
			startActivity(i);		
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Activity-managed dialogs are created once per id and reused by later showDialog calls, so
     * mProgressDialog keeps pointing at the dialog that DownloadFileAsync updates.
     */
    @Override
    protected Dialog onCreateDialog(int id) {    
        switch (id) {            
        	case DIALOG_DOWNLOAD_PROGRESS:
        		mProgressDialog = new ProgressDialog(this);  
        		mProgressDialog.setMessage("Downloading file..");  
        		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        		mProgressDialog.setCancelable(false);
        		mProgressDialog.setProgress(0);
        		mProgressDialog.show();
        		return mProgressDialog;
            
        	default:
        		return null;
        }
    }
    
    /**
     * Downloads one URL into a private file and reports the percent done to the progress dialog.
     * On completion it hands control back to doCheckFileDataToShow; its result value is always
     * null.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();		
            runOnUiThread(new Runnable() {
            	public void run() {				
            		showDialog(DIALOG_DOWNLOAD_PROGRESS);
            		mProgressDialog.setProgress(0);
            	}
            });		 
        }
         
        @Override
        protected String doInBackground(String... aurl) {
             int count = 0;
             SystemClock.sleep(400);
             String filename = "";
             
             // Any exception deletes the partly written file, so an interrupted download is not
             // left behind as if it were complete.
             try{
            	 String uri = aurl[0].trim();
            	 Utils.log("[ANDRO_ASYNC] trying to download from uti: "+uri);
            	 // Same last-segment rule as checkFileExist, so the file is written where
            	 // doCheckFileDataToShow reads it.
            	 filename = uri.substring(uri.lastIndexOf('/') + 1);
            	 Utils.log("get filename to write: "+filename);
            	 
	             URL url = new URL(uri);
	             URLConnection conn = url.openConnection();
	             // Turns off cached responses so each attempt fetches the file from the server
	             // again.
	             conn.setUseCaches(false);
	             
	             // getting file length
	             int lenghtOfFile = conn.getContentLength();
	             
	             // input stream to read file - with 8k buffer
	             InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);
	 
	             // Output stream to write file
				 OutputStream output = openFileOutput(filename, MODE_PRIVATE);
	 
	             byte data[] = new byte[4096];
	 
	             long totalData = 0;
	 
	             // read returns -1 at end of stream, which ends the loop. Percent is bytes so far
	             // times 100 over the reported length: 2048 of 8192 bytes publishes "25".
	             while ((count = input.read(data, 0, data.length)) >= 0) {
	                 totalData += count;
	 
	                 // writing data to file
	                 output.write(data, 0, count);
	                 
	                 // publishing the progress....
	                 // After this onProgressUpdate will be called
	                 publishProgress(""+(int)(totalData*100/lenghtOfFile));
	                 
	             }
	             output.close();
	 
	             // closing streams
	             input.close();
	             
             }catch(Exception e) {e.printStackTrace(); deleteFile(filename);}
             
             return null;
             
        }
        
        /**
         * Each value is the integer percent string from doInBackground, parsed back for the
         * dialog.
         */
        @Override
        protected void onProgressUpdate(String... progress) {       	 
        	final String prog = progress[0];
   		 	runOnUiThread(new Runnable() {
        		public void run() {
        			mProgressDialog.setProgress(Integer.parseInt(prog));
        		}
   	 		});           
       }
        
       @Override
       protected void onPostExecute(String unused) {
    	   runOnUiThread(new Runnable() {
           		public void run() {
           			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
           		}
      	 	});
    	   showFileAfterDownloaded();
       }
    }
    
    /**
     * The Handler is created on the thread calling this, the UI thread when called from
     * onPostExecute, so the re-check runs there 800 ms later.
     */
    void showFileAfterDownloaded() {
    	Utils.log("showFileAfterDownloaded done: ");    	
    	final Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    	   @Override
    	   public void run() {
    		   doCheckFileDataToShow(defContentModel);
    	   }
    	}, 800);		
    }
    
    /**
     * The image loads only when a real item with a non-empty image path is present; the text
     * fields are filled even when no item was loaded.
     */
    void displayContent() {
    	if (defContentModel.getIdContent() != null) {
			// get image
	    	String uri = defContentModel.getImage1();
	        if (uri.length() > 0){
	        	uri = "http://higo.example/" + uri;
	            Utils.log("get uri image: "+uri);
	            imgLoader.DisplayImage(uri, R.drawable.loading_square, image);
	        }
		}
    	
    	nmVendor.setText(""+getVendor);
    	monthYear.setText(""+getMonthYear);
    	amountBuy.setText("Rp. "+Utils.numberFormat(defContentModel.getPrice()));
    	String noIssue = "no";
    	// A count of 0 or less shows "no issue(s)". With a count of 12 and a discount of 20, the
    	// line reads "Save 20% - 12 issue(s)".
    	if (defContentModel.getTotalSubscriber() > 0) {
    		noIssue = Utils.numberFormat(defContentModel.getTotalSubscriber());
    	}
    	amountSubscribe.setText("Rp. "+Utils.numberFormat(defContentModel.getPriceSubscriber())+
    							"\nSave "+defContentModel.getDiscTotalPrice()+"%"+" - "+noIssue+" issue(s)");
    	
    }
    
    /**
     * Cancels any running wishlist post before starting a new one, so only one result toast
     * appears.
     */
    void pushWishlistContent() {
    	if (processPushWishlist != null) {
    		processPushWishlist.cancel(true);
    	}
    	processPushWishlist = new ProcessPushWishlist();
    	processPushWishlist.execute();
    }    
    
    /**
     * Scans the cached all-content array for the first entry whose id equals idContent. With no
     * cache, no match or a parse failure, defContentModel stays empty and ProcessGetContent
     * fetches the item from the server instead.
     */
    void reloadContentFromPref() {
    	
    	defContentModel = new ContentModel();
    	
		String resp = SharedPref.getResponseAllContentPref(this);
		// A cached response of one character or fewer counts as no cache.
		if (resp.length() > 1) {
			// set data content
			ContentModel cm;
			JSONObject json;
			JSONArray jArr;
			try {
				jArr = new JSONArray(resp);
				for (int k=0; k < jArr.length(); k++) {
					json = jArr.getJSONObject(k);
					cm = ContentModel.setContentFromModelJSON(json.toString());
					if (cm.getIdContent().equals(idContent)) {
						defContentModel = cm;	
						break;
					}
				}
			}catch(Exception e) {}
			
			if (defContentModel.getIdContent() != null) {
				displayContent();
			}else {
				if (processGetContent != null) {
	    			processGetContent.cancel(true);
	    		}
	    		processGetContent = new ProcessGetContent();
	    		processGetContent.execute();
			}
		}else {
			if (processGetContent != null) {
    			processGetContent.cancel(true);
    		}
    		processGetContent = new ProcessGetContent();
    		processGetContent.execute();
		}
		
    }
    
    /**
     * Posts the member and item ids to the wishlist action. Success is only a JSON "code" of
     * "200"; network or parse errors leave check false and show the failure toast.
     */
    public class ProcessPushWishlist extends AsyncTask<Void, Void, Void> {  		
		boolean check = false;
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(ContentDetailPage.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
        	SystemClock.sleep(1600);
        	try {
        		String url = "http://higo.example/api/trans_api.php?action=insert_wishlist";
    			String data = "&im=" + member.getIdMember()+
    							"&idc=" + defContentModel.getIdContent();
    			
    			Utils.log("uri: "+url);
    			Utils.log("data: "+data);
    			
    			String resp = PushServer.getResponsePush(url, data);
    			
    			JSONObject json = new JSONObject(resp);
				if ("200".equals(json.getString("code"))){
					check = true;
				}
        	}catch(Exception e){}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();
            if (!check) {
            	Utils.toast(ContentDetailPage.this, "Insert wishlist content failed...");
            	return;
            }
            Utils.toast(ContentDetailPage.this, "Insert wisihlist content success...");            
        }

    } 
    
    /**
     * Posts a purchase for the current item and, on a "200" code, starts the download-and-open
     * loop for it.
     */
    public class ProcessPushBuyContent extends AsyncTask<Void, Void, Void> {
		boolean check = false;
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(ContentDetailPage.this, "", "loading...");
            // Resets the flag so the result is decided only by this run's response.
            check = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
        	SystemClock.sleep(1600);
        	try {
        		
        		String url = "http://higo.example/api/trans_api.php?action=buy_content";
    			String data = "&im=" + member.getIdMember()+
    							"&idc=" + defContentModel.getIdContent();
    			
    			Utils.log("uri: "+url);
    			Utils.log("data: "+data);
    			
    			String resp = PushServer.getResponsePush(url, data);
    			
    			JSONObject json = new JSONObject(resp);
				if ("200".equals(json.getString("code"))){
					check = true;
				}
        		
        	}catch(Exception e) {}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();            
            if (!check) {
            	Utils.toast(ContentDetailPage.this, "Buy content failed...");
            	return;
            }
            Utils.toast(ContentDetailPage.this, "Buy content success..."+
            									"\r\nPlease wait...");
            // Purchase confirmed, so the data file is fetched or opened.
            doCheckFileDataToShow(defContentModel);
        }
    }
    
    /**
     * Posts a subscription. On success it refreshes the item and starts the download loop;
     * doCheckFileDataToShow uses the model held now, and ProcessGetContent replaces
     * defContentModel only when it finishes.
     */
    public class ProcessPushSubscribeContent extends AsyncTask<Void, Void, Void> {
		boolean check = false;
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(ContentDetailPage.this, "", "loading...");
            check = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
        	SystemClock.sleep(1600);
        	String resp;
        	try {
        		String url = "http://higo.example/api/trans_api.php?action=subscribe_content";
    			String data = "&im=" + member.getIdMember()+
    							"&idc=" + defContentModel.getIdContent();
    			
    			Utils.log("uri: "+url);
    			Utils.log("data: "+data);
    			
    			resp = PushServer.getResponsePush(url, data);
    			Utils.log("check subscribe_content here... ");
    			JSONObject json = new JSONObject(resp);
				if ("200".equals(json.getString("code"))){
					check = true;
				}
        		
        	}catch(Exception e) {}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();            
            if (!check) {
            	Utils.toast(ContentDetailPage.this, "Subscribe content failed...");
            	return;
            }
            Utils.toast(ContentDetailPage.this, "Subscribe content success..."+
            									"\r\nPlease wait...");
            
            if (processGetContent != null) {
    			processGetContent.cancel(true);
    		}
    		processGetContent = new ProcessGetContent();
    		processGetContent.execute();
            
            doCheckFileDataToShow(defContentModel);
        }
    }
    
    /**
     * Shows recommendations from the cache only; it makes no network request.
     */
    public void clickActionBottom() {
		Utils.log("clickActionBottom: clickActionBottom:");
		loadContentRecommended();
    }
    
    /**
     * Backs the recommended popup; the item click uses the clicked position as an index into this
     * list, so it must be the list passed to the popup.
     */
    ArrayList<ContentModel> contentsRecommended = new ArrayList<ContentModel>();
    
    /**
     * Builds at most five recommendations from the cached JSON, skipping the current item. The
     * size check runs before each add, so with eight non-matching entries it adds entries 0 to 4
     * and stops at the sixth. If the cache does not parse, the previous list is kept; an error
     * mid-loop keeps the entries added so far.
     */
    void loadContentRecommended() {
    	ContentModel c;
    	JSONObject jData;
		JSONArray jArr;
		String resp = SharedPref.getResponseContentRecommendedPref(this); 
		try {
			jArr = new JSONArray(resp);
			contentsRecommended = new ArrayList<ContentModel>();
			for (int j=0; j < jArr.length(); j++) {
				jData = jArr.getJSONObject(j);
				c = ContentModel.setContentFromModelJSON(jData.toString());
				
				if (contentsRecommended.size() > 4) {
					break;
				}
				
				if (!c.getIdContent().equals(idContent)) {
					contentsRecommended.add(c);
				}
			}
		}catch(Exception e) {}
		
		popupWindow = Utils.showPopupRecommended(this, popupWindow, image, 
				contentsRecommended, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		}, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.log("item click gallery listener...");
				popupWindow.dismiss();
				ContentModel cm = contentsRecommended.get(position);
				if (cm != null) {
					if (cm.getIdContent() != null) {						
						// Switches this screen to the picked item: id, vendor and month-year are
						// replaced, then the item is fetched again.
						idContent = cm.getIdContent();
						getVendor = cm.getNmVendor();
						// For a date shaped "YYYY-MM-DD hh:mm:ss", the text before the space is
						// split on "-"; MM parsed as a number indexes Constant.MONTHS and YYYY
						// follows it.
						String[] split = cm.getDateUpdated().split(" ");
						String[] split0 = split[0].split("-");
						getMonthYear = Constant.MONTHS[Integer.parseInt(split0[1])]+" "+split0[0];
						if (processGetContent != null) {
			    			processGetContent.cancel(true);
			    		}
			    		processGetContent = new ProcessGetContent();
			    		processGetContent.execute();    					
					}
				}					
			}
		});
    	
    }
	
    /**
     * Fetches recommendations for the member's category and the current item, saving the "result"
     * array to SharedPref only on a "200" code. onPostExecute rebuilds the popup from the cache
     * whether or not the fetch worked.
     */
    public class ProcessGetRecommended extends AsyncTask<Void, Void, Void> {   		
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(ContentDetailPage.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
        	SystemClock.sleep(1600);
        	try {
    			String url = "http://higo.example/api/content_api.php?action=recommended_all";
    			String data = "&im=" + member.getIdMember()+
    							"&c=" + member.getIdCategory()+
    							"&ic=" + idContent;
    			
    			Utils.log("uri: "+url);
    			Utils.log("data: "+data);
    			
    			
    			String response = PushServer.getResponsePush(url, data);
    			JSONObject json = new JSONObject(response);
    			if ("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseContentRecommendedPref(ContentDetailPage.this, jArr.toString());
				}
        	}catch(Exception e){}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();
            loadContentRecommended();
        }

    }
    
    /**
     * Fetches the item by idContent; on a "200" code the first element of "result" becomes
     * defContentModel. On failure the model stays unchanged, and displayContent still runs in
     * onPostExecute.
     */
    public class ProcessGetContent extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(ContentDetailPage.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
        	SystemClock.sleep(1600);
        	try {
        		String url = "http://higo.example/api/content_api.php?action=get";
    			String data = "&im=" + member.getIdMember()+
    							"&id=" + idContent;
    			Utils.log("uri: "+url);
    			Utils.log("data: "+data);
    			
    			
    			String response = PushServer.getResponsePush(url, data);
    			JSONObject json = new JSONObject(response);    			
    			if ("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					defContentModel = ContentModel.setContentFromModelJSON(jArr.getJSONObject(0).toString());
				}
        		
        	}catch(Exception e) {}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();            
            displayContent();
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();    	
    }
    
    /**
     * Cancels each of the six task handles that exists, so none of them reaches onPostExecute and
     * touches this activity's dialogs or views after it is destroyed.
     */
    @Override
    protected void onDestroy() {    	
    	super.onDestroy();
    	if (processPushWishlist != null) {
			processPushWishlist.cancel(true);
		}
    	if (processGetRecommended != null) {
			processGetRecommended.cancel(true);
		}
    	if (processGetContent != null) {
			processGetContent.cancel(true);
		}
    	
    	if (processPushBuyContent != null) {
			processPushBuyContent.cancel(true);
		}
    	if (processPushSubscribeContent != null) {
			processPushSubscribeContent.cancel(true);
		}
    	if (downloadFileAsync != null) {
			downloadFileAsync.cancel(true);
		}
    }
    
}
