/*
 * Keeps the app's persisted strings (profile fields, lock, pin and password values, a status flag
 * and many cached response strings) in one private SharedPreferences file named by NAME_PREF. Most
 * keys below have their own save/get pair, each of which opens the file through the given Context,
 * writes one value with commit, and reads it back with "" as the default. saveAllPref and
 * getAllPref move nine of those keys together as a positional list in a fixed order.
 * clearAllPreferenceRelated blanks a subset of keys and then asks an ImageLoader to clear its
 * cache.
 */
package com.elbevex.higo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Stateless holder of static helpers; all state lives in the preferences file, so a value written
 * through one Context is read back through any other Context of the same app.
 */
public class SharedPref {

    /**
     * File name passed to every getSharedPreferences call; renaming it points all helpers at a
     * new, empty file, and every getter would then return "".
     */
    public static final String NAME_PREF  = "higoapps_pref";

    /**
     * The key strings are the names stored on disk, so changing a value leaves data saved under
     * the old name unreachable and getters fall back to "".
     */
    public static final String KEY_STATUS_PREF  = "status_pref";
    public static final String KEY_RESPONSE_API_PREF  = "response_api_pref";
    public static final String KEY_RESPONSE_USERLOGIN_PREF  = "response_userlogin_pref";
    public static final String KEY_RESPONSE_VENDOR_PREF  = "response_vendor_pref";
    public static final String KEY_RESPONSE_CATEGORY_PREF  = "response_category_pref";
    public static final String KEY_RESPONSE_RECOMMENDED_PREF  = "response_recommended_pref";
    /**
     * The constant's name and its stored value are spelled differently; the value is what is
     * persisted, and only this constant is used to reach it.
     */
    public static final String KEY_RESPONSE_CONTENTARTILCE_PREF  = "response_contentarticle_pref";
    public static final String KEY_RESPONSE_ALLCONTENT_PREF  = "response_allcontent_pref";
    public static final String KEY_RESPONSE_SUBSCRIBECONTENT_PREF  = "response_subscribecontent_pref";
    public static final String KEY_RESPONSE_BUYCONTENT_PREF  = "response_buycontent_pref";
    /**
     * Separate from KEY_RESPONSE_SUBSCRIBECONTENT_PREF; saveResponseSubscriptionPref and
     * saveResponseSubscribeContentPref write to different entries.
     */
    public static final String KEY_RESPONSE_SUBSCRIBE_PREF  = "response_subscribe_pref";
    public static final String KEY_RESPONSE_SINGLEISSUE_PREF  = "response_singleissue_pref";
    public static final String KEY_RESPONSE_WISHLIST_PREF  = "response_wishlist_pref";
    public static final String KEY_RESPONSE_SEARCH_PREF  = "response_search_pref";
    public static final String KEY_RESPONSE_CONTENTFREE_PREF  = "response_contentfree_pref";
    public static final String KEY_RESPONSE_CONTENTDIALOG_PREF  = "response_contentdialog_pref";
    public static final String KEY_RESPONSE_MONTHYEAR_PREF  = "response_monthyear_pref";

    /**
     * Keys for single user fields; email, name, latitude, address, status, response API, lock, pin
     * and password are also the nine positions used by saveAllPref and getAllPref.
     */
    public static final String KEY_EMAIL_PREF="email_pref";
    public static final String KEY_NAME_PREF="name_pref";
    public static final String KEY_LATITUDE_PREF="latitude_pref";
    public static final String KEY_ADDRESS_PREF="address_pref";
    public static final String KEY_MSISDN_PREF="msisdn_pref";
    public static final String KEY_LOCK_PREF="lock_pref";
    public static final String KEY_PIN_PREF="pin_pref";
    public static final String KEY_PASSWORD_PREF="password_pref";
    public static final String KEY_TIPEADMIN_PREF="tipeadmin_pref";

    /**
     * Resets eight keys by overwriting them rather than removing them: seven become "" and status
     * becomes "0". Email, name, latitude, address, the API response, lock, the number saved by
     * saveNoHPPref and the other cached responses are left as they are.
     */
    public static void clearAllPreferenceRelated(Context context){

        // Each helper commits on its own, so this method performs eight separate writes; if it
        // stops partway, the earlier keys are already reset and the later ones still hold their
        // old values.
        saveResponseUserLoginPref(context,"");
        // After a reset, getStatusPref returns "0", while on a fresh install it returns the
        // default "", so code that checks status sees two different "not set" values.
        saveStatusPref(context,"0");
        saveResponseSingleIssuePref(context,"");
        saveResponseSubscriptionPref(context,"");
        saveResponseWishListPref(context,"");
        saveResponseMonthYearPref(context,"");
        savePasswordPref(context,"");
        savePinPref(context,"");

        // Builds an ImageLoader on the same Context only to call clearCache; this runs after all
        // the preference writes have been committed.
        ImageLoader img = new ImageLoader(context);
        img.clearCache();
    }

    /**
     * Expects a list of at least nine strings in this order: 0 email, 1 name, 2 latitude, 3
     * address, 4 status, 5 API response, 6 lock, 7 pin, 8 password. A shorter list throws
     * IndexOutOfBoundsException, a null entry throws NullPointerException at trim(), and entries
     * past index 8 are ignored.
     */
    public static void saveAllPref(Context context, ArrayList<String> s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        // One editor collects all nine puts, so the single commit below writes them together
        // instead of as nine separate disk writes.
        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_EMAIL_PREF,s.get(0).trim());
        prefEdit.putString(KEY_NAME_PREF,s.get(1).trim());
        prefEdit.putString(KEY_LATITUDE_PREF,s.get(2).trim());
        prefEdit.putString(KEY_ADDRESS_PREF,s.get(3).trim());
        prefEdit.putString(KEY_STATUS_PREF,s.get(4).trim());
        prefEdit.putString(KEY_RESPONSE_API_PREF,s.get(5).trim());
        prefEdit.putString(KEY_LOCK_PREF,s.get(6).trim());
        prefEdit.putString(KEY_PIN_PREF,s.get(7).trim());
        prefEdit.putString(KEY_PASSWORD_PREF,s.get(8).trim());
        // commit returns after the write is persisted; its boolean result is discarded here.
        prefEdit.commit();
    }

    /**
     * Returns a new nine-element list in the same positional order that saveAllPref expects, so a
     * list read here can be edited by index and passed straight back to it.
     */
    public static ArrayList<String> getAllPref(Context context){

        ArrayList<String> s = new ArrayList<>();

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,Context.MODE_PRIVATE);

        // Missing keys come back as "", so every position is always filled, and an unset field
        // cannot be told apart from one saved as empty.
        s.add(sharedPref.getString(KEY_EMAIL_PREF,""));
        s.add(sharedPref.getString(KEY_NAME_PREF,""));
        s.add(sharedPref.getString(KEY_LATITUDE_PREF,""));
        s.add(sharedPref.getString(KEY_ADDRESS_PREF,""));
        s.add(sharedPref.getString(KEY_STATUS_PREF,""));
        s.add(sharedPref.getString(KEY_RESPONSE_API_PREF,""));
        s.add(sharedPref.getString(KEY_LOCK_PREF,""));
        s.add(sharedPref.getString(KEY_PIN_PREF,""));
        s.add(sharedPref.getString(KEY_PASSWORD_PREF,""));

        return s;
    }

    //NO HP

    public static void saveNoHPPref (Context context, String s){

        // Stores the string under KEY_MSISDN_PREF. This key is outside saveAllPref and
        // clearAllPreferenceRelated, so it is changed only through this method.
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // As documented for SharedPreferences, putString with a null value removes the key, so the
        // matching getter then returns "".
        prefEdit.putString(KEY_MSISDN_PREF,s);
        prefEdit.commit();
    }

    /**
     * Returns "" until saveNoHPPref has been called.
     */
    public static String getNoHPPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_MSISDN_PREF,"");
    }

    //EMAIL

    public static void saveEmailPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_EMAIL_PREF,s);
        prefEdit.commit();
    }

    /**
     * Returns "" when nothing is stored. saveAllPref writes this key too, so the last of the two
     * writers wins.
     */
    public static String getEmailPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_EMAIL_PREF,"");
    }

    //NAME

    public static void saveNamePref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_NAME_PREF,s);
        prefEdit.commit();
    }

    public static String getNamePref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_NAME_PREF,"");
    }

    //LATITUDE

    public static void saveLatitudePref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // Stored as plain text; no number parsing or range check happens here, so any string the
        // caller passes is kept as is.
        prefEdit.putString(KEY_LATITUDE_PREF,s);
        prefEdit.commit();
    }

    public static String getLatitudePref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_LATITUDE_PREF,"");
    }

    //ADDRESS

    public static void saveAddressPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // Also written by saveAllPref at index 3; whichever save runs last decides the value.
        prefEdit.putString(KEY_ADDRESS_PREF,s);
        prefEdit.commit();
    }

    public static String getAddressPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_ADDRESS_PREF,"");
    }

    /**
     * Shares KEY_RESPONSE_API_PREF with position 5 of saveAllPref and getAllPref;
     * clearAllPreferenceRelated does not reset it.
     */
    public static void saveResponseAPIPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_API_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseAPIPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_API_PREF,"");
    }

    /**
     * clearAllPreferenceRelated writes "" through this method, so after a reset the getter returns
     * "" just as it does before any login response is saved.
     */
    public static void saveResponseUserLoginPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_USERLOGIN_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseUserLoginPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_USERLOGIN_PREF,"");
    }

    /**
     * Overwrites the whole stored string on each call; nothing is appended or merged with what was
     * there before.
     */
    public static void saveResponseAllContentPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_ALLCONTENT_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseAllContentPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_ALLCONTENT_PREF,"");
    }

    public static void saveResponseSubscribeContentPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_SUBSCRIBECONTENT_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseSubscribeContentPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_SUBSCRIBECONTENT_PREF,"");
    }

    /**
     * Like every response saver here, this one commits synchronously and ignores commit's result.
     */
    public static void saveResponseBuyContentPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_BUYCONTENT_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseBuyContentPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_BUYCONTENT_PREF,"");
    }

    public static void saveResponseVendorPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_VENDOR_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseVendorPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_VENDOR_PREF,"");
    }

    public static void saveResponseCategoryPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_CATEGORY_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseCategoryPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_CATEGORY_PREF,"");
    }

    /**
     * The getter for this key is spelled getResponseWishlistPref, with a lowercase l.
     * clearAllPreferenceRelated blanks the key.
     */
    public static void saveResponseWishListPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_WISHLIST_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseWishlistPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_WISHLIST_PREF,"");
    }

    /**
     * Writes KEY_RESPONSE_SUBSCRIBE_PREF, which clearAllPreferenceRelated blanks; the similarly
     * named subscribe-content entry is not touched by a reset.
     */
    public static void saveResponseSubscriptionPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_SUBSCRIBE_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseSubscriptionPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_SUBSCRIBE_PREF,"");
    }

    /**
     * Blanked by clearAllPreferenceRelated, as are the wishlist, subscription and month-year
     * entries.
     */
    public static void saveResponseSingleIssuePref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_SINGLEISSUE_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseSingleIssuePref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_SINGLEISSUE_PREF,"");
    }

    /**
     * The method names mention vendor, but the key used is KEY_RESPONSE_SEARCH_PREF, not
     * KEY_RESPONSE_VENDOR_PREF, so search results and vendor responses are stored apart.
     */
    public static void saveResponseSearchVendorPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_SEARCH_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseSearchVendorPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_SEARCH_PREF,"");
    }

    public static void saveResponseContentFreePref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_CONTENTFREE_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseContentFreePref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_CONTENTFREE_PREF,"");
    }

    /**
     * Shares NAME_PREF with the other savers, so each commit writes this value together with
     * whatever other changes are pending in that file.
     */
    public static void saveResponseContentDialogPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_CONTENTDIALOG_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseContentDialogPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_CONTENTDIALOG_PREF,"");
    }

    /**
     * clearAllPreferenceRelated passes "" here during a reset.
     */
    public static void saveResponseMonthYearPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_MONTHYEAR_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseMonthYearPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_MONTHYEAR_PREF,"");
    }

    /**
     * Writes KEY_RESPONSE_RECOMMENDED_PREF; the method name adds "Content", but the key constant
     * does not.
     */
    public static void saveResponseContentRecommendedPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_RECOMMENDED_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseContentRecommendedPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_RECOMMENDED_PREF,"");
    }

    /**
     * Uses the constant whose stored value is "response_contentarticle_pref"; the getter below
     * reads through the same constant, so the pair stays in step.
     */
    public static void saveResponseContentArticlePref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_RESPONSE_CONTENTARTILCE_PREF,s);
        prefEdit.commit();
    }

    public static String getResponseContentArticlePref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_RESPONSE_CONTENTARTILCE_PREF,"");
    }

    //LOCK

    public static void saveLockPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // Also set by saveAllPref at index 6 and left unchanged by clearAllPreferenceRelated, so
        // it keeps its value across a reset.
        prefEdit.putString(KEY_LOCK_PREF,s);
        prefEdit.commit();
    }

    /**
     * Returns the raw stored string; this class does not interpret it as a flag.
     */
    public static String getLockPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_LOCK_PREF,"");
    }

    //PIN

    public static void savePinPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // The pin is stored as given, with no trimming or format check; clearAllPreferenceRelated
        // overwrites it with "".
        prefEdit.putString(KEY_PIN_PREF,s);
        prefEdit.commit();
    }

    /**
     * Returns "" both after a reset and when no pin was ever saved.
     */
    public static String getPinPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_PIN_PREF,"");
    }

    //PASSWORD

    public static void savePasswordPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // Also written at index 8 of saveAllPref, which trims the value; this method stores it
        // untrimmed, so " x" saved here comes back as " x".
        prefEdit.putString(KEY_PASSWORD_PREF,s);
        prefEdit.commit();
    }

    public static String getPasswordPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_PASSWORD_PREF,"");
    }

    /**
     * Holds a status string; the only value this class itself writes is "0", in
     * clearAllPreferenceRelated, while saveAllPref stores whatever comes at index 4.
     */
    public static void saveStatusPref (Context context, String s){

        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        prefEdit.putString(KEY_STATUS_PREF,s);
        prefEdit.commit();
    }

    /**
     * Returns "" if nothing has ever been saved, or "0" after clearAllPreferenceRelated, so
     * callers must handle both values.
     */
    public static String getStatusPref(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_STATUS_PREF,"");
    }

}
