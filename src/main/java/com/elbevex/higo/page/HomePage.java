/*
 * Shows a home screen with a horizontal gallery of up to five recommended items above a grid of
 * articles. Both lists are first filled from JSON cached in SharedPref, then refreshed by two
 * background tasks that fetch from the server, overwrite the cache and reload it. Tapping a
 * recommended item of tipe 1, or an article, checks app-private storage for its data file; if the
 * file is absent, a download task shows a progress dialog, writes the file privately and then
 * repeats the same check, which opens a reader screen once the file is there. RETRY_COUNTER is
 * shared by both paths and ends this loop with a toast after repeated empty checks.
 * defContentModel and defContentArticle hold the item being fetched, so the download tasks and
 * their callbacks know which content to report and reopen.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.GridArticleAdapter;
import com.elbevex.higo.extend.HeaderFooterGridView;
import com.elbevex.higo.extend.SquareImageView;
import com.elbevex.higo.model.ContentArticleModel;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePage extends Activity{
	ImageView btnBack;
	
	View headerView;
	Gallery gallery;
	ImageAdapter adapterRecommended;
	GridArticleAdapter articleAdapter;
	
	HeaderFooterGridView	headerGridView;
	/**
	 * Both lists are replaced by new instances in the load methods and handed to the adapters, so
	 * the adapters, not these fields, decide what is shown.
	 */
	ArrayList<ContentArticleModel> contentsArticle = new ArrayList<ContentArticleModel>();
	ArrayList<ContentModel> contentsRecommended = new ArrayList<ContentModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		Utils.setPolicyThread();
		
		// member supplies the im and c request parameters for every server call below.
		member = UserModel.UserModelFromJson(HomePage.this);
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Inflated without a parent and added as the grid header, so the gallery scrolls together
		// with the article grid.
		headerView = getLayoutInflater().inflate(R.layout.header_home_page, null);
		gallery = (Gallery) headerView.findViewById(R.id.gallery);
		adapterRecommended = new ImageAdapter(HomePage.this, contentsRecommended);
		gallery.setAdapter(adapterRecommended);
		gallery.setSpacing(2);
		// Selecting index 2 centres the third item; the list is still empty here, so
		// loadContentRecommended applies it again once data arrives.
		gallery.setSelection(2);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position>-1){
					ContentModel cm = contentsRecommended.get(position);
					goClickContentDetail(cm);
				}
			}
		});
		
		headerGridView = (HeaderFooterGridView) findViewById(R.id.headerGridview);
		headerGridView.addHeaderView(headerView);
		articleAdapter = new GridArticleAdapter(HomePage.this, contentsArticle, false);
		headerGridView.setAdapter(articleAdapter);
		headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.log("position: "+position);
				// Grid positions are shifted by two before indexing the article adapter, so a tap
				// reported at position 2 reads article 0.
				position -= 2;
				
				ContentArticleModel am = articleAdapter.getItem( position );
				Utils.log("am.getIdArticle(): " + am.getIdArticle());
				if (am==null){
				}else if (am.getIdArticle()!=null){
					// Stored so DownloadFileArtcileAsync can send this article's content id and
					// call gotoReaderPage with it after the download.
					defContentArticle = am;
					gotoReaderPage(am);
				}
			}
		});
			
		// The cached list is shown at once, then a refresh task is started; cancelling any earlier
		// task keeps two refreshes from writing the cache together.
		loadContentArticle();
		if (processContentArticle!=null){
			processContentArticle.cancel(true);
		}
		processContentArticle = new ProcessContentArticle();
		processContentArticle.execute();
		
		loadContentRecommended();
		if (processContentRecommended!=null){
			processContentRecommended.cancel(true);
		}
		processContentRecommended = new ProcessContentRecommended();
		processContentRecommended.execute();
	}
	
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
	DownloadFileAsync downloadFileAsync;
	DownloadFileArtcileAsync downloadFileArtcileAsync;
	UserModel member = new UserModel();
	int RETRY_COUNTER = 0;
	
	ContentModel defContentModel = new ContentModel();
	ContentArticleModel defContentArticle = new ContentArticleModel();
	
	/**
	 * Decides between opening the content and downloading its data file, by reading the file's
	 * text from private storage. The method is called again after each download, so it is one step
	 * of a loop that RETRY_COUNTER limits.
	 */
	void doCheckFileDataToShow(ContentModel cm){
		defContentModel = cm;
		try{
			String dataFile = cm.getDataFile().trim();
			// Keeps only the last path segment, e.g. "docs/pdf/a.pdf" gives "a.pdf"; a value with
			// no slash gives lastIndexOf -1, so the whole string is used.
			String fileName = dataFile.substring(dataFile.lastIndexOf('/')+1);
			Utils.log("checking file private: "+fileName);
			
			// getFilesDir is the folder openFileOutput writes to, so path names the same file the
			// download task stores.
			File f = new File(this.getFilesDir() + "/");
			f.mkdirs();
			String path = f.getAbsolutePath()+"/"+fileName;
			Utils.log("checking file fullpath: "+path);
			
			String contentFile = FileUtils.readFilePrivate(this, fileName);
			
			// With the counter starting at 0, the first empty read sets it to 1 and downloads, the
			// second sets it to 2 and downloads again, and a third empty read lands here and gives
			// up.
			if (RETRY_COUNTER>1 && (contentFile==null || contentFile.trim().length()<1)){
				RETRY_COUNTER = 0;
				if (downloadFileAsync!=null){
					downloadFileAsync.cancel(true);
				}
				Utils.toast(this, "Check your internet connection..\r\nDownloading data failed... " );
			}else{
				if (contentFile==null){
					contentFile = "";
				}
				
				if (contentFile.trim().length()<1){
					RETRY_COUNTER += 1;
					String url = "http://mediaapp.example/"+dataFile;
					Utils.log("downloading... url: "+url);
					if (downloadFileAsync!=null){
						downloadFileAsync.cancel(true);
					}
					downloadFileAsync = new DownloadFileAsync();
					downloadFileAsync.execute( url );
					
				}else{
					// A non-empty file resets the counter, so a later item starts with a full set
					// of retries.
					RETRY_COUNTER = 0;
					Utils.log("get full path filename: "+path);
					showFileReaderPDF(path, defContentModel);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens ReaderPage for an article once its data file exists, downloading it otherwise. Unlike
	 * doCheckFileDataToShow, the decision to open rests on File.exists, while the read content
	 * only decides whether a download starts.
	 */
	void gotoReaderPage(ContentArticleModel am){
		try{
		      String dataFile = am.getDataFile().trim();
			String fileName = dataFile.substring(dataFile.lastIndexOf('/')+1);
			Utils.log("checking file private: "+fileName);
			
			File f = new File(this.getFilesDir() + "/");
			f.mkdirs();
			String path = f.getAbsolutePath()+"/"+fileName;
			Utils.log("checking file fullpath: "+path);
			
			String contentFile = FileUtils.readFilePrivate(this, fileName);
			
			File ff = new File(path);
			Utils.log("file exist: "+ff.exists());
			
			// ReaderPage gets the full path, title, content id and start page; the page is sent as
			// a String.
			if (ff.exists()){
				RETRY_COUNTER = 0;
				Intent intent = new Intent(HomePage.this, ReaderPage.class);
				intent.putExtra("FILE_EXTRAS_PDF" , path);
				intent.putExtra("TITLE_CONTENT" , am.getNmContent() );
				intent.putExtra("ID_CONTENT" , am.getIdContent() );
				intent.putExtra("PAGE_CONTENT" , ""+am.getStartPage() );
				startActivity( intent);
				
			}else if (RETRY_COUNTER>1){
				RETRY_COUNTER = 0;
				if (downloadFileArtcileAsync!=null){
					downloadFileArtcileAsync.cancel(true);
				}
				Utils.toast(this, "Check your internet connection..\r\nDownloading data failed... " );
			}else{
				if (contentFile==null){
					contentFile = "";
				}
				
				if (contentFile.trim().length()<1){
					RETRY_COUNTER += 1;
					String url = "http://mediaapp.example/"+dataFile;
					Utils.log("downloading... url: "+url);
					if (downloadFileArtcileAsync!=null){
						downloadFileArtcileAsync.cancel(true);
					}
					downloadFileArtcileAsync = new DownloadFileArtcileAsync();
					downloadFileArtcileAsync.execute( url );
				}
			}
		}catch(Exception e){
		}
	}
	
	void showFileReaderPDF(String path, ContentModel content){
		try{
			Intent i = new Intent(HomePage.this, ContentArticlePage.class);
			i.putExtra("nm_content", content.getName());
			i.putExtra("id_content", content.getIdContent());
			i.putExtra("path", path);
			i.putExtra("page", "1");
			startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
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
	 * Runs on a background thread: it reports the download of defContentModel to the server,
	 * streams the URL into a private file while publishing percent progress, and then runs the
	 * file check again.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {
		  
		  @Override
		  protected void onPreExecute() {
			   super.onPreExecute();
			   runOnUiThread(new Runnable() {
					public void run() {
						showDialog(DIALOG_DOWNLOAD_PROGRESS);
						// showDialog has already set mProgressDialog by this point, so the reset
						// to 0 acts on the dialog being shown.
						mProgressDialog.setProgress(0);
					}
			   });
		  }
	
		  @SuppressWarnings("resource")
		@Override
		  protected String doInBackground(String... aurl) {
			  
			   	SystemClock.sleep(400);
			   	
			   	try{
					String uri = "http://mediaapp.example/api/trans_api.php?action=free_content_download";
					// im is the member id and idc the content id of defContentModel, appended to
					// the query in the first URI.
					String data = "&im=" + member.getIdMember()+ "&idc=" + defContentModel.getIdContent();
					Utils.log("uri: " + uri);
					Utils.log("data: " + data);
					PushServer.getResponsePush(uri, data);
				    
			   	}catch (Exception e) {
				}
			   
			   	SystemClock.sleep(400);
			   	
				String filename = "";
				try{
					String uri = aurl[0].trim();
					Utils.log("[ANDRO_ASYNC] trying to download from uti: " + uri);
					
					// Uses the same last-segment rule as doCheckFileDataToShow, so the written
					// file is the one that method reads back.
					filename = uri.substring( uri.lastIndexOf('/') + 1);
					Utils.log("get filename to write: " + filename);
					
					// URL of the file on the server
					URL url = new URL(uri);
					
					// Opening a connection to the server from the device
					URLConnection conn = url.openConnection();
					conn.setUseCaches(false);
					
					// Getting the file size of the file
					int fileSize = conn.getContentLength();
					
					// Creating a input stream to read the binaries
					InputStream is = conn.getInputStream();
					BufferedInputStream inStream = new BufferedInputStream(is);
					byte[] data = new byte[4096];
					int bytesRead = 0;
					int totalRead = 0;
					
					// Creating a output stream to write the binaries
					FileOutputStream outStream = openFileOutput(filename, MODE_PRIVATE );
					 
					// Update the dialog progress and keep looping till the end of the stream
					while ((bytesRead = inStream.read(data, 0, data.length)) >= 0) {
					   // Writing the bytes to the file
					   outStream.write(data, 0, bytesRead);
					   
					   totalRead += bytesRead;
					   
					   // Percent of the reported length, e.g. 8192 bytes read of 32768 gives 25.
					   int progress = totalRead * 100/fileSize;
					   
					   // Updating the progress bar
					   publishProgress(""+progress);
					}
	
					outStream.close();
					inStream.close();
				   
				}catch (Exception e) {
					e.printStackTrace();
					// Removes any partly written file, so the next check finds nothing and counts
					// another attempt.
					deleteFile(filename);
				}
				return null;
		  }
	
		  protected void onProgressUpdate(String... progress) {
			   final String prog = progress[0];
			   runOnUiThread(new Runnable() {
					public void run() {
						// Progress arrives as a String and is parsed back to an int for the
						// dialog.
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
		   
		   // Runs whether the download succeeded or not; the re-check decides whether to open the
		   // file, retry or give up.
		   showFileAfterDownloaded();
		  }
	 }
	
	void showFileAfterDownloaded(){
		Utils.log("showFileAfterDownloaded done: ");
		// Created on the thread that calls this method, which is the UI thread when reached from
		// onPostExecute, so the delayed check runs there 800 ms later.
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  doCheckFileDataToShow(defContentModel);
          }
        }, 800);
		
	}
	
	/**
	 * Same download steps as DownloadFileAsync, but it reports defContentArticle's content id,
	 * does not reset progress before starting, and calls gotoReaderPage directly when it finishes.
	 */
	public class DownloadFileArtcileAsync extends AsyncTask<String, String, String> {
		  
		  @Override
		  protected void onPreExecute() {
			   super.onPreExecute();
			   runOnUiThread(new Runnable() {
					public void run() {
						showDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
			   });
		  }
	
		  @SuppressWarnings("resource")
		  protected String doInBackground(String... aurl) {
			  
			   	SystemClock.sleep(400);
			   	
			   	try{
					String uri = "http://mediaapp.example/api/trans_api.php?action=free_content_download";
					String data = "&im=" + member.getIdMember()+ "&idc=" + defContentArticle.getIdContent();
					Utils.log("uri: " + uri);
					Utils.log("data: " + data);
					PushServer.getResponsePush(uri, data);
				    
			   	}catch (Exception e) {
				}
			   
			   	SystemClock.sleep(400);
			   	
				String filename = "";
				try{
					String uri = aurl[0].trim();
					Utils.log("[ANDRO_ASYNC] trying to download from uti: " + uri);
					
					filename = uri.substring( uri.lastIndexOf('/') + 1);
					Utils.log("get filename to write: " + filename);
					
					// URL of the file on the server
					URL url = new URL(uri);
					
					// Opening a connection to the server from the device
					URLConnection conn = url.openConnection();
					conn.setUseCaches(false);
					
					// Getting the file size of the file
					int fileSize = conn.getContentLength();
					
					// Creating a input stream to read the binaries
					InputStream is = conn.getInputStream();
					BufferedInputStream inStream = new BufferedInputStream(is);
					byte[] data = new byte[4096];
					int bytesRead = 0;
					int totalRead = 0;
					
					// Creating a output stream to write the binaries
					FileOutputStream outStream = openFileOutput(filename, MODE_PRIVATE );
					 
					// Update the dialog progress and keep looping till the end of the stream
					while ((bytesRead = inStream.read(data, 0, data.length)) >= 0) {
					   // Writing the bytes to the file
					   outStream.write(data, 0, bytesRead);
					   
					   totalRead += bytesRead;
					   
					   int progress = totalRead * 100/fileSize;
					   
					   // Updating the progress bar
					   publishProgress(""+progress);
					}
	
					outStream.close();
					inStream.close();
				   
				}catch (Exception e) {
					e.printStackTrace();
					deleteFile(filename);
				}
				return null;
		  }
	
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
		   
		   gotoReaderPage(defContentArticle);
		  }
	 }

	/**
	 * Type 1 items go through the file check and download flow. Other items with an id open
	 * ContentDetailPage, with a month_year label made from the first space-separated token of
	 * dateUpdated: its second '-' part is parsed as the month index into Constant.MONTHS and its
	 * first part is used as the year.
	 */
	void goClickContentDetail(ContentModel cm){
		
		if (cm.getIdContent()!=null && cm.getTipe()==1){
			Utils.toast(this, "Please wait...");
			defContentModel = cm;
			doCheckFileDataToShow(defContentModel);
		}else if (cm.getIdContent()!=null){
			Utils.log("id content : " + cm.getIdContent());
			Utils.log("tipe content : " + cm.getTipe());
			String[] split = cm.getDateUpdated().split(" ");
			String[] split1 = split[0].split("-");
			String monthYear = Constant.MONTHS[Integer.parseInt(split1[1])] + " " + split1[0];
			Intent i = new Intent(HomePage.this, ContentDetailPage.class);
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("vendor", cm.getNmVendor());
			i.putExtra("month_year", monthYear);
			startActivity(i);
		}
		
	}
	
	ProcessContentArticle processContentArticle;
	/**
	 * Waits 1600 ms, asks the server for free articles and, only when code is "200", saves the
	 * result array to the cache. Any failure leaves the cached value as it was, and onPostExecute
	 * reloads from the cache in every case.
	 */
	public class ProcessContentArticle extends AsyncTask<Void, Void, Void> {
	    
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	SystemClock.sleep(1600);
	    	try{
				String uri = "http://mediaapp.example/api/content_article_api.php?action=get_free_article";
				String data = "&im="+	member.getIdMember();
				Utils.log("uri: "+uri);
				Utils.log("data: "+data);
				String response = PushServer.getResponsePush(uri, data);
				JSONObject json = new JSONObject( response );
				if ("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseContentArticlePref(HomePage.this, jArr.toString());
				}
			}catch (Exception e) {
			}
	    	return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        loadContentArticle();
	    }
	 
	    
	}
	/**
	 * Rebuilds the article list from cached JSON. The adapter is updated only when the list is
	 * non-empty, so an empty or unreadable cache leaves the grid showing what it had.
	 */
	void loadContentArticle(){
		String resp = SharedPref.getResponseContentArticlePref(HomePage.this);
		try{
			JSONArray jArr = new JSONArray( resp );
			contentsArticle = new ArrayList<ContentArticleModel>();
			for (int j=0; j<jArr.length(); j++){
				JSONObject jData = jArr.getJSONObject( j );
				ContentArticleModel c = ContentArticleModel.setContentFromModelJSON(jData.toString());
				contentsArticle.add(c);
			}
		}catch (Exception e) {
		}
		if (contentsArticle.size()>0){
			try{
				articleAdapter.setItemData(contentsArticle);
			}catch(Exception e){e.printStackTrace();}
		}
	}
	ProcessContentRecommended processContentRecommended;
	/**
	 * Same flow as ProcessContentArticle for recommended items, also sending the member's category
	 * as c.
	 */
	public class ProcessContentRecommended extends AsyncTask<Void, Void, Void> {
	    
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	SystemClock.sleep(1600);
	    	try{
				String uri = "http://mediaapp.example/api/content_api.php?action=recommended_all";
				String data = "&im="+	member.getIdMember()+"&c="+member.getIdCategory();
				Utils.log("uri: "+uri);
				Utils.log("data: "+data);
				String response = PushServer.getResponsePush(uri, data);
				JSONObject json = new JSONObject( response );
				if ("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseContentRecommendedPref(HomePage.this, jArr.toString());
				}
			}catch (Exception e) {
			}
	    	return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        loadContentRecommended();
	    }
	}
	
	
	
	/**
	 * Holds the list it is given by reference; setItemData swaps that reference and notifies the
	 * gallery to redraw.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Activity context;
	    private ArrayList<ContentModel> datas = new ArrayList<ContentModel>();
	    private ImageLoader imgLoader;
	     
	    public ImageAdapter(Activity c, ArrayList<ContentModel> datas){
	        context = c;
	        this.datas = datas;
	        imgLoader = new ImageLoader(c);
	    }
	 
	    public void setItemData(ArrayList<ContentModel> datas){
	    	this.datas = datas;
	    	notifyDataSetChanged();
	    }
	    
	    public int getCount() {
	        return datas.size();
	    }
	 
	    public Object getItem(int position) {
	        return datas.get(position);
	    }
	 
	    /**
	     * Ids are positions, so they change whenever the list is replaced.
	     */
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Reuses convertView when there is one. Each bind first sets the loading placeholder, so a
	     * recycled view never keeps the previous item's image; items with an empty image1 keep
	     * only the placeholder.
	     */
	    public View getView(int position, View convertView, ViewGroup parent){
	    	View view = convertView;
	        if (view == null) {
	        	view = context.getLayoutInflater().inflate(R.layout.item_gallery_home, parent, false);
	        }
	        
	        ContentModel c = datas.get(position);
			String uri = "";
			if (c.getImage1()!=null && c.getImage1().length()>0){
				uri = "http://mediaapp.example/" + c.getImage1();
			}
			Utils.log("uri image: " + uri);
			
			SquareImageView imageView = (SquareImageView) view.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.loading_square);
			
			if (uri.length()>0){
				imgLoader.DisplayImage(uri, R.drawable.loading_square, imageView);
			}
	        
	        return view;
	    }
	}
	
	
	/**
	 * Copies at most five entries: max counts added items and ends the loop at 5. An empty array
	 * still reaches the adapter, but if parsing throws, the adapter keeps its previous list.
	 */
	void loadContentRecommended(){
		String resp = SharedPref.getResponseContentRecommendedPref(HomePage.this);
		try{
			JSONArray jArr = new JSONArray( resp );
			contentsRecommended = new ArrayList<ContentModel>();
			int max = 0;
			for (int j=0; j<jArr.length() && max!=5; j++, max++){
				JSONObject jData = jArr.getJSONObject( j );
				ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
				contentsRecommended.add(c);
			}
			adapterRecommended.setItemData(contentsRecommended);
			gallery.setSelection(2);
			
		}catch (Exception e) {
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the bottom_up and bottom_down animations to the transition away from this screen
		// whenever it pauses.
		overridePendingTransition(com.elbevex.higo.R.anim.bottom_up,
				com.elbevex.higo.R.anim.bottom_down);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled tasks skip onPostExecute, so no cache reload reaches the views after
		// destruction.
		if (processContentRecommended!=null){
			processContentRecommended.cancel(true);
		}
		if (processContentArticle!=null){
			processContentArticle.cancel(true);
		}
	}
}
