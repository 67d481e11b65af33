/*
 * Groups static helpers for the app's screens: loading and scaling bitmaps from assets or over
 * HTTP, formatting numbers and the current date, reading device and account details, and building
 * full-screen or drop-down PopupWindows for vendor content, month/year choice, recommendations and
 * purchase confirmation. The popup builders inflate a layout, wire caller-supplied listeners and
 * adapters, show the popup at once and return it, so each caller owns dismissal. The month/year
 * builder reads heights from a popup the caller has already shown and positions itself beside it.
 * Apart from the instance-level device-name helpers, nothing holds state between calls.
 */
package com.elbevex.higo.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.GridContentAdapter;
import com.elbevex.higo.adapter.ImageAdapter;
import com.elbevex.higo.adapter.MonthYearAdapter;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.VendorModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class Utils {

    /**
     * Checks only the last path segment of dataFile inside the app's private files directory. For
     * "a/b/pic.png" it tests filesDir/pic.png. The directory is created first if absent, and any
     * exception yields false.
     */
    public static boolean isPathExist(Context act, String dataFile) {
        boolean result = false;
        try {
            			// get real name image
            String fileNameTemp = dataFile.substring(dataFile.lastIndexOf('/') + 1);
            File pathdata = new File(act.getFilesDir() + "/");
            pathdata.mkdirs();
            String pathimage = pathdata.getAbsolutePath() + "/" + fileNameTemp;
            File files = new File(pathimage);
            if (files.exists()) {
                result = true;
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * The scaled size is derived from the decoded height: new width = h and new height = h*h/w in
     * integer math. A 200x100 bitmap (w=200, h=100) becomes 100 wide and 50 tall. Any failure is
     * only logged, so the ImageView keeps its previous image.
     */
    public static void loadAssetImage(String path, ImageView imageView,
            Context context) {
        try {

            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap,
                    bitmap.getHeight(), bitmap.getHeight() * bitmap.getHeight()
                            / bitmap.getWidth(), false));

        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
        }
    }

    public static Bitmap getBitmapFromAsset(Context ctx, String strName) {
        AssetManager assetManager = ctx.getAssets();
        InputStream istr = null;
        try {
            // The inner try covers only a missing asset, substituting "noimage.png"; the outer try
            // swallows any other open failure and leaves istr null.
            try {
                istr = assetManager.open(strName);
            } catch (FileNotFoundException e) {

                istr = assetManager.open("noimage.png");
            }
        } catch (Exception e) {

        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            istr.close();
        } catch (Exception e) {

        }

        // Both target sides come from the width minus 40dp in pixels. At density 2.0, pixel =
        // (int)(80 + 0.5) = 80, so a 400x300 bitmap gets newWidth = newHeight = 320, scaleWidth =
        // 0.8 and scaleHeight = 320/300. The result is 320x320 with filtering on.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        float scale = ctx.getResources().getDisplayMetrics().density;
        int dpSize = 40;
        int pixel = (int) (dpSize * scale + 0.5f);
        int newHeight = width - pixel;
        int newWidth = width - pixel;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);

        return resizedBitmap;
    }

    /**
     * Avoids doubling the brand when the model already starts with it, as in MANUFACTURER "acme"
     * and MODEL "acme X1", which gives "Acme X1". Otherwise it joins the two, as in "Acme Z9".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input and leaves the string untouched when its first character
     * is already uppercase. Only the first character changes.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The pattern groups thousands and keeps no decimals, so 1234567 gives "1,234,567" and 0 gives
     * "0". The grouping and separator symbols come from the default locale.
     */
    public static String numberFormat(int number) {
        NumberFormat ourForm = new DecimalFormat("###,##0");
        return ourForm.format(number);
    }

    /**
     * Fractions are rounded away with DecimalFormat's default half-even mode, so 2.5 gives "2" and
     * 3.5 gives "4".
     */
    public static String numberFormat(double number) {
        NumberFormat ourForm = new DecimalFormat("###,##0");
        return ourForm.format(number);
    }

    /**
     * Compacts the list in place, keeping the first occurrence of each item in its original order,
     * and returns the same list object. For [a, b, a, c], the writes are a at 0, b at 1 and c at
     * 2. Then out = 3 and index 3 is removed, giving [a, b, c]. Null items are handled, since
     * HashSet accepts one null.
     */
    public static ArrayList<String> removeDuplicates(ArrayList<String> list) {
        // Store unique items in result.
        int size = list.size();
        int out = 0;
        // Create a temporary set.
        Set<String> encountered = new HashSet<String>();
        for (int in = 0; in < size; in++) {
            // Get the current element.
            String item = list.get(in);

            boolean first = encountered.add(item);
            if (first) {
                // If the set did not already contain the item it is added to
                // the result List.
                list.set(out, item);
                out++;
            }
        }

        // Chop the list off at the last unique item.
        while (out < size) {
            size--;
            list.remove(size);
        }
        return list;
    }

    public static boolean isTabletDevice(Activity act) {
        return isTablet(act);
    }

    /**
     * Compares the screen-size bucket, so both the large and the xlarge buckets count as tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses integer division, so partial days and weeks are dropped. 1,209,600,000 ms gives 14 days
     * and 2 weeks. The third slot is always 0. The constant products (86,400,000 and 604,800,000)
     * fit in int.
     */
    public static int[] convertTimeVendor(long milliseconds) {
        int[] res = new int[3];
        try {
        	int days = (int) (milliseconds / (1000 * 60 * 60 * 24));
    		int weeks = (int) (milliseconds / (1000 * 60 * 60 * 24 * 7));
    		res[0] = days;
    		res[1] = weeks;
    		res[2] = 0;	
		} catch (Exception e) {
		}
        return res;
    }

    public static PopupWindow showPopupAlreadyBuy(Activity ctx,
            PopupWindow popupWindow, View view, View.OnClickListener yesListener, View.OnClickListener noListener) {
        View dialogView = ctx.getLayoutInflater().inflate(R.layout.dialog_already_buy, null);
        
		TextView tombolYes = (TextView) dialogView
												.findViewById(R.id.tombolYes);
		TextView tombolNo = (TextView) dialogView
												.findViewById(R.id.tombolNo);
		tombolYes.setOnClickListener(yesListener);
		tombolNo.setOnClickListener(noListener);
									
        // MATCH_PARENT on both sides makes the transparent popup cover the window, and it is shown
        // centred relative to the window that holds view.
        PopupWindow dialogPopup = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPopup.setOutsideTouchable(true);
        dialogPopup.setTouchable(true);
        dialogPopup.setFocusable(true);
        // On older platform versions a PopupWindow only dismisses on outside touch or Back when it
        // has a background, hence the transparent drawable.
        dialogPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        return dialogPopup;
    }

    public static PopupWindow showPopupVendorMonthYear(Activity ctx,
    		  VendorModel v,
            PopupWindow popupWindowMonthYear, PopupWindow popupWindow,
            View view, String[] months, String[] years, AdapterView.OnItemClickListener itemListener) {
        // popupWindow must already be shown and laid out, because the height of its content view
        // and its labels feed the offset below. Otherwise those heights read 0.
        View dialogView = ctx.getLayoutInflater().inflate(
                R.layout.dialog_popup_monthyear, null);
        ProgressBar progressBar = (ProgressBar) dialogView
                .findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        ListView listViewMonthYearDialog = (ListView) dialogView.findViewById(R.id.listViewDialog);
        final MonthYearAdapter adapter = new MonthYearAdapter(ctx, months, years);
        listViewMonthYearDialog.setOnItemClickListener(itemListener);
        listViewMonthYearDialog.setAdapter(adapter);
        final PopupWindow monthYearPopup = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        monthYearPopup.setOutsideTouchable(true);
        monthYearPopup.setTouchable(true);
        monthYearPopup.setFocusable(true);
        monthYearPopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        
        TextView txtMonthYear = (TextView) popupWindow.getContentView().findViewById(R.id.monthYearDialog);
    	TextView nmVendor = (TextView) popupWindow.getContentView().findViewById(R.id.nmVendor);
    	int[] screens = getScreenSize(ctx);

		 // y is the screen height minus the height of the existing popup's content. For a
		 // 1920-pixel screen and a 1200-pixel popup, y = 720.
		 int y = Math.round(screens[1] - popupWindow.getContentView().getHeight());
		 log("screens[0] " + screens[0] + "screens[1] " + screens[1] + " gety " + y  + " txtMonthYear.getHeight(): " + txtMonthYear.getHeight() + " nmVendor.getHeight(): " + nmVendor.getHeight());
		 log("popupWindow.getContentView().getHeight(): " + popupWindow.getContentView().getHeight());
		 
		
		 log("btnSingleIssue X: " +  view.getX());
	 	 log("btnSingleIssue Y: " +  view.getY());
	 	 
		 int x = -30;
		 // With room left (y > 0), the drop-down moves below the two labels plus 100 pixels. With
		 // labels of 60 and 80 pixels, y = 720 + 140 + 100 = 960. Otherwise it shifts further left
		 // and only 150 pixels down.
		 if(y > 0){
			 x = -30;
			 y = (y + txtMonthYear.getHeight() + nmVendor.getHeight()) + 100;
		 }else{
			 x = -100;
			 y = y+150;
		 }
		 
		 monthYearPopup.showAsDropDown(view, x, y);
		 // The adapter receives the popup only after it is shown, so it holds the live instance.
		 adapter.setPopupWindow(monthYearPopup);
		 
        return monthYearPopup;
    }

    public static PopupWindow showPopupVendorContent(Activity ctx,
    		VendorModel v,
            PopupWindow popupWindow, View view, ArrayList<ContentModel> contensDialog, 
            View.OnClickListener closeListener, View.OnClickListener monthYearListener, AdapterView.OnItemClickListener  itemClickListener) {
        View dialogView = ctx.getLayoutInflater().inflate(
                R.layout.dialog_popup_content, null);
        ProgressBar progressBar = (ProgressBar) dialogView
                .findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        ImageView closeDialog = (ImageView) dialogView
                .findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(closeListener);
        
        TextView nmVendor = (TextView) dialogView
                .findViewById(R.id.nmVendor);
        // v.getName() must be non-null, and the vendor name is shown in upper case in the default
        // locale.
        nmVendor.setText("" +  v.getName().toUpperCase());
        
        TextView monthYear = (TextView) dialogView.findViewById(R.id.monthYearDialog);
        // This placeholder label is replaced a few lines below by the chosen year.
        monthYear.setText(""
                +  ctx.getString(R.string.year));
        
        // The time breakdown is only logged here and is not used in the layout.
        int[] arrayTimes = v.getTimeVendor();
		log("arrayTimes[0] days: " + arrayTimes[0] + " arrayTimes[1] week: " + arrayTimes[1] + " arrayTimes[2] month: " + arrayTimes[2]);
		
        // The last comma-separated entry replaces the current-year default whenever the split
        // yields an element; "2019,2020" gives "2020". Input made only of commas splits to an
        // empty array, so the current year stays.
        String[] years = v.getYear().split(",");
        String y = getYearOnly();
        if (years != null && years.length > 0) {
            y = years[years.length - 1];
            log("get y: " + y);
        }
        monthYear.setText("" + y);
        monthYear.setOnClickListener(monthYearListener);

        GridView gridViewDialog = (GridView) dialogView.findViewById(R.id.gridView);
        // Tablets get four grid columns and phones get three.
        if (Utils.isTabletDevice(ctx)) {
            gridViewDialog.setNumColumns(4);
        } else {
            gridViewDialog.setNumColumns(3);
        }
        GridContentAdapter adapterDialog = new GridContentAdapter(ctx,
                contensDialog,
                v);
        gridViewDialog.setAdapter(adapterDialog);
        gridViewDialog
                .setOnItemClickListener(itemClickListener);

        final PopupWindow dialogPopup = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPopup.setOutsideTouchable(true);
        dialogPopup.setTouchable(true);
        dialogPopup.setFocusable(true);
        dialogPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        return dialogPopup;
    }
    
    public static PopupWindow showPopupRecommended(Activity ctx,  PopupWindow popupWindow, View view, 
    		ArrayList<ContentModel> contentsRecommended, View.OnClickListener closeListener, AdapterView.OnItemClickListener itemClickListener) {
        View dialogView = ctx.getLayoutInflater().inflate(R.layout.dialog_recommended, null);
        LinearLayout layoutTop = (LinearLayout) dialogView.findViewById(R.id.layoutTop);
        ProgressBar progressBar = (ProgressBar) dialogView
                .findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        
        Gallery galleryDialog = (Gallery) dialogView.findViewById(R.id.gallery);
		ImageAdapter imgAdapter = new ImageAdapter(ctx, contentsRecommended);
		
		galleryDialog.setAdapter(imgAdapter);
		
		
		// Items are 2 pixels apart, and the third item (index 2) starts selected.
		galleryDialog.setSpacing(2);
		galleryDialog.setSelection(2);
		
       
        galleryDialog.setOnItemClickListener(itemClickListener);
        
        // A tap on the top area runs the close listener, which lets the caller dismiss the popup.
        layoutTop.setOnClickListener(closeListener);

        final PopupWindow dialogPopup = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPopup.setOutsideTouchable(true);
        dialogPopup.setTouchable(true);
        dialogPopup.setFocusable(true);
        dialogPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        return dialogPopup;
    }

    /**
     * Builds the same vendor-content popup as showPopupVendorContent, with three differences. The
     * grid always has four columns, no item-click listener is set, and the time breakdown comes
     * from v.getDuration(). It returns the popup under "popup" and the inflated view under "view",
     * so the caller can cast them and wire the grid itself.
     */
    public static HashMap<String, Object> showPopupVendorContentGetView(Activity ctx,
    		VendorModel v,
            PopupWindow popupWindow, View gridView, ArrayList<ContentModel> contensDialog, 
            View.OnClickListener closeListener, View.OnClickListener monthYearListener) {
        View dialogView = ctx.getLayoutInflater().inflate(
                R.layout.dialog_popup_content, null);
        ProgressBar progressBar = (ProgressBar) dialogView
                .findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        ImageView closeDialog = (ImageView) dialogView
                .findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(closeListener);
        
        TextView nmVendor = (TextView) dialogView
                .findViewById(R.id.nmVendor);
        nmVendor.setText("" +  v.getName().toUpperCase());
        
        TextView monthYear = (TextView) dialogView.findViewById(R.id.monthYearDialog);
        monthYear.setText(""
                +  ctx.getString(R.string.year));
        
        int[] arrayTimes = Utils.convertTimeVendor(v.getDuration());
		log("v.getDuration(): " + v.getDuration());
		log("arrayTimes[0] days: " + arrayTimes[0] + " arrayTimes[1] week: " + arrayTimes[1] + " arrayTimes[2] month: " + arrayTimes[2]);
		
        String[] years = v.getYear().split(",");
        String y = getYearOnly();
        if (years != null && years.length > 0) {
            y = years[years.length - 1];
            log("get y: " + y);
        }
        monthYear.setText("" + y);
        monthYear.setOnClickListener(monthYearListener);

        GridView gridViewDialog = (GridView) dialogView.findViewById(R.id.gridView);
        gridViewDialog.setNumColumns(4);
        
        GridContentAdapter adapterDialog = new GridContentAdapter(ctx,
                contensDialog,
                v);
        gridViewDialog.setAdapter(adapterDialog);

        final PopupWindow dialogPopup = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPopup.setOutsideTouchable(true);
        dialogPopup.setTouchable(true);
        dialogPopup.setFocusable(true);
        dialogPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);

        HashMap<String, Object> hashMapView = new HashMap<String, Object>();
        hashMapView.put("popup", dialogPopup);
        hashMapView.put("view", dialogView);
        return hashMapView;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getUniqueImageFilename() {
        Date currentDate = new Date();
        // The random part tells apart two names made in the same second.
        Random rand = new Random();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

        String filename = formatter.format(currentDate.getTime())
                + rand.nextInt() + ".jpg";
        return filename;
    }

    /**
     * Treats null, whitespace-only strings and the literal text "null" (after trimming) as empty.
     * "  null " therefore returns true.
     */
    public static boolean isEmptyString(String text) {
        return (text == null || text.trim().equals("null") || text.trim()
                .length() <= 0);
    }

    public static String getDateNow() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateNow = formatter.format(currentDate.getTime());
        return dateNow;
    }

    /**
     * Appends a random value from 1500 to 1999 (nextInt(500) gives 0 to 499) to a 14-digit
     * timestamp, which always gives 18 characters.
     */
    public static String getFormatDate() {
        Random rand = new Random();
        int value = rand.nextInt(500) + 1500;
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNow = formatter.format(currentDate.getTime());
        return dateNow + value;
    }

    /**
     * Expects input like "yyyy-MM-dd HH:mm:ss" and returns the full month name and the year in the
     * default locale. Null or unparseable input returns "".
     */
    public static String getMonthYearOnly(String dateString) {
        String myFormat = "yyyy-MM-dd HH:mm:ss"; // your format
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        String res = "";
        try {
            Date dateObj = sdf.parse(dateString);
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
            res = formatter.format(dateObj.getTime());
        } catch(Exception ex) {
        }
        return res;
    }
    
    /**
     * Returns the two-digit month number, "01" to "12", not a name.
     */
    public static String getMonthNameOnly() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String month = formatter.format(currentDate.getTime());
        return month;
    }
    
    /**
     * Gives the full month name in the default locale.
     */
    public static String getMonthNameFullOnly() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
        String month = formatter.format(currentDate.getTime());
        return month;
    }

    public static String getYearOnly() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String dateNow = formatter.format(currentDate.getTime());
        return dateNow;
    }

    /**
     * Day-month-year with dashes, each zero-padded, e.g. "05-03-" followed by the four-digit year.
     */
    public static String getDateOnly() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateNow = formatter.format(currentDate.getTime());
        return dateNow;
    }
    
    /**
     * Returns the full weekday name in the default locale.
     */
    public static String getDayOnly() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String dateNow = formatter.format(currentDate.getTime());
        return dateNow;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int[] getScreenSize(Activity activity) {
        // Starts from the display metrics, which can exclude system decorations. Each reflective
        // probe that succeeds then overrides the previous values, and getRealSize wins when
        // present. The result is {width, height} in pixels.
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Prefer the raw size (including system decorations) when the hidden methods exist
        try {
            width = (Integer) Display.class.getMethod("getRawWidth")
                    .invoke(display);
            height = (Integer) Display.class.getMethod("getRawHeight")
                    .invoke(display);
        } catch (Exception ignored) {
        }
        // Reflection lets this run on platforms where getRealSize does not exist; the failure is
        // ignored and the earlier values stay.
        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(
                    display, realSize);
            width = realSize.x;
            height = realSize.y;
        } catch (Exception ignored) {
        }
        int[] screens = {width, height};
        return screens;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null gives false; otherwise the whole sequence must match the platform email pattern.
        return (target == null) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String getIMEITelephone(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // "0000" is returned only when getDeviceId throws, for example for a missing permission.
        // If the call returns null, null is returned.
        String res = "0000";
        try {
            res = tm.getDeviceId();
        } catch(Exception ex) {

        }
        return res;
    }

    public static String getUniqueImageFilenameDownloaded() {

        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

        // Has no random part, so two calls within the same second return the same name.
        String filename = formatter.format(currentDate.getTime()) + ".jpeg";
        return filename;

    }

    /**
     * Returns null on any non-200 status, on a missing entity or on an exception. In the exception
     * case the request is aborted. decodeStream itself returns null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);
        Bitmap bitmap;
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();

                    bitmap = BitmapFactory.decodeStream(inputStream);


                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            // The client is closed on every path, including the early returns.
            if (client != null) {
                client.close();
            }
        }
        return null;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream (-1). Errors are swallowed, so
     * the caller cannot tell a partial copy from a full one. Neither stream is closed; the caller
     * keeps ownership of both.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Read byte from input stream

                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }

                // Write byte from output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {

        }
    }

    public static void call(Activity act, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        act.startActivity(callIntent);
    }

    public static void showDialogEmail(Activity act, ArrayList<String> datas) {
        final CharSequence[] items = datas.toArray(new String[datas.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Pilih Email");
        // -1 means no item starts checked.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = items[which].toString();
            }
        });
        builder.show();
    }

    /**
     * Keeps the last account name that looks like an email, but stops at the first one containing
     * "gmail". Given a non-email name, then a work address, then a gmail address, it returns the
     * gmail one.
     */
    public static String getAccountGoogleUser(Context context) {
        String res = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                res = account.name;
                if (res.indexOf("gmail") > -1) {
                    break;
                }
            }
        }

        // When no account name looks like an email, falls back to the first account's name. With
        // no accounts at all, the result is "".
        if (accounts.length > 0 && res.length() < 1) {
            res = accounts[0].name;
        }
        log("get email address: " + res);
        return res;
    }

    public static String getPhoneNumberOwner(Context ctx) {
        TelephonyManager info = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null when the number is unknown, and that is mapped to "".
        String phoneNumber = info.getLine1Number();
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Any failure while building or applying the policy is swallowed, leaving the previous policy
     * in place.
     */
    public static void setPolicyThread() {
        try {
            // Permit everything on the current thread, including network access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception e) {

        }
    }

    public static void toast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }


    /**
     * Logs at error level under one fixed tag, so these messages show even with verbose output
     * filtered out.
     */
    public static void log(String text) {
        Log.e("Utils TAG", text);
    }

}
