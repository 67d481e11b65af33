/*
 * Shows the vendors of the category named by the intent extra "idCateg" in a grid, loaded in the
 * background from the vendor API for the selected tab type ("top", "latest" or "free"). Tapping a
 * vendor opens a content popup: vendors whose first getTimeVendor value is 30 or more are queried
 * by their last listed year, and the rest by a month/year period taken from a list cached in
 * shared preferences, which is fetched first when it belongs to another vendor. Picking content
 * either downloads its data file into private storage and opens the article page, or opens the
 * detail page. The background tasks write shared fields (vendors, contensDialog, the month/year
 * arrays) in doInBackground, and the UI reads them in onPostExecute.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.GridContentAdapter;
import com.elbevex.higo.adapter.GridDashboardAdapter;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.model.VendorModel;
import com.elbevex.higo.util.Constant;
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

public class BrowseCategoryPage extends Activity {
	
	/**
	 * Replaced in onCreate by the stored member; its id goes out as the "im" parameter on every
	 * request.
	 */
	UserModel member = new UserModel();
	GridDashboardAdapter gridAdapter;
	ImageButton btnTop,btnLatest,btnFree;
	ImageView btnBack,btnSearch;
	Bundle extras;
	/**
	 * Stays null when the extra is missing, and onCreate then finishes the activity.
	 */
	String idCateg = null;
	ProcessGetTopCategory processGetTopCategory;
	AlertDialog alertDialog;
	GridView gridView;
	ArrayList<VendorModel> vendors = new ArrayList<VendorModel>();
	/**
	 * Sent as "t" when vendors are loaded; each tab button sets it before reloading.
	 */
	String defaultType = "top";
	PopupWindow popupWindow,popupWindowMonthYear;
	/**
	 * Vendor last tapped in the grid; every vendor-content task and the month/year popup read it,
	 * not their own argument.
	 */
	VendorModel defVendorModel = new VendorModel();
	/**
	 * Period used by ProcessContentByMonthYear; monthNumber holds a month name, converted to a
	 * number only when the request is built, and null means year only.
	 */
	String yearNumber = "0";
	String monthNumber = "0";
	ProcessContentByYear processContentByYear;
	ProcessVendorMonthYear processVendorMonthYear;
	ProcessContentByMonthYear processContentByMonthYear;
	/**
	 * Raised each time the content popup opens and reset to 0 when it is closed.
	 */
	int counterBack = 0;
	/**
	 * Items behind the popup grid; its item listener indexes this list by position, so it must
	 * match what the popup shows.
	 */
	ArrayList<ContentModel> contensDialog = new ArrayList<ContentModel>();
	DownloadFileAsync downloadFileAsync;
	/**
	 * Download attempts for the current file; doCheckFileDataToShow resets it on success or after
	 * giving up.
	 */
	int RETRY_COUNTER = 0;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
	private ProgressDialog mProgressDialog;
	/**
	 * Content being downloaded or opened; DownloadFileAsync reads its id, and the delayed re-check
	 * reads it again.
	 */
	ContentModel defContentModel = new ContentModel();
	
	/**
	 * months and years are parallel arrays indexed by the same popup position. These initial
	 * values stand until processMonthYearVendor or showDialogMonthYear replaces them.
	 */
	String[] months = new String[]{"January","February"};
	String[] years = new String[]{"2014","2015"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_category);
		
		Utils.setPolicyThread();
		member = UserModel.UserModelFromJson(this);
		extras = getIntent().getExtras();
		// getExtras() can return null; the resulting exception is swallowed so idCateg stays null
		// and the check below ends the activity.
		try{
			idCateg = extras.getString("idCateg");
		}catch(Exception e){}
		if(idCateg==null){
			Utils.toast(BrowseCategoryPage.this, "Category invalid...");
			BrowseCategoryPage.this.finish();
			return;
		}
				
		btnTop = (ImageButton) findViewById(R.id.btnTop);
		btnLatest = (ImageButton) findViewById(R.id.btnLatest);
		btnFree = (ImageButton) findViewById(R.id.btnFree);
		// Each tab highlights its own drawable, resets the other two, stores its type, then
		// reloads the grid.
		btnTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTop.setBackgroundResource(R.drawable.hovertop1);
				btnLatest.setBackgroundResource(R.drawable.latest1);
				btnFree.setBackgroundResource(R.drawable.free1);
				defaultType = "top";
				onClickTop();
			}
		});
		btnLatest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTop.setBackgroundResource(R.drawable.top1);
				btnLatest.setBackgroundResource(R.drawable.hoverlatest1);
				btnFree.setBackgroundResource(R.drawable.free1);
				defaultType = "latest";
				onClickLastest();
			}
		});
		btnFree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTop.setBackgroundResource(R.drawable.top1);
				btnLatest.setBackgroundResource(R.drawable.latest1);
				btnFree.setBackgroundResource(R.drawable.hoverfree1);
				defaultType = "free";
				onClickFree();
			}
		});
		// Matches the initial defaultType of "top".
		btnTop.setBackgroundResource(R.drawable.hovertop1);
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowseCategoryPage.this.finish();
			}
		});
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BrowseCategoryPage.this,SearchPage.class));
			}
		});
		gridView = (GridView) findViewById(R.id.gridView);
		if(Utils.isTabletDevice(this)){
			gridView.setNumColumns(4);
		}else{
			gridView.setNumColumns(3);
		}
		// The adapter starts on an empty list; ProcessGetTopCategory hands it the loaded vendors
		// through setItemData.
		vendors = new ArrayList<VendorModel>();
		gridAdapter = new GridDashboardAdapter(BrowseCategoryPage.this, vendors, true);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				clickItemGrid(position);
			}
		});
		// First load uses the same dialog and delayed start as the tabs.
		showDialogProcess();
	}
	
	/**
	 * The three tab handlers are identical; only the defaultType set by the caller changes the
	 * request.
	 */
	void onClickTop(){
		showDialogProcess();
	}
	
	void onClickLastest(){
		showDialogProcess();
	}
	
	void onClickFree(){
		showDialogProcess();
	}
	
	/**
	 * The first time value picks the path: 30 or more (e.g. 30) loads the last year's content
	 * directly, anything lower (e.g. 7) goes through the month/year list.
	 */
	void clickItemGrid(int position){
		VendorModel v = gridAdapter.getItem(position);
		defVendorModel = v;
		// Cleared up front so a failed year request shows an empty popup rather than the previous
		// vendor's items.
		contensDialog = new ArrayList<ContentModel>();
		Utils.log("get vendor duration: " + defVendorModel.getTimeVendor()[0] + " days");
		if(defVendorModel.getTimeVendor()[0] >= 30){
			if(processContentByYear!=null){processContentByYear.cancel(true);}
			processContentByYear = new ProcessContentByYear();
			processContentByYear.execute();
		}else{
			goProcessMonthYear();
		}
	}
	
	/**
	 * Uses the cached month/year list only when it is non-empty and its first element's id_vendor
	 * equals the tapped vendor's code; otherwise ProcessVendorMonthYear fetches it and calls back
	 * here.
	 */
	public void goProcessMonthYear(){
		String respMonthYear = SharedPref.getResponseMonthYearPref(BrowseCategoryPage.this);
		boolean checkVendor = false;
		try{
			JSONArray jArr = new JSONArray(SharedPref.getResponseMonthYearPref(BrowseCategoryPage.this));
			if(jArr.length() > 0){
				if(jArr.getJSONObject(0).getString("id_vendor").equals(defVendorModel.getKode()))checkVendor = true;
			}
		}catch(Exception e){e.printStackTrace();}
		
		if(respMonthYear.trim().length() > 0 && checkVendor){
			// Must run before the next line, because it rebuilds months from the cache.
			processMonthYearVendor();
			monthNumber = months[months.length - 1];
			// The current year is the fallback; the last comma-separated entry of the vendor's
			// year string overrides it, e.g. "2013,2014" gives "2014".
			yearNumber = Utils.getYearOnly();
			try{
				String[] year = defVendorModel.getYear().split(",");
				yearNumber = year[year.length - 1];
			}catch(Exception e){}
			
			if(processContentByMonthYear!=null)processContentByMonthYear.cancel(true);
			processContentByMonthYear = new ProcessContentByMonthYear();
			processContentByMonthYear.execute();
		}else{
			if(processVendorMonthYear!=null){processVendorMonthYear.cancel(true);}
			processVendorMonthYear = new ProcessVendorMonthYear();
			processVendorMonthYear.execute();
		}
	}
	
	/**
	 * Rebuilds months and years from the cached array, one entry per element: "bulan" indexes
	 * Constant.MONTHS and "tahun" is kept as text, so position k in both arrays describes the same
	 * period. An empty array leaves months as it was but makes years empty.
	 */
	void processMonthYearVendor(){
		try{
			JSONArray jArr = new JSONArray(SharedPref.getResponseMonthYearPref(BrowseCategoryPage.this));
			if(jArr.length() > 0){
				months = new String[jArr.length()];
			}
			ArrayList<String> tYears = new ArrayList<String>();
			for(int k=0; k< jArr.length(); k++){
				JSONObject json = jArr.getJSONObject(k);
				months[k] = Constant.MONTHS[json.getInt("bulan")];
				tYears.add(json.getString("tahun"));
			}
			years = tYears.toArray(new String[tYears.size()]);
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Opens the content popup anchored at btnLatest with the current contensDialog. The close
	 * listener dismisses both popups, the month/year listener toggles the period picker, and an
	 * item tap hands the item to goClickContentDetail.
	 */
	public void showDialogVendorContent(final VendorModel vm){
		counterBack++;
		popupWindow = Utils.showPopupVendorContent(BrowseCategoryPage.this, vm, popupWindow, btnLatest, contensDialog, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.log("close clicked...");
				if(popupWindowMonthYear != null){
					popupWindowMonthYear.dismiss();
					popupWindowMonthYear = null;
				}
				if(popupWindow != null)popupWindow.dismiss();
				counterBack = 0;
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.log("monthYear clicked...");
				if(popupWindowMonthYear!=null && popupWindowMonthYear.isShowing())popupWindowMonthYear.dismiss();
				else if(popupWindowMonthYear==null){
					showDialogMonthYear(vm,btnLatest);
				}else if(popupWindowMonthYear!=null && !popupWindowMonthYear.isShowing()){
					showDialogMonthYear(vm,btnLatest);
				}
			}
		}, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.log("item grid click...position: " + position);
				if(position > -1){
					ContentModel cm = contensDialog.get(position);
					goClickContentDetail(cm,vm);
				}
			}
		});
		
		TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
		// The label is only set for time values 7 to 29; for example 6 or 30 returns first.
		// Otherwise it shows the last month and year, e.g. "March 2015".
		if(defVendorModel.getTimeVendor()[0] <= 6 || defVendorModel.getTimeVendor()[0] >= 30)return;
		txtMonthYear.setText(months[months.length - 1] + " " + years[years.length - 1]);
	}
	
	/**
	 * The local file name is the part after the last '/', e.g. "files/abc.pdf" gives "abc.pdf". An
	 * empty or missing file triggers a download, whose completion calls this method again. Trace:
	 * counter 0 downloads and becomes 1; still empty at 1 downloads again and becomes 2; still
	 * empty at 2 gives up and resets to 0, so at most two attempts are made.
	 */
	void doCheckFileDataToShow(ContentModel cm){
		defContentModel = cm;
		try{
			String dataFile = cm.getDataFile().trim();
			String fileName = dataFile.substring(dataFile.lastIndexOf('/') + 1);
			Utils.log("checking file private: " + fileName);
			// getFilesDir is the same directory openFileOutput writes to, so this path points at
			// the downloaded file.
			File f = new File(getFilesDir() + "/");
			f.mkdirs();
			String path = f.getAbsolutePath() + "/" + fileName;
			Utils.log("checking file fullpath: " + path);
			String contentFile = FileUtils.readFilePrivate(BrowseCategoryPage.this, fileName);
			if(RETRY_COUNTER > 1 && (contentFile == null || contentFile.trim().length() < 1)){
				RETRY_COUNTER = 0;
				if(downloadFileAsync!=null){downloadFileAsync.cancel(true);}
				Utils.toast(BrowseCategoryPage.this, "Check your internet connection..\r\nDownloading data failed... ");
			}else{
				if(contentFile==null)contentFile = "";
				if(contentFile.trim().length() < 1){
					RETRY_COUNTER++;
					String url = "http://app-host.example/" + dataFile;
					Utils.log("downloading... url: " + url);
					if(downloadFileAsync!=null){downloadFileAsync.cancel(true);}
					downloadFileAsync = new DownloadFileAsync();
					downloadFileAsync.execute(url);
				}else{
					RETRY_COUNTER = 0;
					Utils.log("get full path filename: " + path);
					showFileReaderPDF(path,defContentModel);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the article page at page "1" with the file's absolute path, name and id.
	 */
	void showFileReaderPDF(String path,ContentModel cm){
		try{
			Intent i = new Intent(BrowseCategoryPage.this, ContentArticlePage.class);
			i.putExtra("nm_content", cm.getName());
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("path", path);
			i.putExtra("page", "1");
			startActivity(i);
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Managed dialog created on the first showDialog call and reused after that, so
	 * mProgressDialog keeps the same instance and the download resets its progress to 0 each time.
	 * It is a horizontal bar with a range of 0 to 100 that cannot be cancelled.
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
	 * Reports the download to the server first and ignores the reply, then streams the URL into a
	 * private file named after its last path segment. Completion always re-runs the file check
	 * rather than opening the file directly.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BrowseCategoryPage.this.runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(DIALOG_DOWNLOAD_PROGRESS);
                    mProgressDialog.setProgress(0);
                }
            });
		}

		@Override
		protected String doInBackground(String... urls) {
			SystemClock.sleep(400);
			try{
				String url = "http://app-host.example/api/trans_api.php?action=free_content_download";
				String data = "" 
						+ "&im=" + member.getIdMember()
						+ "&idc=" + defContentModel.getIdContent();
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				PushServer.getResponsePush(url, data);
			}catch(Exception e){
			}
			SystemClock.sleep(400);
			String filename = "";
			try {
				String uri = urls[0].trim();
				Utils.log("[ANDRO_ASYNC] trying to download from uti: " + uri);
				// Same last-segment rule as doCheckFileDataToShow, so the check finds the file
				// under the name it reads.
				filename = uri.substring(uri.lastIndexOf('/') + 1);
				Utils.log("get filename to write: " + filename);
				URL url = new URL(uri);
				URLConnection conn = url.openConnection();
				conn.setUseCaches(false);
				int fileSize = conn.getContentLength();
				BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
				byte[] data = new byte[4096];
				int count;
				int totalRead = 0;
				FileOutputStream outStream = BrowseCategoryPage.this.openFileOutput(filename, MODE_PRIVATE);
				// read returns -1 at end of stream, which ends the loop.
				while ((count = inStream.read(data, 0, data.length)) >= 0) {
					outStream.write(data, 0, count);
					totalRead += count;
					// Percentage of the reported length, e.g. 8192 of 16384 bytes gives 50.
					publishProgress("" + (totalRead * 100 / fileSize));
				}
				outStream.close();
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Removes any partial file so the next check sees it as missing and retries.
				BrowseCategoryPage.this.deleteFile(filename);
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			final String prog = progress[0];
			BrowseCategoryPage.this.runOnUiThread(new Runnable() {
                public void run() {
                	mProgressDialog.setProgress(Integer.parseInt(prog));
                }
            });
		}

		@Override
		protected void onPostExecute(String unused) {
			BrowseCategoryPage.this.runOnUiThread(new Runnable() {
                public void run() {
                    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                }
            });
			showFileAfterDownloaded();
		}
	}
	
	/**
	 * Waits 800 ms before re-checking, which closes the download/retry loop in
	 * doCheckFileDataToShow.
	 */
	void showFileAfterDownloaded(){
		Utils.log("showFileAfterDownloaded done: ");
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				doCheckFileDataToShow(defContentModel);
			} 
		}, 800);
	}
	
	/**
	 * Fetches the tapped vendor's month/year list, sending its whole year string as "y", and
	 * caches the result array for goProcessMonthYear.
	 */
	public class ProcessVendorMonthYear extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(BrowseCategoryPage.this, "", "loading...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				// The cache is cleared first, so a failed request leaves it empty instead of
				// holding another vendor's list.
				SharedPref.saveResponseMonthYearPref(BrowseCategoryPage.this, "");
				String url = "http://app-host.example/api/content_api.php?action=content_by_vendor";
				String data = "" 
						+ "&im=" + member.getIdMember()
						+ "&vb=" + defVendorModel.getKode()
						+ "&y=" + defVendorModel.getYear();
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response = PushServer.getResponsePush(url, data);
				JSONObject json = new JSONObject(response);
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseMonthYearPref(BrowseCategoryPage.this, jArr.toString());
				}
			}catch(Exception e){}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			// Longer than 2 characters means more than an empty "[]" was stored; an empty string
			// or "[]" gives the toast.
			if(SharedPref.getResponseMonthYearPref(BrowseCategoryPage.this).length() > 2){
				goProcessMonthYear();
			}else{
				Utils.toast(BrowseCategoryPage.this, "Data vendor empty...");
			}
		}
	}
	
	/**
	 * Loads content for the last year in the vendor's comma-separated year string; the popup opens
	 * even when the request fails, showing whatever contensDialog holds.
	 */
	public class ProcessContentByYear extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(BrowseCategoryPage.this, "", "loading...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				String[] year = defVendorModel.getYear().split(",");
				String url = "http://app-host.example/api/content_api.php?action=content_vendor_byyear";
				String data = "" 
						+ "&im=" + member.getIdMember()
						+ "&vb=" + defVendorModel.getKode()
						+ "&y=" + year[year.length - 1];
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response = PushServer.getResponsePush(url, data);
				JSONObject json = new JSONObject(response);
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseContentDialogPref(BrowseCategoryPage.this, jArr.toString());
					contensDialog = new ArrayList<ContentModel>();
					for(int j=0; j< jArr.length(); j++){
						JSONObject jData = jArr.getJSONObject(j);
						ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
						contensDialog.add(c);
					}
				}
			}catch(Exception e){}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			showDialogVendorContent(defVendorModel);
		}
	}
	
	/**
	 * Loads content for the selected period into contensDialog, then refreshes the open popup or
	 * opens it.
	 */
	public class ProcessContentByMonthYear extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(BrowseCategoryPage.this, "", "loading...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				String url = "http://app-host.example/api/content_api.php?action=content_vendor_byyear";
				String data = "" 
						+ "&im=" + member.getIdMember()
						+ "&vb=" + defVendorModel.getKode()
						+ "&y=" + yearNumber;
				
				// monthNumber is null after a year is picked for a vendor with 30 or more, because
				// showDialogMonthYear fills months with nulls; the request then carries only the
				// year.
				if(monthNumber!=null){
					url = "http://app-host.example/api/content_api.php?action=content_vendor_byyear";
					data = "" 
							+ "&im=" + member.getIdMember()
							+ "&vb=" + defVendorModel.getKode()
							+ "&m=" + Constant.getNumberFromMonth(monthNumber)
							+ "&y=" + yearNumber;
				}
				
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response = PushServer.getResponsePush(url, data);
				JSONObject json = new JSONObject(response);
				// Cleared before the response code is checked, so any failure leaves an empty list
				// and the toast below.
				contensDialog = new ArrayList<ContentModel>();
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseContentDialogPref(BrowseCategoryPage.this, jArr.toString());
					for(int j=0; j< jArr.length(); j++){
						JSONObject jData = jArr.getJSONObject(j);
						ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
						contensDialog.add(c);
					}
				}
			}catch(Exception e){}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			if(contensDialog.size() < 1){
				Utils.toast(BrowseCategoryPage.this, "Data content empty...");
			}
			// A visible popup has its grid adapter updated in place; a hidden or missing one is
			// opened with the new list.
			if(popupWindow!=null){
				if(popupWindow.isShowing()){
					GridView gridPopup = (GridView) popupWindow.getContentView().findViewById(R.id.gridView);
					GridContentAdapter gridAdapterPopup = (GridContentAdapter) gridPopup.getAdapter();
					gridAdapterPopup.setItemData(contensDialog);	
				}else{
					showDialogVendorContent(defVendorModel);
				}
			}else{
				showDialogVendorContent(defVendorModel);
			}
			
		}
	}
	
	/**
	 * Type 1 content goes through the file download and article page. Other content with an id
	 * opens the detail page labelled with the popup's month/year text, and content without an id
	 * does nothing.
	 */
	void goClickContentDetail(ContentModel cm,VendorModel vm){
		if(cm.getIdContent()!=null && cm.getTipe()==1){
			Utils.toast(BrowseCategoryPage.this, "Please wait...");
			defContentModel = cm;
			doCheckFileDataToShow(defContentModel);
		}else if(cm.getIdContent()!=null){
			Utils.log("id content : " + cm.getIdContent());
			Utils.log("tipe content : " + cm.getTipe());
			TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
			Intent i = new Intent(BrowseCategoryPage.this, ContentDetailPage.class);
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("vendor", vm.getName());
			i.putExtra("month_year", txtMonthYear.getText().toString().trim());
			
			try{
				// For vendors with 30 or more and a dashed update date, the edition number picks
				// the month name placed before the label, e.g. edition "3" and label "2015" give
				// Constant.MONTHS[3] + " 2015".
				if(vm.getTimeVendor()[0] >= 30){
					String[] splitMonth = cm.getDateUpdated().split("-");
					if(splitMonth.length > 1){
						int numMonth = Integer.parseInt(cm.getEdition());
						String month = Constant.MONTHS[numMonth] + " " + txtMonthYear.getText().toString().trim();
						i.putExtra("month_year", month);
					}
				}
			}catch(Exception e){e.printStackTrace();}
			
			startActivity(i);
		}
	}
	
	void showDialogMonthYear(VendorModel v,View view){
		if(defVendorModel.getYear()!=null){
			int[] timeVendor = defVendorModel.getTimeVendor();
			Utils.log("days: " + timeVendor[0] + " weeks: " + timeVendor[1] + " years: " + timeVendor[2]);
			Utils.log("get id vendor: " + defVendorModel.getKode());
			// For vendors with 30 or more the picker lists the vendor's years, with a months array
			// of the same length holding only nulls.
			if(timeVendor[0] >= 30){
				years = defVendorModel.getYear().split(",");
				months = new String[years.length];
			}
		}
		popupWindowMonthYear = Utils.showPopupVendorMonthYear(BrowseCategoryPage.this, v, popupWindowMonthYear, popupWindow, view, months, years, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.log("get item year position: " + position);
				TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
				// The label shows the year alone, and also the month only for time values 7 to 29,
				// matching the rule in showDialogVendorContent.
				txtMonthYear.setText("" + years[position]);
				if(defVendorModel.getTimeVendor()[0] > 6 && defVendorModel.getTimeVendor()[0] < 30){
					txtMonthYear.setText(months[position] + " " + years[position]);
				}
				Utils.log("get month: " + months[position] + " year: " + years[position]);
				popupWindowMonthYear.dismiss();
				
				// The chosen period is stored before the reload, since the task reads these fields
				// rather than taking arguments.
				monthNumber = months[position];
				yearNumber = years[position];
				
				if(processContentByMonthYear!=null)processContentByMonthYear.cancel(true);
				processContentByMonthYear = new ProcessContentByMonthYear();
				processContentByMonthYear.execute();
			}
		});
	}
	
	/**
	 * Fills contensDialog from the stored free-content response; a parse failure leaves the list
	 * as built so far.
	 */
	void loadDummyContent(){
		String resp = SharedPref.getResponseContentFreePref(BrowseCategoryPage.this);
		try{
			JSONArray jArr = new JSONArray(resp);
			contensDialog = new ArrayList<ContentModel>();
			for(int j=0; j< jArr.length(); j++){
				JSONObject jData = jArr.getJSONObject(j);
				ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
				contensDialog.add(c);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Replaces any open progress dialog with a cancellable one and starts the vendor load 900 ms
	 * later; gotoBrowseTopCategory cancels a load still running from an earlier tap.
	 */
	public void showDialogProcess(){
		if(alertDialog!=null)alertDialog.cancel();
		View vg = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(vg);
		alertDialog.setCancelable(true);
		alertDialog.show();
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoBrowseTopCategory();
			} 
		}, 900);
	}
	
	void gotoBrowseTopCategory(){
		if(processGetTopCategory!=null){processGetTopCategory.cancel(true);}
		processGetTopCategory = new ProcessGetTopCategory();
		processGetTopCategory.execute();
	}
	
	/**
	 * Loads vendors for idCateg and the current defaultType.
	 */
	public class ProcessGetTopCategory extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancellable, so it is shown again if the user dismissed it during the
			// delay.
			if(!alertDialog.isShowing())alertDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(2000);
			try{
				String url = "http://app-host.example/api/vendor_api.php?action=get_vendor_bycategory";
				String data = ""
						+ "&im=" + member.getIdMember()
						+ "&c=" + idCateg
						+ "&t=" + defaultType;
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response = PushServer.getResponsePush(url, data);
				JSONObject json = new JSONObject(response);
				// Replaced before the response code is checked, so any failure empties the grid
				// and shows "Data not found...".
				vendors = new ArrayList<VendorModel>();
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					for(int j =0;j<jArr.length();j++){
						VendorModel v = VendorModel.setVendorFromModelJSON(jArr.getString(j));
						vendors.add(v);
					}
				}
			}catch(Exception e){
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(alertDialog.isShowing())alertDialog.cancel();
			if(vendors.size() < 1){
				Utils.toast(BrowseCategoryPage.this, "Data not found...");
			}
			gridAdapter.setItemData(vendors);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default handling already finishes the activity; the explicit finish repeats it.
		super.onBackPressed();
		BrowseCategoryPage.this.finish();
	}
	
	/**
	 * Cancels every running task; a cancelled AsyncTask skips onPostExecute, so none touches
	 * dialogs or popups of the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(processGetTopCategory!=null){
			processGetTopCategory.cancel(true);
		}
		if(processContentByYear!=null){
			processContentByYear.cancel(true);
		}
		if(processVendorMonthYear!=null){
			processVendorMonthYear.cancel(true);
		}
		if(processContentByMonthYear!=null){
			processContentByMonthYear.cancel(true);
		}
		if(downloadFileAsync!=null){
			downloadFileAsync.cancel(true);
		}
	}
	
}
