/*
 * Searches vendors by keyword, shows the matches in a grid, and drills from a chosen vendor into a
 * popup of its content, which opens either a local file or a detail page. A submitted query first
 * repaints the grid from the cached previous result, and then ProcessSearchVendor fetches fresh
 * results. Tapping a vendor picks a path by the first value of its getTimeVendor(). At 30 or more,
 * content for the last year in its year list is fetched. Otherwise a month/year list is checked or
 * fetched, and content for one month and year is loaded. The chosen vendor, content item, month
 * and year sit in shared fields that the background tasks read, so each task is cancelled and
 * recreated before it starts again.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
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
import com.elbevex.higo.util.Widget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPage extends Activity {
	
	SearchView search;
	GridView gridView;
	GridDashboardAdapter gridAdapter;
	/**
	 * Current grid results. goSearchVendor replaces the list from the cache, and
	 * ProcessSearchVendor replaces it on a background thread; each then pushes it into
	 * gridAdapter.
	 */
	ArrayList<VendorModel> vendors=new ArrayList<VendorModel>();
	RelativeLayout tabBar;
	UserModel member=new UserModel();
	/**
	 * Vendor last tapped in the grid. Every content task reads its code and year list, so it must
	 * be set before those tasks run.
	 */
	VendorModel defVendorModel=new VendorModel();
	ImageView btnBack;
	AutoCompleteTextView autoComplete;
    ImageView line;
    PopupWindow popupWindowMonthYear;
    PopupWindow popupWindow;
    /**
     * Counts content-popup openings since the popup was last closed; the close button resets it to
     * 0.
     */
    int counterBack=0;
    /**
     * Content items shown in the vendor popup. The content tasks rebuild it, and a tap in the
     * popup grid indexes it by position.
     */
    ArrayList<ContentModel> contensDialog=new ArrayList<ContentModel>();
    /**
     * Month name and year string used by ProcessContentByMonthYear. monthNumber holds a month
     * name, not a number, and becomes null when a pick is made from a null-filled months array.
     */
    String yearNumber="0",monthNumber="0";
    /**
     * Initial two-entry lists, later replaced by processMonthYearVendor or showDialogMonthYear.
     * Both arrays are read with the same picked index, so they are built to the same length.
     */
    String[] months={"January","February"};
    String[] years={"2014","2015"};
    AlertDialog alertDialog;
    /**
     * Names offered by the autocomplete drop-down; modelVendors holds the vendors parsed from the
     * cached vendor response.
     */
    ArrayList<String> itemVendors=new ArrayList<String>();
    ArrayList<VendorModel> modelVendors=new ArrayList<VendorModel>();
    ProcessSearchVendor processSearchVendor;
    ProcessContentByYear processContentByYear;
    ProcessVendorMonthYear processVendorMonthYear;
    ProcessContentByMonthYear processContentByMonthYear;
    private ProgressDialog mProgressDialog;
    /**
     * Id passed to showDialog and dismissDialog, so that onCreateDialog builds the download
     * progress dialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
    DownloadFileAsync downloadFileAsync;
    /**
     * Counts download attempts for the current file in doCheckFileDataToShow. It is reset to 0
     * when the file is found or when the attempt limit is reached.
     */
    int RETRY_COUNTER=0; 
    ContentModel defContentModel=new ContentModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		Utils.setPolicyThread();
		
		// The member id loaded here is sent with every server request below.
		member=UserModel.UserModelFromJson(this);
		tabBar=(RelativeLayout)findViewById(R.id.tabBar);
		tabBar.setBackgroundResource(R.drawable.headerlogo1);
		line=(ImageView)findViewById(R.id.line);
		btnBack=(ImageView)findViewById(R.id.btnBack);
		search=(SearchView)findViewById(R.id.btnSearch);
		search.setIconifiedByDefault(false);
		search.setIconified(true);
		
		// Platform-internal view ids are looked up by name at runtime to restyle the SearchView's
		// search icon, close icon, magnifier icon and query text. This depends on the platform
		// keeping those ids.
		int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) search.findViewById(searchImgId);
		v.setImageResource(R.drawable.searchicon1);
		int id = search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) search.findViewById(id);
		textView.setTextColor(Color.WHITE);
		textView.setHintTextColor(Color.WHITE);
		
        int closeButtonId = search.getContext().getResources()
        .getIdentifier("android:id/search_close_btn", null, null); 
        v = (ImageView) search.findViewById(closeButtonId);
        v.setImageResource(R.drawable.x_search30);
        
        int magButtonId = search.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null); 
        v = (ImageView) search.findViewById(magButtonId);
        v.setImageResource(R.drawable.searchicon30);
		
		search.setQueryHint("Type keyword");
		
		// After 300 ms the search view is expanded, clicked and focused, so the page opens ready
		// for typing, and the header switches from the logo to plain blue.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				search.setIconified(false);
				search.performClick();
				search.requestFocus();
				tabBar.setBackgroundResource(R.color.blue);
			}
		}, 300);
		
		search.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tabBar.setBackgroundResource(R.color.blue);
				}
			}
		});
		
		// Submitting hides the keyboard and clears focus before showDialogProcess starts the
		// search. Returning false leaves SearchView's default submit handling in place.
		search.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Utils.log("queryqueryquery: "+query);
		        Widget.hideKeyboard(SearchPage.this);
		        search.clearFocus();
				
		        showDialogProcess();
				
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		// Closing the search restores the logo header. Returning false keeps the default close
		// behaviour.
		search.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				tabBar.setBackgroundResource(R.drawable.headerlogo1);
				return false;
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
		  	@Override
		  	public void onClick(View v) {finish();}
		});
		
		// The autocomplete list is attached on the same 300 ms delay as the expand step above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setSearchSuggestion();
			}
		}, 300);
		
		gridView = (GridView) findViewById(R.id.gridView);
		if(Utils.isTabletDevice(SearchPage.this)){//only for tablet
			gridView.setNumColumns(4);
		}else{
			gridView.setNumColumns(3);
		}
		// The adapter starts on an empty list. Grid taps look items up through
		// gridAdapter.getItem, so positions refer to the adapter's data.
		vendors=new ArrayList<VendorModel>();
		gridAdapter=new GridDashboardAdapter(SearchPage.this, vendors, true);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				clickItemGrid(position);
			}
		});
	}
	
	/**
	 * Shows a cancellable progress dialog and, after 900 ms, runs goSearchVendor. Any exception
	 * from it is ignored, which leaves the dialog as it is.
	 */
	public void showDialogProcess(){
		View vg=getLayoutInflater().inflate(R.layout.dialog_progress, null);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(vg);
		alertDialog.setCancelable(true);
		alertDialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					goSearchVendor();
				} catch (Exception e) {}
			} 
		}, 900);
	}
	
	/**
	 * Fills the grid at once from the previous cached search response, then starts a fresh
	 * ProcessSearchVendor. A still-running search is cancelled first, so only the latest query's
	 * onPostExecute updates the grid.
	 */
	void goSearchVendor(){
		vendors=new ArrayList<VendorModel>();
		String getSearchVendorPref=SharedPref.getResponseSearchVendorPref(SearchPage.this);
		try{
			// An empty cache leaves the grid empty. A parse error partway through keeps the
			// vendors parsed up to that point.
			if(getSearchVendorPref.length()>0){
	    		JSONArray jArr=new JSONArray(getSearchVendorPref);   
	    		for(int k=0;k<jArr.length();k++){
		    		VendorModel vd=VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
		    		vendors.add(vd);
	    		}
			}
    	}catch(Exception e){
    		
    	}
		gridAdapter.setItemData(vendors);
		if(processSearchVendor!=null)processSearchVendor.cancel(true);
		processSearchVendor=new ProcessSearchVendor();
		processSearchVendor.execute();
	}
	
	/**
	 * Stores the tapped vendor and clears the popup contents before choosing a path. For example,
	 * a first time value of 30 goes to ProcessContentByYear, while 7 goes to goProcessMonthYear.
	 */
	void clickItemGrid(int position){
		VendorModel v=gridAdapter.getItem(position);
		defVendorModel=v;
		contensDialog=new ArrayList<ContentModel>();
		if(defVendorModel.getTimeVendor()[0]>=30){
			//go process
			if(processContentByYear!=null)processContentByYear.cancel(true);
			processContentByYear=new ProcessContentByYear();
			processContentByYear.execute();						
		}else{
			goProcessMonthYear();
		}
	}
	
	/**
	 * Uses the cached month/year response only when its first entry's id_vendor equals the chosen
	 * vendor's code. Otherwise ProcessVendorMonthYear refetches the response and calls back here
	 * when the result is non-empty.
	 */
	public void goProcessMonthYear(){
		String respMonthYear=SharedPref.getResponseMonthYearPref(SearchPage.this);
		boolean checkVendor=false;
		try{
			// An empty or unparsable cache throws here, which leaves checkVendor false and so
			// forces a refetch.
			JSONArray jArr=new JSONArray(SharedPref.getResponseMonthYearPref(SearchPage.this));   
    		if(jArr.length()>0){
	    		JSONObject job=jArr.getJSONObject(0);
	    		if(job.getString("id_vendor").equals(defVendorModel.getKode())){
	    			checkVendor=true;
	    		}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		// Example: the cache holds entries for vendor A and A is tapped, so the lists are rebuilt
		// and content for a month and year is fetched. If vendor B is tapped instead, the cache is
		// refetched.
		if(respMonthYear.trim().length()>0 && checkVendor){
			//show
			processMonthYearVendor();
			// The month defaults to the last entry of the rebuilt list. The year starts at
			// Utils.getYearOnly() and is replaced by the last entry of the vendor's
			// comma-separated year list, e.g. "2013,2014" gives "2014", unless getYear() throws.
			monthNumber=months[months.length-1];
			yearNumber=Utils.getYearOnly();
			try{
    			String[] year=defVendorModel.getYear().split(",");
    			yearNumber=year[year.length-1];
    		}catch(Exception e){}
			if(processContentByMonthYear!=null)processContentByMonthYear.cancel(true);
			processContentByMonthYear=new ProcessContentByMonthYear();
			processContentByMonthYear.execute();
		}else{
			//go process
			if(processVendorMonthYear!=null)processVendorMonthYear.cancel(true);
			processVendorMonthYear=new ProcessVendorMonthYear();
			processVendorMonthYear.execute();			
		}
	}
	
	/**
	 * Builds the vendor content popup through Utils.showPopupVendorContent, passing the current
	 * popupWindow and contensDialog. It wires three handlers: close, month/year toggle and content
	 * tap.
	 */
	public void showDialogVendorContent(final VendorModel vm){
		counterBack++;
		popupWindow=Utils.showPopupVendorContent(SearchPage.this, vm, popupWindow, 
				line, contensDialog, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.log("close clicked...");
						// Nulling the month/year popup makes the next toggle build a new one.
						if(popupWindowMonthYear!=null){
							popupWindowMonthYear.dismiss();
							popupWindowMonthYear=null;
						}
						if(popupWindow!=null)popupWindow.dismiss();
						counterBack=0;
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.log("monthYear clicked...");
						// The toggle hides the month/year popup if it is showing. Otherwise,
						// whether the popup is null or just hidden, it is rebuilt through
						// showDialogMonthYear.
						if(popupWindowMonthYear!=null && popupWindowMonthYear.isShowing()){
							popupWindowMonthYear.dismiss();
						}else{
							if(popupWindowMonthYear==null){
								showDialogMonthYear(vm, line);
							}else if(popupWindowMonthYear!=null && !popupWindowMonthYear.isShowing()){
								showDialogMonthYear(vm, line);
							}
						}
					}
				}, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Utils.log("item grid click...position: "+position);
						// The tap indexes contensDialog directly, so the popup grid must show that
						// list in the same order.
						if(position>-1){
							ContentModel cm=contensDialog.get(position);
							goClickContentDetail(cm,vm);
						}
					}
				});
		TextView txtMonthYear=(TextView)popupWindow.getContentView().findViewById(R.id.monthYearDialog);
		// For a first time value between 7 and 29, the label shows the last entries of months and
		// years joined by a space. Other vendors keep the label the popup set.
		if(defVendorModel.getTimeVendor()[0]>6 && defVendorModel.getTimeVendor()[0]<30){
			txtMonthYear.setText(months[months.length-1] + " " + years[years.length-1]);
		}
	}
	
	/**
	 * Looks in app private storage for the content file, named by the last path segment of
	 * getDataFile(). If the file has content it is opened; if not, it is downloaded and this
	 * method runs again afterwards. If the file never arrives: call 1 sets the counter to 1 and
	 * downloads, call 2 sets it to 2 and downloads again, and call 3 sees 2>1, resets the counter
	 * and stops with a toast.
	 */
	void doCheckFileDataToShow(ContentModel cm){
		defContentModel=cm;
		try{
			String dataFile=cm.getDataFile().trim();
			// For example, "a/b/c.pdf" gives "c.pdf"; a path with no '/' is used whole.
			String fileName=dataFile.substring(dataFile.lastIndexOf('/')+1);
			Utils.log("checking file private: "+fileName);
	    	// This is the same directory that openFileOutput writes to, so the path handed to the
	    	// viewer points at the downloaded file.
	    	File f = new File(getFilesDir()+ "/");
	        f.mkdirs();
			String path=f.getAbsolutePath()+"/"+fileName;
			Utils.log("checking file fullpath: "+path);
			String contentFile=FileUtils.readFilePrivate(SearchPage.this, fileName);
			if(RETRY_COUNTER>1 && (contentFile==null || contentFile.trim().length()<1)){ //misal lebih 2x mencoba download ya 
				RETRY_COUNTER=0;
				if(downloadFileAsync!=null)downloadFileAsync.cancel(true);
				Utils.toast(SearchPage.this, "Check your internet connection.."+
						"\r\n"+"Downloading data failed... ");
	    	}else{
	    		if(contentFile==null)contentFile="";
		    	if(contentFile.trim().length()<1){
		        	RETRY_COUNTER++;
		    		// The download URL is the content server base followed by the raw dataFile
		    		// path.
		    		String url="http://content-server.example/"+dataFile;
		    		Utils.log("downloading... url: "+url);
		    		if(downloadFileAsync!=null)downloadFileAsync.cancel(true);
		    		downloadFileAsync=new DownloadFileAsync();
		    		downloadFileAsync.execute(url);
		        }else{
		        	//file available and showing up...
		        	RETRY_COUNTER=0;
		        	Utils.log("get full path filename: "+path);
		        	showFileReaderPDF(path, defContentModel);
		        }
	    	}
        }catch(Exception e){
            e.printStackTrace();
        }	
	}
	
	/**
	 * Opens ContentArticlePage with the content name, content id and absolute file path, plus a
	 * page extra of "1". All of them are passed as strings.
	 */
	void showFileReaderPDF(String path,ContentModel cm){
		try{
			Intent i=new Intent(SearchPage.this,ContentArticlePage.class);
			i.putExtra("nm_content",cm.getName());
			i.putExtra("id_content",cm.getIdContent());
			i.putExtra("path",path);
			i.putExtra("page","1");
			startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the download progress dialog when showDialog asks for this id. The instance is kept
	 * in mProgressDialog so DownloadFileAsync can update it. The dialog cannot be cancelled, so
	 * the user waits for the download to end.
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
	 * Downloads one URL into app private storage under its last path segment, reports percentage
	 * progress, and then re-runs the file check.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog reuses the dialog built on the first call, so progress is reset to 0 here
			// for each new download.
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
			SystemClock.sleep(400);
			try{
				// A download record for the member and the current content id is sent before the
				// transfer. Its response and any error are ignored, so the transfer goes ahead
				// either way.
				String url = "http://content-server.example/api/trans_api.php?action=free_content_download";
				String data = "&im=" + member.getIdMember() + "&idc=" + defContentModel.getIdContent(); 
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				PushServer.getResponsePush(url, data);
			}catch(Exception e){}
			
			SystemClock.sleep(400);
			String filename="";
		    try{
				String uri=aurl[0].trim();
				Utils.log("[ANDRO_ASYNC] trying to download from uti: "+uri);
				filename=uri.substring(uri.lastIndexOf('/')+1);
				Utils.log("get filename to write: "+filename);
			    int count;
		            URL url = new URL(uri);
		            URLConnection conection = url.openConnection();
		            conection.setUseCaches(false);
		            int lenghtOfFile = conection.getContentLength();
		            InputStream input = new BufferedInputStream(conection.getInputStream());
		            byte data[] = new byte[4096];
		            int total = 0;
		            FileOutputStream output = openFileOutput(filename,MODE_PRIVATE);
		            // Reads until read() returns -1. Progress is the percentage of the reported
		            // length, e.g. 2048 of 8192 bytes gives 25.
		            while ((count = input.read(data)) >= 0) {
		                total += count;
		                output.write(data, 0, count);
		                publishProgress(""+((total*100)/lenghtOfFile));
		            }
		            output.close();
		            input.close();
		    }catch(Exception e){
		    	e.printStackTrace();
		    	deleteFile(filename);
		    }
		    return null;
		}
		
		/**
		 * Progress arrives as a string and is parsed back to an int for the dialog.
		 */
		protected void onProgressUpdate(String... progress) {
		    final String prog=progress[0];
		    runOnUiThread(new Runnable() {
		    	@Override
		        public void run() { mProgressDialog.setProgress(Integer.parseInt(prog)); 	}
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
	 * After 800 ms, re-checks defContentModel, which still has to be the content item that was
	 * downloaded.
	 */
	void showFileAfterDownloaded(){
		Utils.log("showFileAfterDownloaded done: ");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doCheckFileDataToShow(defContentModel);
			}
		}, 800);
	}
	
	/**
	 * Type 1 content goes through the file check and download path. Any other content with an id
	 * opens ContentDetailPage with the vendor name and the popup's month/year label. Content with
	 * a null id does nothing.
	 */
	void goClickContentDetail(final ContentModel cm,VendorModel vm){
		if(cm.getIdContent()!=null && cm.getTipe()==1){
    		Utils.toast(SearchPage.this,"Please wait...");
    		defContentModel=cm;
    		doCheckFileDataToShow(defContentModel);
		}else if(cm.getIdContent()!=null){
			Utils.log("id content : "+cm.getIdContent());		
	    	Utils.log("tipe content : "+cm.getTipe());
	    	TextView txtMonthYear=(TextView)popupWindow.getContentView().findViewById(R.id.monthYearDialog);
	    	Intent i=new Intent(SearchPage.this,ContentDetailPage.class);
	    	i.putExtra("id_content", cm.getIdContent());
	    	i.putExtra("vendor", vm.getName());
	    	i.putExtra("month_year", txtMonthYear.getText().toString().trim());
	    	try{
	    		// For a first time value of 30 or more, the label is prefixed with Constant.MONTHS
	    		// at the index given by getEdition(), but only if getDateUpdated() contains a '-'.
	    		// A non-numeric edition, an out-of-range index or a null date ends in the catch
	    		// and keeps the plain label.
	    		if(vm.getTimeVendor()[0]>=30){
	    			String[] splitMonth=cm.getDateUpdated().split("-");
	    			if(splitMonth.length>1){
	    				int numMonth=Integer.parseInt(cm.getEdition());
	    				i.putExtra("month_year", Constant.MONTHS[numMonth]+" "+txtMonthYear.getText().toString().trim());
	    			}
	    		}
	    	}catch(Exception e){e.printStackTrace();}
	    	startActivity(i);
		}
    }
	
	/**
	 * Rebuilds months and years from the cached month/year response, entry by entry. Entry k sets
	 * months[k] from Constant.MONTHS at its bulan number and adds its tahun to years. For example,
	 * two entries give two-element arrays that are picked by the same index.
	 */
	void processMonthYearVendor(){
		try{
    		JSONArray jArr=new JSONArray(SharedPref.getResponseMonthYearPref(SearchPage.this));
    		if(jArr.length()>0){
    			// months is resized only for a non-empty response.
    			months=new String[jArr.length()];
    		}
    		ArrayList<String> tYears=new ArrayList<String>();
        	for(int k=0;k<jArr.length();k++){
        		JSONObject json=jArr.getJSONObject(k);
        		months[k]=Constant.MONTHS[json.getInt("bulan")];
        		tYears.add(json.getString("tahun"));
        	}
        	years=tYears.toArray(new String[tYears.size()]); 
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * For a first time value of 30 or more, the year list comes from the vendor's comma-separated
	 * years, and months becomes a null-filled array of the same length. A pick then sets
	 * monthNumber to null, so ProcessContentByMonthYear requests by year only.
	 */
	void showDialogMonthYear(VendorModel v,View view){
		if(defVendorModel.getYear()!=null){
			int[] timeVendor=defVendorModel.getTimeVendor();
			Utils.log("days: "+timeVendor[0]+" weeks: "+timeVendor[1]+" years: "+timeVendor[2]);//30=month
			Utils.log("get id vendor: "+ defVendorModel.getKode());
			if(timeVendor[0]>=30){
				years=defVendorModel.getYear().split(",");
				months=new String[years.length];
			}
		}
		popupWindowMonthYear = Utils.showPopupVendorMonthYear(SearchPage.this, v, popupWindowMonthYear, popupWindow, view,months,years,new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Utils.log("get item year position: "+position);
				TextView txtMonthYear=(TextView)popupWindow.getContentView().findViewById(R.id.monthYearDialog);
				// The label shows the year alone; for a first time value between 7 and 29 it is
				// replaced by the month and the year.
				txtMonthYear.setText(""+years[position]);
				if(defVendorModel.getTimeVendor()[0]>6 && defVendorModel.getTimeVendor()[0]<30){
					txtMonthYear.setText(months[position]+ " " + years[position]);
				}
				Utils.log("get month: "+months[position]+ " year: " +years[position]);
				popupWindowMonthYear.dismiss();
				monthNumber=months[position];
				yearNumber=years[position];
				
				// A pick cancels any content fetch still running, so only the latest selection
				// fills the popup.
				if(processContentByMonthYear!=null)processContentByMonthYear.cancel(true);
				processContentByMonthYear=new ProcessContentByMonthYear();
				processContentByMonthYear.execute();
			}
		});
	}
	
	/**
	 * Builds the autocomplete list from a fixed list of vendor names. The names are replaced by
	 * those in the cached vendor response when that response is longer than one character after
	 * trimming and parses to at least one vendor.
	 */
	void setSearchSuggestion(){
		itemVendors=new ArrayList<String>();
		itemVendors.add("Femina");
		itemVendors.add("Plus");
		itemVendors.add("GoGirls!");
		itemVendors.add("Life");
		itemVendors.add("Parents");
		itemVendors.add("InStyle");
		itemVendors.add("GQ");
		itemVendors.add("Natgeo");
		itemVendors.add("FourFourTwo");
		itemVendors.add("Premiere");
		
		String resp=SharedPref.getResponseVendorPref(SearchPage.this);
		if(resp.trim().length()>1){
			try {
				modelVendors=new ArrayList<VendorModel>();
				JSONArray jArr=new JSONArray(resp);
		    	for(int j=0;j<jArr.length();j++){
		    		VendorModel vm = VendorModel.setVendorFromModelJSON(jArr.getJSONObject(j).toString());
		    		modelVendors.add(vm);
		    	}
		    	if(modelVendors.size()>0){
		    		itemVendors=new ArrayList<String>();
		    		for(VendorModel v : modelVendors){
		    			itemVendors.add(""+v.getName());
		    		}
		    	}
			} catch (Exception e) {}
		}
		
		// Reaches the SearchView's inner text field by walking child indexes 0, 2, 1 and 0 of its
		// internal layout; this cast chain depends on that layout.
		autoComplete = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) search
                .getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
		// Suggestions appear after one typed character.
		autoComplete.setThreshold(1);
		autoComplete.setTextColor(Color.WHITE);
		autoComplete.setHintTextColor(Color.WHITE);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,itemVendors);
		autoComplete.setAdapter(adapter); 
		autoComplete.setDropDownBackgroundResource(R.color.grey_light);
		autoComplete.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView tv=(TextView)view;
				Utils.log("item click autoCompleteautoCompleteautoComplete getText: "+tv.getText().toString().trim());
				// Finds the picked text in itemVendors, falling back to index 0 when there is no
				// match. It submits that name with setQuery(..., true), which calls
				// onQueryTextSubmit and so starts a search.
				int getPosition=0;
				for(int k=0;k<itemVendors.size();k++){
					if(tv.getText().toString().trim().equals(itemVendors.get(k))){
						getPosition=k;
						break;
					}
				}
				search.setQuery(""+itemVendors.get(getPosition), true);
			}
		});
	}
		
	/**
	 * Posts the UTF-8 URL-encoded query with the member id. On code "200" it caches the result
	 * array for goSearchVendor and parses it into vendors.
	 */
	public class ProcessSearchVendor extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog again if the user cancelled it before this task started.
			if(!alertDialog.isShowing())alertDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(800);
			
			try {
				String url = "http://content-server.example/api/content_api.php?action=recommended_in_search";
				String data = "&im=" + member.getIdMember() + "&tx=" + URLEncoder.encode(search.getQuery().toString().trim(), "UTF-8");
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response = PushServer.getResponsePush(url, data);
				JSONObject json = new JSONObject(response);
				// vendors is reset before the code check, so any parsed non-200 reply empties the
				// grid. A network or parse error before this line keeps the cached list set by
				// goSearchVendor.
				vendors = new ArrayList<VendorModel>();
				if ("200".equals(json.getString("code"))) {
					JSONArray jArr = json.getJSONArray("result");
					SharedPref.saveResponseSearchVendorPref(SearchPage.this, jArr.toString());

					for (int k = 0; k < jArr.length(); k++) {
						VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
						vendors.add(v);
					}
				}
			} catch (Exception e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			gridAdapter.setItemData(vendors);
			if(alertDialog.isShowing())alertDialog.cancel();
			
			Widget.hideKeyboard(SearchPage.this);
	        search.clearFocus();
		}
	}
	
	/**
	 * Fetches content for the last year in the vendor's year list and then opens the popup.
	 * contensDialog stays empty, as cleared in clickItemGrid, when the request fails or the code
	 * is not "200".
	 */
	public class ProcessContentByYear extends AsyncTask<Void, Void, Void>{
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog=ProgressDialog.show(SearchPage.this, "", "loading...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				String[] year=defVendorModel.getYear().split(",");
				String url = "http://content-server.example/api/content_api.php?action=content_vendor_byyear";
				String data = "&im=" + member.getIdMember() + "&vb=" + defVendorModel.getKode() + 
						"&y=" + year[year.length-1];
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response=PushServer.getResponsePush(url, data);
				JSONObject json=new JSONObject(response);
				if("200".equals(json.getString("code"))){
					JSONArray jArr=json.getJSONArray("result");
					SharedPref.saveResponseContentDialogPref(SearchPage.this, jArr.toString());
					
					contensDialog=new ArrayList<ContentModel>();
					for(int j=0;j<jArr.length();j++){
						JSONObject jData=jArr.getJSONObject(j);
						ContentModel c=ContentModel.setContentFromModelJSON(jData.toString());
			    		contensDialog.add(c);
					}
				}
			} catch (Exception e){}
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
	 * Clears the cached month/year response first, so a failed request leaves it empty and
	 * onPostExecute shows the empty toast instead of calling goProcessMonthYear.
	 */
	public class ProcessVendorMonthYear extends AsyncTask<Void, Void, Void>{
		ProgressDialog progDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog=ProgressDialog.show(SearchPage.this, "", "loading...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				SharedPref.saveResponseMonthYearPref(SearchPage.this, "");
				String url = "http://content-server.example/api/content_api.php?action=content_by_vendor";
				// Unlike the by-year task, this request sends the vendor's whole year string as y.
				String data = "&im=" + member.getIdMember() + "&vb=" + defVendorModel.getKode() + "&y=" + defVendorModel.getYear();
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response=PushServer.getResponsePush(url, data);
				JSONObject json=new JSONObject(response);
				if("200".equals(json.getString("code"))){
					JSONArray jArr=json.getJSONArray("result");
					SharedPref.saveResponseMonthYearPref(SearchPage.this, jArr.toString());
				}
			}catch(Exception e){}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			// Needs more than 2 characters, so an empty JSON array "[]" also counts as no data.
			if(SharedPref.getResponseMonthYearPref(SearchPage.this).length()>2){
				goProcessMonthYear();
			}else{
				Utils.toast(SearchPage.this, "Data vendor empty...");
			}
		}
	}
	
	/**
	 * Requests content for yearNumber and adds the month number from Constant.getNumberFromMonth
	 * when monthNumber is not null.
	 */
	public class ProcessContentByMonthYear extends AsyncTask<Void, Void, Void>{
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog=ProgressDialog.show(SearchPage.this, "", "loading...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			try{
				String url = "http://content-server.example/api/content_api.php?action=content_vendor_byyear";
				String data = "&im=" + member.getIdMember() + "&vb=" + defVendorModel.getKode() + "&y=" + yearNumber;
				if(monthNumber!=null){
					url = "http://content-server.example/api/content_api.php?action=content_vendor_byyear";
					data = "&im=" + member.getIdMember() + "&vb=" + defVendorModel.getKode() + "&m=" + Constant.getNumberFromMonth(monthNumber) +
							"&y=" + yearNumber;
				}
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				String response=PushServer.getResponsePush(url, data);
				JSONObject json=new JSONObject(response);
				// Reset before the code check, so any reply that parses clears the previous items
				// even when the code is not "200".
				contensDialog=new ArrayList<ContentModel>();
				if("200".equals(json.getString("code"))){
					JSONArray jArr=json.getJSONArray("result");
					SharedPref.saveResponseContentDialogPref(SearchPage.this, jArr.toString());

					for(int j=0;j<jArr.length();j++){
						JSONObject jData=jArr.getJSONObject(j);
						ContentModel c=ContentModel.setContentFromModelJSON(jData.toString());
			    		contensDialog.add(c);
					}
				}
			} catch (Exception e){}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.cancel();
			Utils.log("contensDialog.size(): "+contensDialog.size());
			if(contensDialog.size()<1){Utils.toast(SearchPage.this, "Data content empty...");}
			// If the popup is showing, its grid is refreshed in place through its
			// GridContentAdapter; otherwise the popup is opened with the new items.
			if(popupWindow!=null){
				if(popupWindow.isShowing()){
					GridView gridPopup = (GridView)popupWindow.getContentView().findViewById(R.id.gridView);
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
	
	@Override
	public void onBackPressed() {
		Utils.log("onBackPressed()onBackPressed().. ");
		super.onBackPressed();
			finish();
	}
	
	/**
	 * Cancels every task still held, so their onPostExecute callbacks, which touch dialogs and
	 * views, do not run after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(processSearchVendor!=null)processSearchVendor.cancel(true);
		if(processContentByYear!=null)processContentByYear.cancel(true);
		if(processVendorMonthYear!=null)processVendorMonthYear.cancel(true);
		if(processContentByMonthYear!=null)processContentByMonthYear.cancel(true);
		if(downloadFileAsync!=null)downloadFileAsync.cancel(true);
	}

}
