/*
 * Shows the signed-in member's name and photo, opens the edit, notification, about and legal
 * pages, and on a confirmed sign-out returns RESULT_OK to the caller. Tapping the photo opens a
 * full-screen popup, and tapping inside it offers the gallery or the camera. The picked picture
 * comes back through onActivityResult, where it is decoded, shrunk if it is too wide, and recorded
 * in the shared path and bitmap fields. After a short delay an AsyncTask uploads the file at path.
 * When the server answers with code "200", the returned user record is saved to SharedPref and
 * member is rebuilt from it to refresh the photo. The popup must already be showing before a
 * picture result is handled.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.extend.CircleImageView;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.Constant;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ProfilePage extends Activity{
	
	ImageView btnBack;
	TextView textSignout, textProfile, textNotification,
	textAboutUs, textLegal, nameProfile;
	/**
	 * Holds an empty model only until onCreate loads the stored member.
	 */
	UserModel member = new UserModel();
	CircleImageView imageProfile, imageProfileDialog;
	ImageLoader imgLoader, imgLoaderDialog;
	ProgressBar progressBarDialog;
	/**
	 * Counts how many times the popup was opened since it was last dismissed; any value above zero
	 * makes Back close the popup instead of leaving the page.
	 */
	int counterBack = 0;
	PopupWindow popupWindow;
	/**
	 * These request codes keep camera and gallery results apart from each other and from code 100,
	 * which the edit-profile page uses.
	 */
	private static final int PICK_FROM_CAMERA = 41;
	private static final int PICK_FROM_FILE = 42;
	/**
	 * Keeps the most recent upload task so that a newer upload can cancel it.
	 */
	ProsesUploading prosesUploading;
	/**
	 * The file URI the camera writes into. It is set before the camera starts and read back when
	 * the result arrives.
	 */
	private Uri mImageCaptureUri;
	String fileName = "";
	/**
	 * The most recently decoded picture and, below it, the file path that ProsesUploading uploads.
	 */
	public Bitmap bitmap = null;
	public String path = null;
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.profile);
		Utils.setPolicyThread();
		member = UserModel.UserModelFromJson(this);
		
		nameProfile = (TextView)findViewById(R.id.nameProfile);
		textProfile = (TextView)findViewById(R.id.textProfile);
		textNotification = (TextView)findViewById(R.id.textNotification);
		textAboutUs = (TextView)findViewById(R.id.textAboutUs);
		textLegal = (TextView)findViewById(R.id.textLegal);
		textSignout = (TextView)findViewById(R.id.textSignout);
		btnBack = (ImageView)findViewById(R.id.btnBack);
		imageProfile = (CircleImageView)findViewById(R.id.imageProfile);
		
		nameProfile.setText(""+member.getFullname());
		
		imgLoader = new ImageLoader(this);
		// A remote photo is loaded only when the stored value is longer than 5 characters;
		// otherwise the image set in the layout stays.
		if(member.getFotoMember().length() > 5){
			String uri = member.getFotoMember();
			imgLoader.DisplayImage(uri, 
					R.drawable.profile, 
					imageProfile);
		}
		
		imageProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogProfilePicture(imageProfile);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		textSignout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmationSignout();
			}
		});
		
		textProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100 makes onActivityResult reload member and the name whenever the
				// editor returns, whatever its result code.
				startActivityForResult(new Intent(ProfilePage.this, EditProfilePage.class), 100);				
			}
		});
		
		textNotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfilePage.this, NotificationPage.class));				
			}
		});
		
		textAboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfilePage.this, AboutUsPage.class));				
			}
		});
		
		textLegal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfilePage.this, LegalNoticePage.class));								
			}
		});
		
	}	
	
	public void showConfirmationSignout(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("Are you sure to signing out?");
		builder1.setCancelable(true);
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {						
						// This page only reports the confirmed sign-out; the caller acts on
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				});            
		builder1.setNegativeButton("No", null);
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	
	/**
	 * Inflates dialog_profile and makes its image a square of screen width minus 100 px, so a 1080
	 * px wide screen gives 980x980. The image first shows the drawable already on screen, then
	 * reloads from the member's URL. Each call increments counterBack.
	 */
	public void showDialogProfilePicture(ImageView imgBackground){			
		counterBack++;
			
		
		View vg = getLayoutInflater().inflate(R.layout.dialog_profile, null);	
		progressBarDialog = (ProgressBar) vg.findViewById(R.id.progressBar);
		progressBarDialog.setVisibility(View.GONE);
		
		imageProfileDialog = (CircleImageView)vg.findViewById(R.id.imageProfile);
		
		int[] getScreens = Utils.getScreenSize(this);
		Utils.log("width: "+getScreens[0]+" height: "+getScreens[1]);
		Utils.log("width/2: "+(getScreens[0]/2)+" height/2: "+(getScreens[1]/2));
		
		ViewGroup.LayoutParams imgLayout = imageProfileDialog.getLayoutParams();
		
		int getWidth = getScreens[0] - 100;
		
		imgLayout.width = getWidth;
		imgLayout.height = getWidth;
				
		imageProfileDialog.setLayoutParams(imgLayout);
		
		// Copying the current drawable means the popup shows a picture at once, while
		// imgLoaderDialog fetches the URL.
		imageProfileDialog.setImageDrawable(imgBackground.getDrawable());
		
		imageProfileDialog.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showChoicePicture();
			}
		});
		
		imgLoaderDialog = new ImageLoader(this);
		if(member.getFotoMember().length() > 5){
			String uri = member.getFotoMember();
			imgLoaderDialog.DisplayImage(uri, 
					R.drawable.profile, 
					imageProfileDialog);
			
		}
		
		// The popup covers the whole window; nameProfile is passed only as the anchor view that
		// showAtLocation requires.
		popupWindow =   new PopupWindow(vg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAtLocation(nameProfile, Gravity.TOP|Gravity.RIGHT, 0, 0);
	}
	
	/**
	 * "Gallery" starts startFilePicker and "Camera" starts startCamera; "Cancel" just closes the
	 * dialog.
	 */
	public void showChoicePicture(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("Choose picture?");
		builder1.setCancelable(true);
		builder1.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						startFilePicker();
					}
				});            
		builder1.setNeutralButton("Camera",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						startCamera();
					}
				});
		builder1.setNegativeButton("Cancel", null);
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	
	public void startCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);			
		// The current time in milliseconds makes each capture's file name distinct, so an earlier
		// capture is not overwritten.
		fileName = "c_img"+String.valueOf(System.currentTimeMillis ())+".jpg";
		File file = new File(Environment.getExternalStorageDirectory(), "higoapps/"+fileName);		
		// Creates the higoapps folder on external storage so the camera app can write into it.
		file.getParentFile().mkdirs();
    	mImageCaptureUri = Uri.fromFile(file);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void startFilePicker(){
		Intent intent = new Intent();
		intent.setType("image/*");					
		intent.setAction(Intent.ACTION_GET_CONTENT);				
		
		// A chooser lets the user pick which app supplies the image; its result arrives under
		// PICK_FROM_FILE.
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 100) {
			try {
				member = UserModel.UserModelFromJson(this);
				nameProfile.setText(""+member.getFullname());
			} catch (Exception e) {}
		}
		
				
		// A page recreated while the camera or gallery was open has lost the popup and the capture
		// URI, so its picture result is dropped.
		if (resultCode == RESULT_OK && imageProfileDialog != null) {
			            
            System.gc();
            if (requestCode == PICK_FROM_FILE) {
            	
            	// The path is resolved first through the MediaStore DATA column, then from the
            	// URI's own path.
            	mImageCaptureUri = data.getData();
                path = getRealPathFromURI(data.getData()); 
                
                if (path == null) {
    				path = data.getData().getPath();
    			}
                Utils.log("activity result, path from file is -> "+String.valueOf(path == null));
                if(path != null){                	
                	// Decodes at full size. If decoding returns null, getWidth throws, the
                	// exception is caught, a toast is shown and the result is dropped.
                	bitmap = BitmapFactory.decodeFile(path);
            		try {
                		
            			int ww = bitmap.getWidth();
        				int hh = bitmap.getHeight();
        				
        				// May replace path and bitmap with a smaller re-encoded copy, which is
        				// what then gets uploaded.
        				autoResizeImage(ww, hh);
        			} catch (Exception e) {
        				Utils.toast(this, "Imaga error, try another one...");
        				return;
        			}
                }
                Utils.log("activity result, bitmap from file is -> "+String.valueOf(bitmap == null));
                if(bitmap != null){                	
                	imageProfileDialog.setImageBitmap(bitmap);
        			imageProfileDialog.refreshDrawableState();			
        			
        			System.gc();
        			
        			// Schedules the upload of whatever path now points to.
        			updateImageProfile();
                }
                              
            } else if (requestCode == PICK_FROM_CAMERA) {
            	// The camera wrote its picture to the file chosen in startCamera, so that file's
            	// path is read back here.
            	path = mImageCaptureUri.getPath();
            	
            	BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inScaled = true;
        		// A bounds-only decode fills outWidth and outHeight without allocating pixels,
        		// which calculateInSampleSize needs.
        		options.inJustDecodeBounds = true;

                /** Decode Bitmap bounds **/
                bitmap = BitmapFactory.decodeFile(path, options);

                // For a 3264x2448 capture the result is 7, so the second decode yields roughly
                // 466x350.
                options.inSampleSize = calculateInSampleSize(options, 450, 450);
                options.inPurgeable = true;
                options.inJustDecodeBounds = false;
                
                /** Create Bitmap and Scale **/
                bitmap = BitmapFactory.decodeFile(path, options);
                if(bitmap != null){
                	// The preview is forced to 512x512 without keeping the aspect ratio; this
                	// bitmap is only for display.
                	bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
                }
            	
            	Utils.log("activity result, bitmap from camera is -> "+String.valueOf(bitmap == null));
                Utils.log("activity result, path from camera is -> "+String.valueOf(path == null));
                if(bitmap !=null){                	
                	imageProfileDialog.setImageBitmap(bitmap);
        			imageProfileDialog.refreshDrawableState();			
        			
        			// Re-decodes the original capture at path and possibly resizes it, so the
        			// uploaded file comes from the full capture rather than from the 512x512
        			// preview.
        			checkImageFile();
        			System.gc();
        			
        			updateImageProfile();
                }
                
            } else {
            	Utils.log("That's not a valid request code! -> "+requestCode);
                return;
            }

        }
	}
	
	/**
	 * Decodes the file at path at full size and passes its dimensions to autoResizeImage, which
	 * may redirect path to a smaller copy.
	 */
	public void checkImageFile(){
		bitmap = BitmapFactory.decodeFile(path);
		
		int ww = bitmap.getWidth();
		int hh = bitmap.getHeight();
		
		autoResizeImage(ww, hh);
	}
	
	/**
	 * Only images at least Constant.WIDTH_DEFAULT_UPLOAD wide are changed. They are scaled to that
	 * width with the ratio kept, so a 4000x3000 image gets height WIDTH_DEFAULT_UPLOAD*3000/4000,
	 * rounded down. The result is saved as a JPEG under a unique name in higoapps, and path and
	 * bitmap are switched to that file. Narrower images leave path and bitmap untouched.
	 */
	public void autoResizeImage(int ww, int hh){
		if( ww >= Constant.WIDTH_DEFAULT_UPLOAD ){
			
			int newWidth = Constant.WIDTH_DEFAULT_UPLOAD;
	    	int newHeight = (Constant.WIDTH_DEFAULT_UPLOAD*hh)/ww;
	    	
	    	Bitmap out = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	    	String fileName = Utils.getUniqueImageFilename();
	    	File file = new File(Environment.getExternalStorageDirectory() + File.separator + "higoapps"
					, fileName);
			file.getParentFile().mkdirs();
			
			try {			    
			    FileOutputStream fOut = new FileOutputStream(file);
			    out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			    fOut.flush();
			    fOut.close();
			    
			    // Both bitmaps are recycled before the saved file is decoded again, so only one
			    // copy stays in memory.
			    bitmap.recycle();
			    out.recycle();
	
			    // path is reassigned only after the file has been written, so a failed write
			    // leaves path at the original image.
			    path = Environment.getExternalStorageDirectory() + File.separator + "higoapps" + File.separator + fileName;
			    bitmap = BitmapFactory.decodeFile(path);
			    
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Asks the provider for the DATA column, falls back to DISPLAY_NAME when DATA is missing, and
	 * returns null if there is no cursor or no row. managedQuery ties the cursor to this
	 * activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
    	String ret = null;
		String [] proj={MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor = managedQuery( contentUri,
		proj, // Which columns to return
		null, // WHERE clause; which rows to return (all rows)
		null, // WHERE clause selection arguments (none)
		null); // Order-by clause (none)
		if (cursor != null) {
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index == -1) {
				column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			}
			if (cursor.moveToFirst()) {
				ret = cursor.getString(column_index);
			}
		}
		return ret;
    }
    
    /**
     * Returns the larger of the rounded width and height ratios. For 3264x2448 against 450x450
     * these are 7 and 5, so it returns 7. An image smaller than half the requested size gives 0,
     * which BitmapFactory treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        final int stretch_width = Math.round((float) width / (float) reqWidth);
        final int stretch_height = Math.round((float) height / (float) reqHeight);
        
        int sampleSize = stretch_height;
        if(stretch_width > stretch_height){
        	
        	sampleSize = stretch_width;
        }

        return sampleSize;
    }
	
	/**
	 * Posts the upload 900 ms later on the thread that called this method, which here is the main
	 * thread inside onActivityResult.
	 */
	void updateImageProfile(){		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
		    public void run() {
		    	
				if(prosesUploading !=null){
					// Cancelling the earlier task means its onPostExecute is skipped, so only the
					// latest upload updates the popup and the photo.
					prosesUploading.cancel(true);
				}
				
				prosesUploading = new ProsesUploading();
				prosesUploading.execute();
		    }
		};
		handler.postDelayed(runnable, 900);
	}
	
	@Override
    public void onBackPressed()
    {	
		// A non-zero counterBack means the popup is open, so Back only closes it.
		if(counterBack > 0){
			popupWindow.dismiss();
			counterBack = 0;
		}else{
			super.onBackPressed();
			
	        this.finish();
		}        
    }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows the popup's spinner, uploads the file at path in the background, then closes the popup
	 * and either refreshes the photo or shows a failure toast.
	 */
	public class ProsesUploading extends AsyncTask<Void, Void, Void>{
		/**
		 * Becomes true only when the server's "code" is the string "200".
		 */
		boolean check = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				if(popupWindow.isShowing()){
					progressBarDialog.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {}
			
			check = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The two-second sleep runs on the background thread, so it delays the upload without
			// blocking the screen.
			SystemClock.sleep(2000);
			try {
								
				if(path != null){
					File checkFile = new File(path);
					if(checkFile.exists()){
						FileInputStream fileUpload = new FileInputStream(checkFile);
						SystemClock.sleep(300);
						
						String resp = PushServer.uploadImageProfile(ProfilePage.this, fileUpload, path, member.getIdMember());
						
						JSONObject json = new JSONObject(resp);
						
						// The first element of the "result" array is saved as the login response,
						// and the reload in onPostExecute rebuilds member from it.
						if("200".equals(json.getString("code"))){
							check = true;							
							
							JSONObject jData = json.getJSONArray("result").getJSONObject(0);
										
							Utils.log("Data response login; "+jData.toString());
							
							SharedPref.saveResponseUserLoginPref(ProfilePage.this, jData.toString());
						}						
						
						System.gc();
					}
				}						
			} catch (Exception e) {}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// counterBack is reset together with the dismissal so that the next Back leaves the
			// page.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
				counterBack = 0;
			}
			
			if(check){
				member = UserModel.UserModelFromJson(ProfilePage.this);
				if(member.getFotoMember().length() > 5){
					String uri = member.getFotoMember();
					imgLoader.DisplayImage(uri, 
							R.drawable.profile, 
							imageProfile);
				}
			}else{
				// Shown for a missing file, a non-"200" code or any exception in doInBackground,
				// because all of them leave check false.
				Utils.toast(ProfilePage.this, "Process failed...");
			}
		}		
	}
}
