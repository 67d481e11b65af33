/*
 * Holds shared settings for the app: server endpoint addresses, image upload sizing and JPEG
 * quality, storage folder names, category labels and English month names, plus a lookup from a
 * month name to its number.
 */
package com.elbevex.higo.util;

public class Constant {
	
	public static final String URI_BASE = "http://app-server.example/";
	public static final String URI_BASE_API = URI_BASE + "api/";
	/**
	 * Built from the two bases above, so changing URI_BASE moves every endpoint together.
	 */
	public static final String URL_API_UPLOAD_IMAGE = URI_BASE_API + "upload_image_android.php";
	public static final int WIDTH_DEFAULT_UPLOAD = 1024;
	public static final int MAX_COMPRESS_SIZE = 90;
	public static final String FOLDER_NAME = "higoapps";
	public static final String FOLDER_NAME_TEMP = FOLDER_NAME + "/temp";
	public static final String FOLDER_NAME_IMAGE = FOLDER_NAME + "/image";
	public static final String[] CATEG_NAME = {"Travel", "News", "Women's Lifestyle", 
		"Men's Lifestyle", "Sport", "Business & Finance", "Entertainment", "Science & Technology"};
	/**
	 * Index 0 is a blank entry so that each index equals its month number, e.g. MONTHS[3] is
	 * "March".
	 */
	public static final String[] MONTHS = {"", "January", "February", "March", "April", "May", 
		"June", "July", "August", "September", "October", "November", "December"};
	
	/**
	 * Matching is exact and case-sensitive, so "march" or any unknown name returns 0; a null name
	 * throws NullPointerException before any branch.
	 */
	public static int getNumberFromMonth(String m) {
		int r = 0;
		if (m.equals("January")) {
			r = 1;
		} else if (m.equals("February")) {
			r = 2;
		} else if (m.equals("March")) {
			r = 3;
		} else if (m.equals("April")) {
			r = 4;
		} else if (m.equals("May")) {
			r = 5;
		} else if (m.equals("June")) {
			r = 6;
		} else if (m.equals("July")) {
			r = 7;
		} else if (m.equals("August")) {
			r = 8;
		} else if (m.equals("September")) {
			r = 9;
		} else if (m.equals("October")) {
			r = 10;
		} else if (m.equals("November")) {
			r = 11;
		} else if (m.equals("December")) {
			r = 12;
		}
		return r;
	}
}
