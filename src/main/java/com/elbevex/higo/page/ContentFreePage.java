/*
 * Lists free content items and opens a chosen item's stored file in ContentArticlePage,
 * downloading the file first when the app's private storage lacks it. The list is first filled
 * from the last cached server response in SharedPref. ProcessContentFree then fetches it again in
 * the background, caches it and refreshes the adapter. A click runs doCheckFileDataToShow, which
 * either launches the reader or starts DownloadFileAsync; that task sends a download notice to the
 * server, writes the file under the same name, and calls the check again through
 * showFileAfterDownloaded. RETRY_COUNTER is shared across these rounds and ends the loop after two
 * failed downloads.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.ContentFreeAdapter;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.FileUtils;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentFreePage extends Activity{

	
	ListView listView;
	ContentFreeAdapter adapter; 
	ArrayList<ContentModel> contents = new ArrayList<ContentModel>();
	UserModel member = new UserModel();
	
	ImageView btnBack;
	ProcessContentFree processContentFree;
	/**
	 * Item chosen by the last list click; the reader is opened with it, and
	 * showFileAfterDownloaded checks it again after a download.
	 */
	ContentModel defaultContentModel = new ContentModel();
	/**
	 * Counts download attempts for the current item across doCheckFileDataToShow rounds; it is
	 * reset to 0 when the file is found or after the check gives up.
	 */
	int RETRY_COUNTER = 0;
	DownloadFileAsync downloadFileAsync;
	AlertDialog alertDialog;
	
	 /**
	  * Set at each check from its argument; DownloadFileAsync reads its content id for the
	  * download notice sent to the server.
	  */
	 ContentModel defContentModel = new ContentModel(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_free);
		Utils.setPolicyThread();
		member = UserModel.UserModelFromJson(this);
		// A member without an id falls back to "8", which every request below then sends as the im
		// parameter.
		if(member.getIdMember() == null){
			member.setIdMember("8");
		}
		
		listView = (ListView)findViewById(R.id.listView);
		adapter = new ContentFreeAdapter(this, contents);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(position > -1){
					// Kept in a field because the check after a download has no other way to know
					// which item was clicked.
					defaultContentModel = adapter.getItem(position);
					doCheckFileDataToShow(defaultContentModel);
				}
			}
		});
		
	
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Shows the cached list at once; if nothing is cached or it doesn't parse as a JSON array,
		// the exception is swallowed and the list stays empty until the fetch below finishes.
		String resp = SharedPref.getResponseContentFreePref(this);
		try {
			JSONArray jArr = new JSONArray(resp);
			contents = new ArrayList<ContentModel>();
			for (int j = 0; j < jArr.length(); j++) {
				JSONObject jData = jArr.getJSONObject(j);
				ContentModel c = ContentModel.setContentFromModelJSON(jData
						.toString());
				contents.add(c);
			}
			adapter.setItemData(contents);
		} catch (Exception e) {
		}
		
		// Any earlier fetch is cancelled before a new one is started.
		if(processContentFree != null){
			processContentFree.cancel(true);
		}
		processContentFree = new ProcessContentFree();
		processContentFree.execute();
	}

	
	/**
	 * Reads the file name after the last '/' of the item's data path. For "docs/issue/a.pdf" it
	 * looks up "a.pdf" in private storage. A download fetches the host plus "docs/issue/a.pdf",
	 * and DownloadFileAsync also names the file after the URL's last segment, so both sides use
	 * the same name.
	 */
	void doCheckFileDataToShow(ContentModel cm){
		defContentModel = cm;
		try{
			String dataFile = cm.getDataFile().trim();
			int idx = dataFile.lastIndexOf('/');
			String fileName = dataFile.substring(idx+1);
			Utils.log("checking file private: "+fileName);
			 
            // Same directory that openFileOutput writes to, so the path handed to the reader
            // points at the downloaded file.
            File f = new File(getFilesDir()+"/");
            f.mkdirs();
            String path = f.getAbsolutePath()+"/"+fileName;
            
            Utils.log("checking file fullpath: "+path);
            String contentFile = FileUtils.readFilePrivate(this,fileName);
			
            // the file is downloaded when not stored yet; after two attempts the user is told to check the connection
            if(RETRY_COUNTER > 1 && (contentFile == null || contentFile.trim().length() < 1)){
            	RETRY_COUNTER = 0;
            	
            	if(downloadFileAsync != null){
        			downloadFileAsync.cancel(true);
        		}
            	Utils.toast(this, "Check your internet connection..\r\nDownloading data failed... ");
            	
            }else{
            	// Null is treated as blank, so a missing file and an empty file both lead to a
            	// download.
            	if(contentFile == null)contentFile="";
            	if(contentFile.trim().length() < 1){
            		// Trace: the first click on a missing file sets the counter to 1 and
            		// downloads. If the file is still empty at the next check it becomes 2 and
            		// downloads again. The third check sees 2 > 1 with no file, gives up and
            		// resets to 0 for the next item.
            		RETRY_COUNTER++;
                	String url ="http://content-host.example/"+dataFile;
                	Utils.log("downloading... url: "+url);
                	
                	// Any earlier download task is cancelled before the new one is started.
                	if(downloadFileAsync != null){
            			downloadFileAsync.cancel(true);
            		}
            		downloadFileAsync = new DownloadFileAsync();
                	downloadFileAsync.execute(url);
                	
            	}else{
            		RETRY_COUNTER = 0;
            		Utils.log("get full path filename: "+path);
            		 
            		// Passes defaultContentModel rather than cm; both calls of this method pass
            		// defaultContentModel, so they are the same item.
            		showFileReaderPDF(path,defaultContentModel);
            	}

            }
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	void showFileReaderPDF(String path, ContentModel cm){
		try{
			// The reader gets the item's name, id and absolute file path, and opens at page "1";
			// all extras are strings.
			Intent i = new Intent(this,ContentArticlePage.class);
			i.putExtra("nm_content", cm.getName());
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("path", path);
			i.putExtra("page", "1");
			startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
	private ProgressDialog mProgressDialog;
	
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
	
	 public class DownloadFileAsync extends AsyncTask<String, String, String> {
		 
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // showDialog must run before setProgress, because mProgressDialog is only assigned
		        // inside onCreateDialog.
		        runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 showDialog(DIALOG_DOWNLOAD_PROGRESS);
					        mProgressDialog.setProgress(0);
					}
		        });
		       
		    }
		 
		    @Override
		    protected String doInBackground(String... aurl) {
		    	// First reports the download to the server with the member id and
		    	// defContentModel's content id. Any failure of that report is ignored, so the file
		    	// download still runs.
		    	SystemClock.sleep(400);
		    	try{
		    		String url = "http://content-host.example/api/trans_api.php?action=free_content_download";
					String data = "&im="+member.getIdMember()+"&idc="+defContentModel.getIdContent();
					Utils.log("uri: "+url);
					Utils.log("data: "+data);
					PushServer.getResponsePush(url, data);
					
		    	}catch(Exception e){
		    		//do nothing
		    	}
		    	
		    	SystemClock.sleep(400);
		    	
		        int count;
		        String filename = "";
		 
		        try {
		 
		        	String uri = aurl[0].trim();
		        	
	        		Utils.log("[ANDRO_ASYNC] trying to download from uti: "+uri);
		        	int idx = uri.lastIndexOf('/');
					filename = uri.substring(idx+1);
					
					Utils.log("get filename to write: "+filename);
					
		            URL url = new URL(uri);
		            
		            URLConnection conection = url.openConnection();
		            conection.setUseCaches(false);
		            // Divisor for the percentage: after 2048 of 8192 bytes, 2048*100/8192
		            // publishes "25".
		            int lenghtOfFile = conection.getContentLength();
		          
		            BufferedInputStream input = new BufferedInputStream(conection.getInputStream());
		           
		            byte data[] = new byte[4096];
					int total = 0;
		 
		            // Written to app-private storage under the URL's last segment, the same name
		            // doCheckFileDataToShow reads back.
		            FileOutputStream fileout=openFileOutput(filename,MODE_PRIVATE);
		            while ((count = input.read(data,0,data.length)) >= 0) {
		            	fileout.write(data, 0, count);
		            	total += count;
				 		publishProgress(""+(total*100/lenghtOfFile));
		            }
		            
		            fileout.close();
				    input.close();
		 
		        } catch (Exception e) {
		            e.printStackTrace();
		            // Removes a partly written file, so the next check finds it missing and
		            // downloads again.
		            deleteFile(filename);
		        }
		        return null;
		    }

		    @Override
		    protected void onProgressUpdate(String... progress) {
		         String prog = progress[0];
		         runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						   // Progress arrives as a string and is parsed back to an int for the
						   // bar.
						   mProgressDialog.setProgress(Integer.parseInt(prog));
						}
			        });
		         
		    }
		 
		    @Override
		    protected void onPostExecute(String unused) {
		    	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
		        });
		    	Utils.toast(ContentFreePage.this, "Please wait...");
		    	
		    	// Runs whether or not the download succeeded; the next check decides between
		    	// opening the file, retrying or giving up.
		    	showFileAfterDownloaded();
		    	
		        
		    }
		}
	
	void showFileAfterDownloaded(){
		Utils.log("showFileAfterDownloaded done: ");
		// Waits 800 ms before checking again; the Handler belongs to the calling thread, which is
		// the UI thread when called from onPostExecute.
		new Handler().postDelayed(new Runnable() {
			public void run() {
		 		doCheckFileDataToShow(defaultContentModel);
			}
		}, 800L);
	}
	
	public class ProcessContentFree extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Waits 1.6 s, then posts the member id to the free-content endpoint.
			SystemClock.sleep(1600);
			
			try{
				String url = "http://content-host.example/api/content_api.php?action=get_content_free";
				String data = "&im="+member.getIdMember()+"&lt=100";
				Utils.log("uri: "+url);
				Utils.log("data: "+data);
				String response = PushServer.getResponsePush(url, data);
				
				JSONObject json = new JSONObject(response);
				// Only a "200" code replaces contents and overwrites the cache. Any other code or
				// a parse error keeps the previous list, which onPostExecute then applies again.
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					contents = new ArrayList<ContentModel>();
					
					SharedPref.saveResponseContentFreePref(ContentFreePage.this, jArr.toString());
					
					for(int j=0;j<jArr.length();j++){
						JSONObject jData = jArr.getJSONObject(j);
						ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
						contents.add(c);
					}
					return null;
				}
				
				
			}catch(Exception e){}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.setItemData(contents);
			
		}

		
	}
	
	
	/**
	 * Shows the dialog_progress layout in a cancelable dialog. After 900 ms it cancels any fetch
	 * still running and starts a new one.
	 */
	public void showDialogProcess(){
		View vg  = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(vg);
		alertDialog.setCancelable(true);
		alertDialog.show();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
		 		if(processContentFree != null){
					processContentFree.cancel(true);
				}
				processContentFree = new ProcessContentFree();
				processContentFree.execute();
			}
		}, 900L);
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(processContentFree != null){
			processContentFree.cancel(true);
		}
		if(downloadFileAsync != null){
			downloadFileAsync.cancel(true);
		}
	}
	
}
