/*
 * Shows the signed-in member's vendors in a grid, taken from one of three collections chosen by
 * the tab buttons: subscription, single issue or wishlist. Each tab first binds the cached JSON
 * from SharedPref, then an AsyncTask fetches a fresh list, replaces the `vendors` field and
 * rebinds the adapter. Tapping a vendor loads its contents into contensDialog, either by year or
 * through a month-year list, and shows them in a popup. Tapping an item opens the reader when its
 * file is stored locally, or downloads the file first with DownloadFileAsync, which calls the file
 * check again. A slide-out left menu, a repeating timer that starts HigoService, and cancellation
 * of every task in onDestroy complete the lifecycle.
 */
package com.elbevex.higo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.elbevex.higo.adapter.GridContentAdapter;
import com.elbevex.higo.adapter.GridDashboardAdapter;
import com.elbevex.higo.adapter.MonthYearAdapter;
import com.elbevex.higo.extend.CircleImageView;
import com.elbevex.higo.extend.HorzScrollWithListMenu;
import com.elbevex.higo.extend.MyHorizontalScrollView;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.model.VendorModel;
import com.elbevex.higo.page.CategoryFreePage;
import com.elbevex.higo.page.ContentDetailPage;
import com.elbevex.higo.page.ContentFreePage;
import com.elbevex.higo.page.ContentArticlePage;
import com.elbevex.higo.page.HomePage;
import com.elbevex.higo.page.ProfilePage;
import com.elbevex.higo.page.SearchPage;
import com.elbevex.higo.service.HigoService;
import com.elbevex.higo.util.Constant;
import com.elbevex.higo.util.FileUtils;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

	ImageView btnSlide, btnSearch;
	Button home, free, setting, category;
	View menu;
	View app;
	ImageButton btnSubscription, btnSingleIssue, btnWishlis;
	int btnWidth;
	MyHorizontalScrollView scrollView;
	GridView gridView;
	GridDashboardAdapter gridAdapter;
	ListPopupWindow listPopupWindow;
	boolean menuOut = false;
	Handler handler = new Handler();
	ArrayList<VendorModel> vendors = new ArrayList<VendorModel>();
	UserModel member = new UserModel();
	CircleImageView circularImage;
	TextView profileName;
	RelativeLayout layoutProfile;
	/**
	 * Set by the tab buttons. When false, the content tasks keep only items whose data file
	 * already exists on the device; when true (wishlist), they keep every returned item.
	 */
	boolean isWishlist = false;
	PopupWindow popupWindow;
	PopupWindow popupWindowMonthYear;
	ImageLoader imgLoader;
	HorzScrollWithListMenu.ClickListenerForScrolling leftMenuListener;
	VendorModel defVendorModel = new VendorModel();
	/**
	 * Above zero while the vendor content popup is open. Each showDialogVendorContent call
	 * increments it, and onBackPressed reads it to close popups instead of offering to exit. The
	 * popup's close button and the second back press reset it to 0.
	 */
	int counterBack = 0;
	/**
	 * Content items listed in the vendor popup. The content tasks rebuild it in doInBackground,
	 * and the popup's item listener reads it by grid position.
	 */
	ArrayList<ContentModel> contensDialog = new ArrayList<ContentModel>();
	/**
	 * Year and month name sent by ProcessContentByMonthYear; the month name is turned into a
	 * number with Constant.getNumberFromMonth. goProcessMonthYear sets both to the last entries,
	 * and the month-year picker sets them to the chosen row. A null monthNumber makes the request
	 * send the year only.
	 */
	String yearNumber = "0";
	String monthNumber = "0";
	/**
	 * Counts download attempts for the current file in doCheckFileDataToShow. Once it is above 1
	 * and the file is still empty, no further download starts and a toast is shown. It goes back
	 * to 0 when the file opens or the attempts stop.
	 */
	int RETRY_COUNTER = 0;
    private GestureDetector gestureDetector;
    ContentModel defContentModel = new ContentModel();
    
    /**
     * Each task is held so that starting a new one of the same kind can cancel the previous one,
     * and so that onDestroy can cancel all of them.
     */
    ProcessGetWishlist processGetWishlist;
    ProcessGetSubscription processGetSubscription;
    ProcessGetSingleIssue processGetSingleIssue;
    ProcessContentByYear processContentByYear;
    ProcessVendorMonthYear processVendorMonthYear;
    ProcessContentByMonthYear processContentByMonthYear;
    DownloadFileAsync downloadFileAsync;
    
    /**
     * Fling limits used by MyGestureDetector. A vertical drift over 250 px rejects the fling;
     * otherwise the horizontal travel must exceed 120 px and the horizontal speed must exceed 200
     * px per second.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    Timer timerService;
    
	/**
	 * Fallback labels for the month-year picker. processMonthYearVendor replaces them with the
	 * cached server list, and showDialogMonthYear replaces them for yearly vendors. The two arrays
	 * are read in parallel by row position.
	 */
	String[] months = {"January","February"};
	String[] years = {"2014","2015"};
	AlertDialog alertDialog;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized here, before showDialogLogout uses LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(this);

		setContentView(inflater.inflate(R.layout.activity_main, null));
		scrollView = (MyHorizontalScrollView) findViewById(R.id.myScrollView);

		menu = findViewById(R.id.layoutLeft);
		
		member = UserModel.UserModelFromJson(this);
	
		home = (Button) findViewById(R.id.home);
		free = (Button) findViewById(R.id.free);
		setting = (Button) findViewById(R.id.setting);
		category = (Button) findViewById(R.id.categories);
        // Each side-menu button closes the slide menu first when it is open, then navigates.
        home.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (leftMenuListener.isMenuOut()) {
				      leftMenuListener.toggleMenuSlide(); 
				}
                gotoHomePage();                
            }
        });
        free.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (leftMenuListener.isMenuOut()) {
				      leftMenuListener.toggleMenuSlide(); 
				}
                Intent i = new Intent(MainActivity.this, ContentFreePage.class);
                startActivity(i); 
            }
        });    
        setting.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (leftMenuListener.isMenuOut()) {
				      leftMenuListener.toggleMenuSlide(); 
				}
                Intent i = new Intent(MainActivity.this, ProfilePage.class);
                // onActivityResult checks request code 911. A RESULT_OK from the profile page
                // starts the logout sequence.
                startActivityForResult(i, 911);                
            }
        });   
        category.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (leftMenuListener.isMenuOut()) {
				      leftMenuListener.toggleMenuSlide(); 
				}
                Intent i = new Intent(MainActivity.this, CategoryFreePage.class);
                startActivity(i); 
            }
        });   
        
		//profile image
		circularImage = (CircleImageView) findViewById(R.id.profile_image);
		// Any failure while loading the photo (for example a null photo string, which throws on
		// length()) is swallowed, so the default drawable stays.
		try{
            member = UserModel.UserModelFromJson(this);
            String uriProfileImage = member.getFotoMember();
			if(uriProfileImage.length()>0){
	    		ImageLoader img = new ImageLoader(this); 
	    		img.DisplayImage(uriProfileImage,R.drawable.profile, circularImage);
			}
		}catch(Exception ex){}
		//profile name
		profileName = (TextView) findViewById(R.id.profile_name);
		Utils.log("get fullname: "+member.getFullname());
		// Concatenating with "" shows a null full name as the text "null" instead of throwing.
		profileName.setText(""+member.getFullname());
		
		layoutProfile = (RelativeLayout) findViewById(R.id.layoutProfile);
		layoutProfile.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (leftMenuListener.isMenuOut()) {
				      leftMenuListener.toggleMenuSlide(); 
				}
			}
		});
		
		// The app view is inflated on its own because it becomes the second child of the
		// horizontal scroll view, next to the menu.
		app = inflater.inflate(R.layout.horz_scroll_app, null);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		btnSubscription = (ImageButton) app.findViewById(R.id.btnSubscription);
		btnSingleIssue = (ImageButton) app.findViewById(R.id.btnSingleIssue);
		btnWishlis = (ImageButton) app.findViewById(R.id.btnWishlist);
		
		btnSubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                btnSubscription.setBackgroundResource(R.drawable.subshover);
                btnSingleIssue.setBackgroundResource(R.drawable.singleissue);
                btnWishlis.setBackgroundResource(R.drawable.wishlist);
                
				isWishlist = false;
				clickMySubscription();
			}
		});
		btnSingleIssue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                btnSubscription.setBackgroundResource(R.drawable.subs);
                btnSingleIssue.setBackgroundResource(R.drawable.singleissuehover);
                btnWishlis.setBackgroundResource(R.drawable.wishlist);
                
				isWishlist = false;
				clickMySingleIssue();
			}
		});
		btnWishlis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                btnSubscription.setBackgroundResource(R.drawable.subs);
                btnSingleIssue.setBackgroundResource(R.drawable.singleissue);
                btnWishlis.setBackgroundResource(R.drawable.wishlisthover);
                
				isWishlist = true;
				clickMyWishList();
			}
		});
		
		// Wishlist is highlighted by default; the cached-subscription branch below can change
		// this.
		btnWishlis.setBackgroundResource(R.drawable.wishlisthover);
		
		gridView = (GridView) app.findViewById(R.id.gridView);

		if(Utils.isTabletDevice(this)){
			gridView.setNumColumns(4);
		}else{
			gridView.setNumColumns(3);
		}
		
		vendors = new ArrayList<VendorModel>();

		gridAdapter = new GridDashboardAdapter(MainActivity.this, vendors, true);
		gridView.setAdapter(gridAdapter);
		gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickItemGrid(position);
					}
				});
		
		// A cached subscription response longer than five characters counts as non-empty, so the
		// subscription tab opens first. For example, "[]" has length 2, which leads to the
		// wishlist tab.
		String getSubscribePref = SharedPref.getResponseSubscriptionPref(this);
		if(getSubscribePref.length()>5){
            btnSubscription.setBackgroundResource(R.drawable.subshover);
            btnSingleIssue.setBackgroundResource(R.drawable.singleissue);
            btnWishlis.setBackgroundResource(R.drawable.wishlist);
			isWishlist = false;
			clickMySubscription();
		}else{
			isWishlist = true;
			clickMyWishList();
		}
		
		// The click methods above have already replaced vendors, so the adapter is bound to that
		// newest list.
		gridAdapter.setItemData(vendors);

		// Setup button events from the custom title bar used by each view
		btnSearch = (ImageView) tabBar.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, SearchPage.class);
				startActivity(i);
			}
		});

		btnSlide = (ImageView) tabBar.findViewById(R.id.btnSlide);
		// The click handlers registered above read leftMenuListener only when they are clicked, so
		// assigning it here, after they were registered, is enough.
		leftMenuListener = new HorzScrollWithListMenu.ClickListenerForScrolling(scrollView, menu);
		btnSlide.setOnClickListener(leftMenuListener);

		/*
		 * Declaring the array of the views to use with the
		 * MyHorizontalScrollView in the order for which they should load from
		 * the left to right.
		 */
		View transparent = new TextView(this);
		// A transparent first child sits under the menu. Scroll index 1 (the app view) is the
		// initial position, so the menu starts hidden.
		transparent.setBackgroundResource(android.R.color.transparent);
		View[] children = new View[] { transparent, app };

		/* Scroll to app (view[1]) when layout finished. */
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new HorzScrollWithListMenu.SizeCallbackForMenu(btnSlide));
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// A touch on the scroll view counts as consumed only when the gesture detector recognized
		// it.
		scrollView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                return false;
            }
        });
		// The timer is started once for each onCreate and cancelled in onDestroy.
		timerService();
	}
	
	/**
	 * The first run comes after 1000 ms, and later runs repeat every 1000 * 180 = 180000 ms.
	 * TimerTask runs on the Timer's own thread, so each run posts to the UI thread before starting
	 * HigoService, passing a URL and a "dataservice" tag as extras.
	 */
	public void timerService(){
		Utils.log("Datetime log: "+Utils.getDateNow());
		timerService = new Timer();
        // The interval is in seconds: 3 * 60 = 180.
        final int waktu = 3*60;	// 3 min
        timerService.schedule(new TimerTask(){
			@Override
			public void run() {
				
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				    	Intent intent = new Intent(MainActivity.this, HigoService.class);
				    	intent.putExtra("urlpath", "http://ip-api.com/json");
				    	intent.putExtra("dataservice", "getiplocation");
				    	startService(intent);
						Utils.log("Service started.............");
						Utils.log("Datetime log: "+Utils.getDateNow());
					}
				});
			}
        }, 1000, 1000*waktu);	
	}
	
    /**
     * Every touch first goes through normal dispatch. The value returned comes only from the
     * gesture detector, so the activity reports the event as handled only when a gesture was
     * recognized.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

	/**
	 * Posts the start of HomePage to the main thread after 5 ms instead of starting it at once.
	 * The Handler is created on the UI thread.
	 */
	void gotoHomePage() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/** Create an intent that will start the home page. */
				Intent intent_next = new Intent(MainActivity.this, HomePage.class);
				startActivity(intent_next);
			}
		}, 5);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The transition is overridden on every pause, so it accompanies any screen change that
		// pauses this activity.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	/**
	 * When the slide menu is open, a grid tap only closes it. Otherwise, a vendor whose
	 * getTimeVendor()[0] is 30 or more loads contents by year, and smaller values take the
	 * month-year path. For example, 30 goes to ProcessContentByYear, while 7 goes to
	 * goProcessMonthYear.
	 */
	void clickItemGrid(int position){
		if (leftMenuListener != null) {
			if (leftMenuListener.isMenuOut()) {
			      leftMenuListener.toggleMenuSlide(); 
				  return;
		     }
		}
		
		VendorModel v = gridAdapter.getItem(position);
		defVendorModel = v;
		
		// The previous vendor's contents are cleared, so a failed load shows an empty popup
		// instead of stale items.
		contensDialog = new ArrayList<ContentModel>();
		if(defVendorModel.getTimeVendor()[0]>=30){
			// year
			if (processContentByYear != null)
				processContentByYear.cancel(true);
			processContentByYear = new ProcessContentByYear();
			processContentByYear.execute();
		}else{
			goProcessMonthYear();
		}	
	}
	
	/**
	 * The cached month-year list is used only when its first entry's id_vendor equals the selected
	 * vendor's code. Otherwise ProcessVendorMonthYear fetches the list and calls this method again
	 * from onPostExecute. For example, with a cache for vendor A and a tap on vendor B, the codes
	 * differ, so a fetch runs first. A parse error leaves checkVendor false, which also leads to a
	 * fetch.
	 */
	public void goProcessMonthYear(){
		String respMonthYear = SharedPref.getResponseMonthYearPref(this);
		Utils.log("respMonthYear: "+respMonthYear);
		
		boolean checkVendor = false;
		try{
			JSONArray jArr = new JSONArray(SharedPref.getResponseMonthYearPref(this));
			if(jArr.length()>0){
				JSONObject objVendor = jArr.getJSONObject(0);
				if(objVendor.getString("id_vendor").equals(defVendorModel.getKode()))
					checkVendor = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		Utils.log("checkVendor: "+checkVendor);
		if(respMonthYear.trim().length()>0 && checkVendor){
			// months is filled from the cache first, so the line below picks the last cached
			// month.
			processMonthYearVendor();
			monthNumber = months[months.length-1];
			// Defaults to the current year, then takes the last entry of the vendor's
			// comma-separated year list: "2014,2015" gives "2015". A null year list throws inside
			// the try, so the current year stays.
			yearNumber = Utils.getYearOnly();
			try{
				String[] year = defVendorModel.getYear().split(",");
				yearNumber = year[year.length-1];
			}catch(Exception ex){}
			
			if (processContentByMonthYear != null)
				processContentByMonthYear.cancel(true);
			processContentByMonthYear = new ProcessContentByMonthYear();
			processContentByMonthYear.execute();
		}else{
			if (processVendorMonthYear != null)
				processVendorMonthYear.cancel(true);
			processVendorMonthYear = new ProcessVendorMonthYear();
			processVendorMonthYear.execute();
		}	
	}

	// show dialog
	public void showDialogVendorContent(final VendorModel vm) {
		counterBack++;
		popupWindow = Utils.showPopupVendorContent(MainActivity.this,
				vm,
				popupWindow,
				btnSingleIssue,
				contensDialog,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.log("close clicked...");
						// Closing also drops the month-year popup reference, so the next toggle
						// builds it afresh.
						if (popupWindowMonthYear != null) {
							popupWindowMonthYear.dismiss();
							popupWindowMonthYear = null;
						}
						if (popupWindow != null)
							popupWindow.dismiss();
						
						counterBack = 0;
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.log("monthYear clicked...");
						// Three cases: when the picker is showing, it is hidden; when it was never
						// built or was dropped, it is built; when it exists but is hidden, it is
						// built again.
						if (popupWindowMonthYear != null && popupWindowMonthYear.isShowing()){
							popupWindowMonthYear.dismiss();
							
						} else if (popupWindowMonthYear == null) {
							
							showDialogMonthYear(vm, btnSingleIssue);
							
						} else if (popupWindowMonthYear != null && !popupWindowMonthYear.isShowing()) {
							
							showDialogMonthYear(vm, btnSingleIssue);
						}
					}
				},
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
								Utils.log("item grid click...position: "+position);
								if(position>-1){
									ContentModel cm = contensDialog.get(position);
									goClickContentDetail(cm, vm);
								}
					}
				});

					TextView txtMonthYear = (TextView) popupWindow
							.getContentView().findViewById(R.id.monthYearDialog);
					// Only vendors whose first time value is between 7 and 29 get a label of last
					// month and last year, such as "February 2015" with the default arrays. Other
					// vendors keep the label set by the popup builder.
					if(defVendorModel.getTimeVendor()[0]>6 && defVendorModel.getTimeVendor()[0]<30){
						txtMonthYear.setText(months[months.length-1]+" "+years[years.length-1]);
					}	
	}

	/**
	 * The local file name is the last path segment of getDataFile, so "files/abc.pdf" becomes
	 * "abc.pdf". An empty or missing file triggers a download, and DownloadFileAsync calls back
	 * here 800 ms after it finishes. Trace with a failing download: call 1 (counter 0) downloads
	 * and sets 1; call 2 (1, not above 1) downloads and sets 2; call 3 (2 > 1) stops with a toast.
	 * That makes two download attempts at most.
	 */
	void doCheckFileDataToShow(ContentModel cm) {
		// read a private file if exists
		defContentModel = cm;
		String path = "";
		try {
			String dataFile = cm.getDataFile().trim();
			String fileName = dataFile.substring(dataFile.lastIndexOf('/') + 1);
			Utils.log("checking file private: " + fileName);

			// openFileOutput writes into the app's private files directory, so a path built from
			// getFilesDir points at the same file the reader is given.
			File f = new File(getFilesDir() + "/");
			f.mkdirs();
			path = f.getAbsolutePath() + "/" + fileName;
			Utils.log("checking file fullpath: " + path);
			String contentFile = FileUtils.readFilePrivate(this, fileName);
			if(RETRY_COUNTER>1 && (contentFile == null || contentFile.trim().length() < 1)){
				RETRY_COUNTER = 0;
				if(downloadFileAsync != null)downloadFileAsync.cancel(true);
				Utils.toast(MainActivity.this, "Check your internet connection..\r\n"+ "Downloading data failed... ");
			}else{
				if (contentFile == null)
					contentFile = "";
				if (contentFile.trim().length() < 1) {
					RETRY_COUNTER++;
					String url = "http://reader-store.example/" + dataFile;
					Utils.log("downloading... url: "+url);
					if(downloadFileAsync != null)downloadFileAsync.cancel(true);
					downloadFileAsync = new DownloadFileAsync();
					downloadFileAsync.execute(url);
				} else {
					// auto open
					RETRY_COUNTER = 0;
					Utils.log("get full path filename: " + path);
					showFileReaderPDF(path,defContentModel);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Passes the content name, id, absolute file path and starting page "1" to ContentArticlePage
	 * as string extras.
	 */
	void showFileReaderPDF(String path,ContentModel cm){
		try {
			Intent i = new Intent(MainActivity.this,ContentArticlePage.class);
			i.putExtra("nm_content", cm.getName());
			i.putExtra("id_content", cm.getIdContent());
			i.putExtra("path", path);
			i.putExtra("page", "1");
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * First posts a download-count request with the member and content ids, ignoring any failure.
	 * It then streams the URL into a private file of the same name in 4 KB chunks, publishing the
	 * percent done. On any error the partly written file is deleted, so the next check sees it as
	 * missing and can retry.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// showDialog with this id makes onCreateDialog create mProgressDialog, which
					// onProgressUpdate then updates.
					showDialog(DIALOG_DOWNLOAD_PROGRESS);
				}
			});
			
		}

		@Override
		protected String doInBackground(String... aurl) {
			SystemClock.sleep(400);
			
			try {
				// count download
				String url = "http://reader-store.example/api/trans_api.php?action=free_content_download",
						data = "&im="+ member.getIdMember()+
						"&idc="+defContentModel.getIdContent();
				Utils.log("uri: " + url);
				Utils.log("data: " + data);
				PushServer.getResponsePush(url, data);
			}catch(Exception ex){}
			
			SystemClock.sleep(400);
			
			String filename = "";
			try {
				String uri = aurl[0].trim();
				Utils.log("[ANDRO_ASYNC] trying to download from uti: " + uri);
				filename = uri.substring(uri.lastIndexOf('/') + 1);
				Utils.log("get filename to write: " + filename);

				int count;

				URL url = new URL(uri);
				URLConnection conn = url.openConnection();
				conn.setUseCaches(false);

				// The declared length is the denominator for the percentage. For example, 8192
				// bytes read of 40960 publishes "20".
				int fileSize = conn.getContentLength();
				BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
				byte data[] = new byte[1024 * 4];
				long total = 0;
				FileOutputStream outStream = openFileOutput(filename, MODE_PRIVATE);
				// read returns -1 at end of stream, which ends the loop; each chunk is written
				// with its actual count.
				while ((count = inStream.read(data, 0, data.length)) >= 0) {
					outStream.write(data, 0, count);
					total += count;
					int progress = (int) ((total * 100) / fileSize);
					publishProgress("" + progress);
				}
				outStream.close();
				inStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				deleteFile(filename);
			}
			
			// The result is not used; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			final String prog = progress[0];
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Progress travels as a string and is parsed back to an int for the bar.
					mProgressDialog.setProgress(Integer.parseInt(prog));
				}
			});
		}

		@Override
		protected void onPostExecute(String unused) {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				}
			});
			showFileAfterDownloaded();
		}
	}
	
	/**
	 * Only this id produces a dialog in onCreateDialog; any other id returns null.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 101;
	private ProgressDialog mProgressDialog;

	/**
	 * Creates a horizontal progress bar that the user cannot cancel, starting at 0. The dialog is
	 * shown here as well as returned.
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
	 * Waits 800 ms, then checks defContentModel's file again. This opens the reader, starts
	 * another download, or stops after the retry limit.
	 */
	void showFileAfterDownloaded() {
		Utils.log("showFileAfterDownloaded done: ");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doCheckFileDataToShow(defContentModel);
			}
		}, 800);
	}
	

	/**
	 * Type 1 content with an id goes through the download-or-open path. Other content whose file
	 * is already on disk opens the reader directly, with the same path rule as
	 * doCheckFileDataToShow. Content not on disk opens ContentDetailPage with the vendor name and
	 * the popup's month-year label. Content with a null id does nothing.
	 */
	void goClickContentDetail(ContentModel cm, VendorModel vm) {
		if(cm.getIdContent()!=null && cm.getTipe()== 1){
			Utils.toast(MainActivity.this, "Please wait...");
			defContentModel = cm;
        	doCheckFileDataToShow(defContentModel);
		}else{
			// show content detail
			if (cm.getIdContent() != null && Utils.isPathExist(this, cm.getDataFile())) {

				String path = "";
				
				String dataFile = cm.getDataFile().trim();
				String fileName = dataFile.substring(dataFile.lastIndexOf('/') + 1);
				Utils.log("checking file private: " + fileName);

				File f = new File(getFilesDir() + "/");
				f.mkdirs();
				path = f.getAbsolutePath() + "/" + fileName;
				
				Intent i = new Intent(MainActivity.this,ContentArticlePage.class);
				i.putExtra("nm_content", cm.getName());
				i.putExtra("id_content", cm.getIdContent());
				i.putExtra("path", path);
				i.putExtra("page", "1");
				startActivity(i);
			}else if(cm.getIdContent()!=null){
				Utils.log("id content : "+cm.getIdContent());
				Utils.log("tipe content : "+cm.getTipe());
				
				// popupWindow is non-null here because this method is reached from the popup's
				// item listener.
				TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
				Intent i = new Intent(MainActivity.this,ContentDetailPage.class);
				i.putExtra("id_content", cm.getIdContent());
				i.putExtra("vendor", vm.getName());
				i.putExtra("month_year", txtMonthYear.getText().toString().trim());
				try{
					// For yearly vendors whose dateUpdated contains '-', the label gains a month
					// prefix taken from the edition number. For example, edition "3" and label
					// "2015" give Constant.MONTHS[3] + " 2015". A parse failure keeps the plain
					// label.
					if(vm.getTimeVendor()[0]>=30){
						String[] splitMonth = cm.getDateUpdated().split("-");
						if(splitMonth.length>1){
							int numMonth = Integer.parseInt(cm.getEdition());
							i.putExtra("month_year", ""+Constant.MONTHS[numMonth]+" "+txtMonthYear.getText().toString().trim());
						}
					}
					
				}catch(Exception ex){ex.printStackTrace();}
				startActivity(i);
			}
		}
	}
	
	// process bulan tahun
	void processMonthYearVendor() {
		try {
			JSONArray jArr = new JSONArray(SharedPref.getResponseMonthYearPref(this));
			if(jArr.length()>0)
				months = new String[jArr.length()];
			
			ArrayList<String> tYears = new ArrayList<String>();
			for (int k = 0; k < jArr.length(); k++) {
				JSONObject json = jArr.getJSONObject(k);
				months[k] = Constant.MONTHS[json.getInt("bulan")];
				tYears.add(json.getString("tahun"));
			}
			years = tYears.toArray(new String[tYears.size()]);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// show month year dialog
	void showDialogMonthYear(VendorModel v, View view) {

		if(defVendorModel.getYear()!=null){
			
			int[] timeVendor = defVendorModel.getTimeVendor();
			Utils.log("days: "+timeVendor[0]+" weeks: "+timeVendor[1]+" years: "+timeVendor[2]);
			
			Utils.log("get id vendor: "+defVendorModel.getKode());
			if(timeVendor[0]>=30){
				years = defVendorModel.getYear().split(",");
				months = new String[years.length];
			}
		}
		
		popupWindowMonthYear = Utils.showPopupVendorMonthYear(MainActivity.this,
				v,
				popupWindowMonthYear,
				popupWindow,
				view,
				months,
				years, 
				new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							Utils.log("get item year position: "+position);
							TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
							txtMonthYear.setText(""+years[position]);
							// For vendors between 7 and 29, the label becomes month plus year; for
							// others it stays as the year written just above.
							if(defVendorModel.getTimeVendor()[0]>6 && defVendorModel.getTimeVendor()[0]<30){
								txtMonthYear.setText(months[position]+" "+years[position]);
							}
							Utils.log("get month: "+months[position]+" year: "+years[position]);
							popupWindowMonthYear.dismiss();
							
							monthNumber = months[position];
							yearNumber = years[position];
							
							if (processContentByMonthYear != null)
								processContentByMonthYear.cancel(true);
							processContentByMonthYear = new ProcessContentByMonthYear();
							processContentByMonthYear.execute();
						}

				});
	}
	
	/**
	 * Shows a fixed two-row month and year list anchored to btnSingleIssue, 300 by 400 px, modal.
	 */
	void showMonthYearListPopup(){
		listPopupWindow = new ListPopupWindow(this);
		MonthYearAdapter adapter = new MonthYearAdapter(this, new String[] {"January","February"}, new String[] {"2014","2015"});
		listPopupWindow.setAdapter(adapter);
		listPopupWindow.setAnchorView(btnSingleIssue);
		listPopupWindow.setWidth(300);
		listPopupWindow.setHeight(400);
		listPopupWindow.setModal(true);
		listPopupWindow.show();
	}

	/**
	 * The other two collection loaders are cancelled so that a late result cannot overwrite this
	 * tab. Cached vendors are shown at once with new-content marks, then a server refresh starts.
	 * A parse error in the cache skips the marking but still binds whatever was added.
	 */
	void clickMySubscription() {
		
		if (processGetSingleIssue != null)
			processGetSingleIssue.cancel(true);
		if (processGetWishlist != null)
			processGetWishlist.cancel(true);
		
		vendors = new ArrayList<VendorModel>();
		gridAdapter.setItemData(vendors);
		String getSubscribePref = SharedPref.getResponseSubscriptionPref(this);
		try {
			if(getSubscribePref.length()>0){
				JSONArray jArr = new JSONArray(getSubscribePref);
				for(int k = 0; k < jArr.length(); k++) {
					VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
					vendors.add(v);
				}
			}
			// May replace vendors with a new list holding the same vendor objects, now carrying
			// their show-new flags.
			reloadContentNewSubscription();
		} catch (Exception ex) {}
		gridAdapter.setItemData(vendors);
		
		if (processGetSubscription != null)
			processGetSubscription.cancel(true);
		processGetSubscription = new ProcessGetSubscription();
		processGetSubscription.execute();
	}
	
	/**
	 * Flags a vendor as new when the cached bought-content list has an item with that vendor's id
	 * whose file is not on disk. A cached response of five characters or fewer, or an empty
	 * vendors list, leaves vendors untouched. An exception can leave some vendors' flags already
	 * reset.
	 */
	void reloadContentNewSingleIssue() {
		try {
			String respSingleIssue = SharedPref.getResponseBuyContentPref(this);
			ArrayList<VendorModel> tempVendors = new ArrayList<VendorModel>();
			if (respSingleIssue.length() > 5) {
				JSONArray jArr = new JSONArray(respSingleIssue);
				
				for(int l=0;l<vendors.size();l++ ){
					VendorModel v = vendors.get(l);
					v.setShowNew(false);
					
					for (int k = 0; k < jArr.length(); k++) {
						JSONObject json = jArr.getJSONObject(k);
						ContentModel cm = ContentModel.setContentFromModelJSON(json.toString());
						if(cm.getIdVendor().equals(v.getKode()) && !Utils.isPathExist(this,cm.getDataFile())){
							v.setShowNew(true);
							break;
						}
					}
					tempVendors.add(v);
				}
			}

			if(tempVendors.size()>0)
				vendors = tempVendors;
			
		} catch (Exception ex) {}
	}
	
	/**
	 * Works like reloadContentNewSingleIssue but reads the cached subscribed-content response. For
	 * items of other vendors, the path check runs and its result is discarded.
	 */
	void reloadContentNewSubscription() {
		try {
			String respSubscribe = SharedPref.getResponseSubscribeContentPref(this);
			ArrayList<VendorModel> tempVendors = new ArrayList<VendorModel>();
			if (respSubscribe.length() > 5) {
				JSONArray jArr = new JSONArray(respSubscribe);
				
				for(int l=0;l<vendors.size();l++ ){
					VendorModel v = vendors.get(l);
					v.setShowNew(false);
					
					for (int k = 0; k < jArr.length(); k++) {
						JSONObject json = jArr.getJSONObject(k);
						ContentModel cm = ContentModel.setContentFromModelJSON(json.toString());
						if(cm.getIdVendor().equals(v.getKode())){
							if( !Utils.isPathExist(this,cm.getDataFile())){
								v.setShowNew(true);
								break;
							}
						}else {
							Utils.isPathExist(this,cm.getDataFile());
						}
					}
					tempVendors.add(v);
				}
			}

			if(tempVendors.size()>0)
				vendors = tempVendors;
			
		} catch (Exception ex) {}
	}
	
	/**
	 * Shows the cached wishlist, then refreshes it from the server. Wishlist vendors get no
	 * new-content marking.
	 */
	void clickMyWishList() {
		
		if (processGetSingleIssue != null)
			processGetSingleIssue.cancel(true);
		if (processGetSubscription != null)
			processGetSubscription.cancel(true);
		
		vendors = new ArrayList<VendorModel>();
		gridAdapter.setItemData(vendors);
		String getWishlistPref = SharedPref.getResponseWishlistPref(this);
		try {
			if(getWishlistPref.length()>0){
				JSONArray jArr = new JSONArray(getWishlistPref);
				for(int k = 0; k < jArr.length(); k++) {
					VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
					vendors.add(v);
				}
			}
		} catch (Exception ex) {}
		gridAdapter.setItemData(vendors);
		
		
		if (processGetWishlist != null)
			processGetWishlist.cancel(true);
		processGetWishlist = new ProcessGetWishlist();
		processGetWishlist.execute();
	}

	/**
	 * Shows the cached single-issue vendors with new-content marks, then refreshes them from the
	 * server, after cancelling the other two collection loaders.
	 */
	void clickMySingleIssue() {
		
		if (processGetSubscription != null)
			processGetSubscription.cancel(true);
		if (processGetWishlist != null)
			processGetWishlist.cancel(true);
		
		vendors = new ArrayList<VendorModel>();
		gridAdapter.setItemData(vendors);
		String getSingleIssuePref = SharedPref.getResponseSingleIssuePref(this);
		try {
			if(getSingleIssuePref.length()>0){
				JSONArray jArr = new JSONArray(getSingleIssuePref);
				for(int k = 0; k < jArr.length(); k++) {
					VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
					vendors.add(v);
				}
			}
			reloadContentNewSingleIssue();
		} catch (Exception ex) {}
		gridAdapter.setItemData(vendors);
		
		if (processGetSingleIssue != null)
			processGetSingleIssue.cancel(true);
		processGetSingleIssue = new ProcessGetSingleIssue();
		processGetSingleIssue.execute();
	}

	/**
	 * Binds an empty list, then adds 30 placeholder vendors with ids "0" to "29", the same logo,
	 * and unchecked state.
	 */
	void setDummyData() {
		vendors = new ArrayList<VendorModel>();
		gridAdapter.setItemData(vendors);
		for (int i = 0; i < 30; i++) {
			VendorModel m = new VendorModel();
			m.setId("" + i);
			m.setIcon(R.drawable.logo_05);
			m.setChecked(false);

			vendors.add(m);
		}
	}

	/**
	 * Rebinds the adapter to whatever list vendors currently refers to. The loaders call it after
	 * replacing that field.
	 */
	void reloadDataVendors() {
		gridAdapter.setItemData(vendors);
	}
	
	/**
	 * While the content popup is open, the first back press closes the month-year picker if it
	 * exists, and the next one closes the content popup and resets the counter. With no popup
	 * open, the exit prompt handles it.
	 */
	@Override
	public void onBackPressed() {
		if(counterBack>0){
			if (popupWindowMonthYear != null) {
				popupWindowMonthYear.dismiss();
				popupWindowMonthYear = null;
			} else {
				if (popupWindow != null)
					popupWindow.dismiss();
				counterBack = 0;
			}
			
		}else{
			showAlertOnBack();
		}
		
	}
	
	/**
	 * When the slide menu is open, back only closes it. Otherwise a cancelable confirmation
	 * appears: Yes finishes the activity, and No just dismisses it.
	 */
	public void showAlertOnBack(){
		if (leftMenuListener != null) {
			Log.e("TAG MainActivity", "showAlertOnBack(): leftMenuListener.isMenuOut() " + leftMenuListener.isMenuOut());
			if (leftMenuListener.isMenuOut()) {
		      leftMenuListener.toggleMenuSlide(); 
		      return;
		    }
		}
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("Confirmation");
		builder1.setMessage("Are you sure to exit this application?");
		builder1.setCancelable(true);
		builder1.setPositiveButton("Yes",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	finish();
		            }
		        });
		builder1.setNegativeButton("No", null);
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	
	/**
	 * cancel(true) interrupts a running doInBackground, for example during its sleep. A cancelled
	 * AsyncTask does not reach onPostExecute, so no dialog or popup opens after the activity is
	 * destroyed. The timer is cancelled and dropped so it stops starting the service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (processGetSingleIssue != null)
			processGetSingleIssue.cancel(true);
		if (processGetSubscription != null)
			processGetSubscription.cancel(true);
		if (processGetWishlist != null)
			processGetWishlist.cancel(true);
		if (processContentByYear != null)
			processContentByYear.cancel(true);
		if (processVendorMonthYear != null)
			processVendorMonthYear.cancel(true);
		if (processContentByMonthYear != null)
			processContentByMonthYear.cancel(true);
		if (downloadFileAsync != null)
			downloadFileAsync.cancel(true);
		if (timerService != null){
			timerService.cancel();
			timerService = null;
		}
	}

	/**
	 * A fling drifting more than 250 px vertically is ignored. A right-to-left fling closes an
	 * open menu, and a left-to-right fling opens a closed one; a fling that matches the current
	 * state returns false. For example, x going from 400 to 200 at -800 px/s passes both
	 * thresholds (200 > 120, 800 > 200) and closes the menu if it is open. Any other fling returns
	 * true.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            try {
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	if (!leftMenuListener.isMenuOut()) {
            		return false;
            		}
                  leftMenuListener.toggleMenuSlide(); 
                    // close menu
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	if (leftMenuListener.isMenuOut()) {
            		return false;
            		}
					leftMenuListener.toggleMenuSlide(); 
				    // open menu
                }	
            } catch (Exception e) {
            }
            return true;
        }
    }
	
	/**
	 * Shows a blocking progress dialog, waits 1.6 s, and requests the vendor's contents for the
	 * last year in its list. A "200" code caches the result and rebuilds contensDialog. When the
	 * request fails, the popup still opens, with the list emptied by clickItemGrid.
	 */
	public class ProcessContentByYear extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog progDialog;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(MainActivity.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			
            try{
            	
				String[] year = defVendorModel.getYear().split(",");
				// For a year list "2014,2015", this becomes "&y=2015".
				String monthYear = "&y="+year[year.length-1];

            	String url="http://reader-store.example/api/content_api.php?action=content_vendor_byyear";
            	String data = "&im=" + member.getIdMember() +
            			"&vb="+defVendorModel.getKode()+monthYear;
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	if("200".equals(json.getString("code"))){
            		
            		JSONArray jArr = json.getJSONArray("result");
                	
            		SharedPref.saveResponseContentDialogPref(MainActivity.this, jArr.toString());
            		contensDialog = new ArrayList<ContentModel>();
                	for(int j = 0; j < jArr.length(); j++) {
                		JSONObject jData = jArr.getJSONObject(j);
                		ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
                		
                		if(!isWishlist){
                			// get yang pernah didownload aja
                			if(Utils.isPathExist(MainActivity.this, c.getDataFile()))
                				contensDialog.add(c);
                		}else{
                			contensDialog.add(c);
                		}
                	}
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();
            showDialogVendorContent(defVendorModel);
        }
    }
	
	// content by month year
	public class ProcessContentByMonthYear extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(MainActivity.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
			SystemClock.sleep(1600);
			
            try{
            	String url="http://reader-store.example/api/content_api.php?action=content_vendor_byyear";
            	String monthYear = "&y="+yearNumber;
            	String data = "&im=" + member.getIdMember() +
            			"&vb="+defVendorModel.getKode()+monthYear;

        		// monthNumber is null after a pick from the yearly picker, whose months array
        		// holds nulls, so only "&y=" is sent.
        		if(monthNumber!=null){
        			url="http://reader-store.example/api/content_api.php?action=content_vendor_byyear";
        			monthYear = "&m="+Constant.getNumberFromMonth(monthNumber)+"&y="+yearNumber;
        			data = "&im=" + member.getIdMember() +
        					"&vb="+defVendorModel.getKode()+monthYear;
        		}
        		
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	contensDialog = new ArrayList<ContentModel>();
            	if("200".equals(json.getString("code"))){
            		
            		JSONArray jArr = json.getJSONArray("result");
                	
        			SharedPref.saveResponseContentDialogPref(MainActivity.this, jArr.toString());

        			for(int j = 0; j < jArr.length(); j++) {
                		JSONObject jData = jArr.getJSONObject(j);
                		ContentModel c = ContentModel.setContentFromModelJSON(jData.toString());
                		
                		if(!isWishlist){
                			// get yang pernah didownload aja
                			if(Utils.isPathExist(MainActivity.this, c.getDataFile()))
                				contensDialog.add(c);
                		}else{
                			contensDialog.add(c);
                		}
                	}
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();
            
            Utils.log("contensDialog.size(): "+contensDialog.size());
            if(contensDialog.size()<1)
            	Utils.toast(MainActivity.this, "Data content empty...");
             
            if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					GridView gridPopup = (GridView) popupWindow
							.getContentView().findViewById(R.id.gridView);
					// This cast assumes the popup grid's adapter is a GridContentAdapter.
					GridContentAdapter gridAdapterPopup = (GridContentAdapter) gridPopup
							.getAdapter();
					gridAdapterPopup.setItemData(contensDialog);
				} else {
					showDialogVendorContent(defVendorModel);
				}
			} else {
				showDialogVendorContent(defVendorModel);
			}
        }
    }
	
	// v month year
	public class ProcessVendorMonthYear extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(MainActivity.this, "", "loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(1600);
            
            try{
            	SharedPref.saveResponseMonthYearPref(MainActivity.this, "");
            	String url = "http://reader-store.example/api/content_api.php?action=content_by_vendor";
            	String data = "&im=" + member.getIdMember() +
            			"&vb=" + defVendorModel.getKode() +
            			"&y="+defVendorModel.getYear();
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	if("200".equals(json.getString("code"))){
            		JSONArray jArr = json.getJSONArray("result");
                	SharedPref.saveResponseMonthYearPref(MainActivity.this, jArr.toString());
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progDialog.cancel();
            if(SharedPref.getResponseMonthYearPref(MainActivity.this).length()>2){
            	goProcessMonthYear();
            }else{
            	Utils.toast(MainActivity.this, "Data vendor empty...");
            }
        }
    }
	
	
    public class ProcessGetSubscription extends AsyncTask<Void, Void, Void> {
        /**
         * The initializer runs when the task is constructed on the UI thread, capturing the list
         * bound at that moment. If the request throws before the list is replaced, onPostExecute
         * rebinds that same list.
         */
        ArrayList<VendorModel> taskVendors = vendors;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(200);
            
            try{

            	String url = "http://reader-store.example/api/trans_api.php?action=get_vendor_subscriber_colec";
            	String data = "&im=" + member.getIdMember();
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	// Once a response has parsed, a non-"200" code leaves this new list empty, so the
            	// grid is cleared.
            	taskVendors = new ArrayList<VendorModel>();
            	if("200".equals(json.getString("code"))){
            		
            		JSONArray jArr = json.getJSONArray("result");
                	
            		SharedPref.saveResponseSubscriptionPref(MainActivity.this, jArr.toString());
                	for(int k = 0; k < jArr.length(); k++) {
                		VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
            			taskVendors.add(v);
                	}
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The field is reassigned on the UI thread, then new-content marks are applied and the
            // adapter is rebound.
            vendors = taskVendors;
            reloadContentNewSubscription();
            reloadDataVendors();
        }
    }
    
    
    public class ProcessGetWishlist extends AsyncTask<Void, Void, Void> {
        /**
         * Works like ProcessGetSubscription against the wishlist endpoint and cache. It does not
         * mark new content.
         */
        ArrayList<VendorModel> taskVendors = vendors;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(200);
            
            try{
            	String url = "http://reader-store.example/api/trans_api.php?action=get_vendor_wishlist";
            	String data = "&im=" + member.getIdMember();
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	taskVendors = new ArrayList<VendorModel>();
            	if("200".equals(json.getString("code"))){
            		
            		JSONArray jArr = json.getJSONArray("result");
                	
            		SharedPref.saveResponseWishListPref(MainActivity.this, jArr.toString());
            		
                	for(int k = 0; k < jArr.length(); k++) {
                		VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
            			taskVendors.add(v);
                	}
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            vendors = taskVendors;
            reloadDataVendors();
        }
    }

    /**
     * Works like ProcessGetSubscription against the single-issue endpoint and cache, then marks
     * vendors that have bought content not yet on disk.
     */
    public class ProcessGetSingleIssue extends AsyncTask<Void, Void, Void> {
        ArrayList<VendorModel> taskVendors = vendors;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(200);
            
            try{
            	String url = "http://reader-store.example/api/trans_api.php?action=get_vendor_single_colec";
            	String data = "&im=" + member.getIdMember();
            	Utils.log("uri: " + url);
            	Utils.log("data: " + data);
            	String response = PushServer.getResponsePush(url, data);
            	JSONObject json = new JSONObject(response);
            	
            	taskVendors = new ArrayList<VendorModel>();
            	if("200".equals(json.getString("code"))){
            		
            		JSONArray jArr = json.getJSONArray("result");
                	
            		SharedPref.saveResponseSingleIssuePref(MainActivity.this, jArr.toString());
                	for(int k = 0; k < jArr.length(); k++) {
                		VendorModel v = VendorModel.setVendorFromModelJSON(jArr.get(k).toString());
            			taskVendors.add(v);
                	}
            	}
            }catch(Exception ex){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            vendors = taskVendors;
            reloadContentNewSingleIssue();
            reloadDataVendors();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.log("MainAcitvity: requestCode: "+requestCode);
		// A RESULT_OK from the profile page (request 911) starts logout, which finishes this
		// activity after 900 ms. If starting it throws, the result is passed up and the profile
		// refresh below is skipped.
		if(requestCode == 911 && resultCode == Activity.RESULT_OK){
        	try{
        		showDialogLogout();
        	}catch(Exception ex){
        		ex.printStackTrace();
        		super.onActivityResult(requestCode, resultCode, data);
                return;
        	}
        }
		
		//profile image
		try{
            // Each time a started activity returns, the stored member is reloaded to refresh the
            // photo and name.
            member = UserModel.UserModelFromJson(this);
            String uriProfileImage = member.getFotoMember();
			if(uriProfileImage.length()>0){
	    		ImageLoader img = new ImageLoader(this); 
	    		img.DisplayImage(uriProfileImage,R.drawable.profile, circularImage);
			}
			//profile name
			profileName.setText(""+member.getFullname());
		}catch(Exception ex){}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a progress layout, then after 900 ms on the main thread sends a logout request with
	 * the stored email and password. It then logs out of LoginManager, clears preferences, and
	 * restarts at Splashscreen with CLEAR_TOP and NEW_TASK before finishing. Failures in the
	 * request or the SDK logout are printed and do not stop the remaining steps.
	 */
	public void showDialogLogout() {
		View vg = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(vg);
		alertDialog.setCancelable(true);
		alertDialog.show();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// kirim ke server coy
				try{
					member = UserModel.UserModelFromJson(MainActivity.this);
					String uri = "http://reader-store.example/api/member_api.php?action=log_out";
					String data = "&em="+member.getEmail()
							+"&pass="+member.getPassword();
					Utils.log("uri: " + uri);
	            	// Only the email is written to the log.
	            	Utils.log("data: &em=" + member.getEmail());
	            	PushServer.getResponsePush(uri, data);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// clear FB session
				try{
					LoginManager.getInstance().logOut();
					Utils.log("LoginManager.getInstance().logOut()");
					FacebookSdk.clearLoggingBehaviors();
					Utils.log("FacebookSdk.clearLoggingBehaviors()");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				alertDialog .cancel();
				// Preferences are cleared only after the member's credentials have been read for
				// the logout request above.
				SharedPref.clearAllPreferenceRelated(MainActivity.this);
				Intent i = new Intent(MainActivity.this, Splashscreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		}, 900);
	}
}
