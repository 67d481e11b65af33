/*
 * Sends data to the HTTP server in two ways. getResponsePush posts an already form-encoded string
 * to any URL and returns the response body. uploadImageProfile re-encodes an image stream as JPEG,
 * turns it into Base64 text and posts it with a file name, member id and the current date to the
 * fixed upload endpoint. Both catch every exception and return an empty string on failure, so
 * callers cannot tell an error apart from an empty reply.
 */
package com.elbevex.higo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PushServer {
	
	public static String getResponsePush(String wurl, String data) {
		StringBuilder str = new StringBuilder();
		 
		try{			        
            URL urMember = new URL(wurl.trim());
            URLConnection conn = urMember.openConnection();
	         conn.setDoOutput(true);
	         conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");            
	         // The length and the written body both come from getBytes() in the platform default
	         // charset, so the two always agree.
	         conn.addRequestProperty("Content-Length", data.getBytes().length + "");
	         OutputStream os = conn.getOutputStream();
	         os.write(data.getBytes());
	         os.close();
	         // Lines are joined without separators, so a reply of "ok\ndone" comes back as
	         // "okdone".
	         BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         String line;
			while ((line = rd.readLine()) != null) {
			  str.append(line);
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any partly read response so a failure always yields an empty string.
			str.setLength(0);
		}
		  return str.toString();
	}
	
	public static String uploadImageProfile(Context context, FileInputStream filestream, String file, String idmember) {
		String r = "";
		try {
			Utils.log("prepare push upload update image URL API: " + Constant.URL_API_UPLOAD_IMAGE);
			
			String namefile = "";
			String imgContent = "";
			Utils.log("fileStream: " + filestream + " file: " + file + " idmember: " + idmember);

			// With a null stream, the image and filename fields are sent empty, but the request
			// still goes out with the member id and date.
			if(filestream != null){
				// decodeStream returns null for data it cannot decode; the compress call then
				// throws, and the outer catch returns an empty result.
				Bitmap bitmapOrg = BitmapFactory.decodeStream(filestream);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// MAX_COMPRESS_SIZE is used as JPEG quality on the 0 to 100 scale, so 90 keeps
				// most detail while shrinking the upload.
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG, Constant.MAX_COMPRESS_SIZE, stream);
				byte[] byte_arr = stream.toByteArray();
				namefile = file;
				try {
					stream.flush();
					stream.close();
				} catch (Exception e) {}
				imgContent = Base64.encodeToString(byte_arr, true);
			}
        	 		
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
    		nameValuePairs.add(new BasicNameValuePair("image", imgContent));
    		nameValuePairs.add(new BasicNameValuePair("filename", namefile));
    		nameValuePairs.add(new BasicNameValuePair("id_member", idmember));
    		nameValuePairs.add(new BasicNameValuePair("dataTime", Utils.getDateNow()));
    	        
    	    HttpClient httpclient = new DefaultHttpClient();
    	    HttpPost httppost = new HttpPost(Constant.URL_API_UPLOAD_IMAGE);
    	    // The form entity URL-encodes each value, so the Base64 text survives characters such
    	    // as + and /.
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    	    HttpResponse response = httpclient.execute(httppost);
    	        
    	    String dataJson = EntityUtils.toString(response.getEntity()); 
    	    // Shutdown comes only after the body has been read, because the entity is read from
    	    // the open connection.
    	    httpclient.getConnectionManager().shutdown();
    	    r = dataJson;
    	    Utils.log("response uploaded: " + r); 
    	    
		}catch (Exception e) {
        	e.printStackTrace();
            Utils.log("Error in http connection "+e.getMessage());
        }
		return r;
	}
}
