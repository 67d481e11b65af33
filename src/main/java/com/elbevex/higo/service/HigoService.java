/*
 * Keeps a local copy of catalogue data in step with the content server and fetches any owned media
 * files that are still missing. Each intent first posts its own URL and data extras and stores a
 * non-trivial reply. A fixed sequence of fetches then loads the stored member, posts that member's
 * id to a server endpoint and, on a "200" code, saves the reply's "result" array into shared
 * preferences. The two check methods read back the saved buy and subscribe lists and hand missing
 * files to download tasks, which share counters and busy flags with the checks so that each list
 * is downloaded one file at a time.
 */
package com.elbevex.higo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on IntentService's single worker thread, so intents are handled one after another; the
 * fields below are shared by the checks and the download tasks started from them.
 */
public class HigoService extends IntentService {

    /**
     * Intent extra keys read in onHandleIntent: URL gives the endpoint and DATA the request body
     * posted to it.
     */
    public static final String DATA = "dataservice";
    public static final String URL = "urlpath";

    public static final String RESULT = "result";
    public static final String NOTIFICATION = "com.elbevex.higo.service.HigoService";
    public static final String RESPONSE = "response";

    /**
     * Set to -1 once the intent's own request returns more than one non-blank character; otherwise
     * it keeps its starting 0.
     */
    int result = 0;
    /**
     * Reloaded from stored JSON at the start of every fetch method, so each request uses the
     * member saved at that moment rather than one kept from an earlier call.
     */
    UserModel member = new UserModel();
    DownloadFileServiceAsync downloadFileServiceAsync;
    DownloadFileServiceSubscribeAsync downloadFileServiceSubscribeAsync;

    boolean allBuyDone = false, allSubscribeDone = false;
    /**
     * Per-list progress: totalSum* holds the list length seen at the last check, total*Done counts
     * finished download tasks, and onPostExecute compares the pair to decide whether to run
     * another check.
     */
    int totalBuyDone = 0, totalSubscribeDone = 0, totalSumBuyDone = 0, totalSumSubscribeDone = 0;
    /**
     * Busy flags, one per list, raised in onPreExecute and lowered in onPostExecute, so a check
     * loop starts at most one task while one is in flight.
     */
    boolean stilDownload = false, stilSubscribeDownload = false;

    public HigoService() {
        super("HigoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("[HigoService]", "onHandleIntent.... ");
        Utils.setPolicyThread();

        Log.e("[HigoService]", "onHandleIntent....running ");
        String urlPath = intent.getStringExtra(URL);
        String data = intent.getStringExtra(DATA);
        Log.e("[SynchronizeService]", "onHandleIntent....urlPath " + urlPath + " data " + data);
        // The endpoint and body come straight from the intent extras.
        String response = PushServer.getResponsePush(urlPath, data);

        // The reply is trimmed before the length test and before saving, so whitespace-only or
        // single-character replies are not stored.
        if (response.trim().length() > 1) {
            SharedPref.saveResponseAPIPref(this, response.trim());
            Log.e("[SynchronizeService]", "get IP Location GPS Tracker....");
            result = -1;
        }

        // The buy and subscribe lists must be fetched and saved before the two checks read them
        // back. If a fetch fails, the checks use whatever list an earlier run saved, because a
        // list is only overwritten on a "200" code.
        getCategories();
        getVendor();
        getRecommendedContent();
        getAllContent();
        getAllSubscribeContent();
        getAllBuyContent();
        checkBuyContentNotDownloadedYet();
        checkSubscribeContentNotDownloadedYet();
    }

    /**
     * Walks the stored buy list and starts a download for the first item whose data file is
     * missing. Later missing items are skipped because stilDownload is raised before the loop
     * moves on.
     */
    public void checkBuyContentNotDownloadedYet() {
        String getBuyContentPref = SharedPref.getResponseBuyContentPref(this);
        try {
            // An empty stored string means no list has been saved, so nothing happens; parse
            // errors and bad items fall into the empty catch, which ends the walk silently.
            if (getBuyContentPref.length() > 0) {
                JSONArray jArr = new JSONArray(getBuyContentPref);

                totalSumBuyDone = jArr.length();
                allBuyDone = true;
                if (jArr.length() > 0)
                    allBuyDone = false;

                // Resets the finished count when it already equals the list length, for example on
                // a later run after 3 of 3 files finished, so the count starts again from 0 and
                // onPostExecute can chain again.
                if (totalBuyDone == jArr.length())
                    totalBuyDone = 0;

                for (int k = 0; k < jArr.length(); k++) {
                    JSONObject json = jArr.getJSONObject(k);
                    ContentModel cm = ContentModel.setContentFromModelJSON(json.toString());

                    if (!Utils.isPathExist(this, cm.getDataFile())) {
                        if (!stilDownload) {
                            // Joins the server base with the item's data file as given, so any
                            // path segments in the data file become part of the URL.
                            String url = "http://appcontent.example/" + cm.getDataFile();
                            Utils.log("downloading... url: " + url);
                            downloadFileServiceAsync = new DownloadFileServiceAsync();
                            downloadFileServiceAsync.execute(url);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Same one-at-a-time walk as the buy check, but over the stored subscribe list with its own
     * flag and counters, so one buy download and one subscribe download can run at the same time.
     */
    public void checkSubscribeContentNotDownloadedYet() {
        String getSubscribeContentPref = SharedPref.getResponseSubscribeContentPref(this);
        try {
            if (getSubscribeContentPref.length() > 0) {
                JSONArray jArr = new JSONArray(getSubscribeContentPref);

                totalSumSubscribeDone = jArr.length();
                allSubscribeDone = true;
                if (jArr.length() > 0)
                    allSubscribeDone = false;

                if (totalSubscribeDone == jArr.length())
                    totalSubscribeDone = 0;

                for (int k = 0; k < jArr.length(); k++) {
                    JSONObject json = jArr.getJSONObject(k);
                    ContentModel cm = ContentModel.setContentFromModelJSON(json.toString());

                    if (!Utils.isPathExist(this, cm.getDataFile())) {
                        if (!stilSubscribeDownload) {
                            String url = "http://appcontent.example/" + cm.getDataFile();
                            Utils.log("downloading... url: " + url);
                            downloadFileServiceSubscribeAsync = new DownloadFileServiceSubscribeAsync();
                            downloadFileServiceSubscribeAsync.execute(url);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Every fetch method follows one pattern: reload the member, skip the request when its id is
     * null, post "&im=" plus that id, and save the "result" array only when the reply's "code" is
     * "200". Any other code leaves the earlier saved list in place, and parse or network errors
     * are printed and swallowed.
     */
    public void getAllSubscribeContent() {
        Utils.log("[getAllSubscribeContent()] getAllSubscribeContent ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            SystemClock.sleep(300);
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getAllSubscribeContent()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/trans_api.php?action=get_subscribe_content";
                data += "&im=" + member.getIdMember();
                resp = PushServer.getResponsePush(urlPath, data);
                // A reply that is not a JSON object throws here and lands in the catch, leaving
                // the saved list untouched.
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseSubscribeContentPref(this, jArr.toString().trim());
                    Utils.log("[getAllSubscribeContent()] getAllSubscribeContent jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllBuyContent() {
        Utils.log("[getAllBuyContent()] getAllBuyContent ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            SystemClock.sleep(300);
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getAllBuyContent()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/trans_api.php?action=get_buy_content";
                data += "&im=" + member.getIdMember();
                resp = PushServer.getResponsePush(urlPath, data);
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseBuyContentPref(this, jArr.toString().trim());
                    Utils.log("[getAllBuyContent()] getAllBuyContent jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCategories() {
        Utils.log("[getCategories()] getCategories ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getCategories()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/category_api.php?action=";
                data += "&im=" + member.getIdMember();
                resp = PushServer.getResponsePush(urlPath, data);
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseCategoryPref(this, jArr.toString().trim());
                    Utils.log("[getCategories()] getCategories jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getVendor() {
        Utils.log("[getVendor()] getVendor ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getVendor()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/vendor_api.php?action=get_all_vendor";
                data += "&im=" + member.getIdMember();
                resp = PushServer.getResponsePush(urlPath, data);
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseVendorPref(this, jArr.toString().trim());
                    Utils.log("[getVendor()] getVendor jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllContent() {
        Utils.log("[getAllContent()] getAllContent ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            SystemClock.sleep(500);
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getAllContent()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/content_api.php?action=getall";
                // Sends lt=200 along with the member id; the value is passed exactly as written.
                data += "&im=" + member.getIdMember() + "&lt=200";
                resp = PushServer.getResponsePush(urlPath, data);
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseAllContentPref(this, jArr.toString().trim());
                    Utils.log("[getAllContent()] getAllContent jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getRecommendedContent() {
        Utils.log("[getRecommendedContent()] getAllContent ");
        String urlPath = "", data = "";
        String resp = "";
        try {
            SystemClock.sleep(500);
            member = UserModel.UserModelFromJson(this);
            Utils.log("[getRecommendedContent()] member.getIdMember(): " + member.getIdMember());
            if (member.getIdMember() != null) {
                urlPath = "http://appcontent.example/api/content_api.php?action=recommended_all";
                // Adds the stored member's category id to the request, so the recommendations
                // follow the member saved at this moment.
                data += "&im=" + member.getIdMember() + "&c=" + member.getIdCategory() + "&lt=200";
                resp = PushServer.getResponsePush(urlPath, data);
                JSONObject json = new JSONObject(resp);
                Utils.log("response.... " + json.getString("code"));
                if ("200".equals(json.getString("code"))) {
                    JSONArray jArr = json.getJSONArray("result");
                    SharedPref.saveResponseContentRecommendedPref(this, jArr.toString().trim());
                    Utils.log("[getRecommendedContent()] getRecommendedContent jArr.length(): " + jArr.length());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one file into app-private storage; its callbacks drive the buy chain through
     * stilDownload, totalBuyDone and checkBuyContentNotDownloadedYet.
     */
    public class DownloadFileServiceAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs synchronously inside execute on the calling thread, which is what stops the
            // rest of the check loop from starting a second task.
            stilDownload = true;
        }

        @Override
        protected String doInBackground(String... aurl) {

            SystemClock.sleep(400);
            String uri = "", filename = "";
            try {
                int count;
                uri = aurl[0].trim();
                Utils.log("[HigoService] trying to download from uti: " + uri);

                // The local file name is the text after the last slash, so ".../music/song.mp3"
                // becomes "song.mp3", and files with the same name from different folders are
                // written to the same local file.
                filename = uri.substring(uri.lastIndexOf('/') + 1);
                Utils.log("get filename to write: " + filename);

                URL url = new URL(uri);
                URLConnection conn = url.openConnection();
                conn.setUseCaches(false);
                BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());

                byte[] data = new byte[4096];
                // MODE_PRIVATE replaces any existing file with that name in the app's files
                // directory.
                FileOutputStream outStream = openFileOutput(filename, MODE_PRIVATE);
                // read returns -1 at the end of the stream, which stops the loop; a count of 0
                // simply writes nothing.
                while ((count = inStream.read(data, 0, data.length)) >= 0) {
                    outStream.write(data, 0, count);
                }

                outStream.close();
                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partly written file on any failure so no broken copy is left under
                // that name; the task still reaches onPostExecute and counts as finished.
                deleteFile(filename);
            }

            // Always returns null; onPostExecute does not use the value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stilDownload = false;
            // Counts every finished task, whether it succeeded or failed. Example: with 3 missing
            // files, the first check starts file 0, and after each task the count goes to 1, 2,
            // then 3. While 3 is still greater than the count, the check runs again and starts the
            // next missing file; the chain stops when the count reaches 3. A failed download still
            // uses up one of those steps.
            totalBuyDone++;
            Utils.log("[HigoService] done downloading..totalBuyDone: " + totalBuyDone);
            // continue with the next file that is still missing
            if (totalSumBuyDone > totalBuyDone)
                checkBuyContentNotDownloadedYet();
        }

    }

    /**
     * Twin of the buy downloader, driving the subscribe chain through stilSubscribeDownload,
     * totalSubscribeDone and the subscribe check.
     */
    public class DownloadFileServiceSubscribeAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stilSubscribeDownload = true;
        }

        @Override
        protected String doInBackground(String... aurl) {

            SystemClock.sleep(400);
            String uri = "", filename = "";
            try {
                int count;
                uri = aurl[0].trim();
                Utils.log("[HigoService] trying to download from uti: " + uri);

                filename = uri.substring(uri.lastIndexOf('/') + 1);
                Utils.log("get filename to write: " + filename);

                URL url = new URL(uri);
                URLConnection conn = url.openConnection();
                conn.setUseCaches(false);
                BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());

                byte[] data = new byte[4096];
                FileOutputStream outStream = openFileOutput(filename, MODE_PRIVATE);
                while ((count = inStream.read(data, 0, data.length)) >= 0) {
                    outStream.write(data, 0, count);
                }

                outStream.close();
                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                deleteFile(filename);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stilSubscribeDownload = false;
            // Follows the same counting rule as the buy chain: every finished task, successful or
            // not, moves the count toward totalSumSubscribeDone, and the check repeats only while
            // the list length is still ahead of it.
            totalSubscribeDone++;
            Utils.log("[HigoService] done downloading..totalSubscribeDone: " + totalSubscribeDone);
            // continue with the next file that is still missing
            if (totalSumSubscribeDone > totalSubscribeDone)
                checkSubscribeContentNotDownloadedYet();
        }

    }
}
