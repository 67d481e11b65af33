/*
 * Stand-in for the app's store server, which is unreachable here: one HTTP server on
 * 127.0.0.1:80 answering every host name of stubs/hosts. It keeps the store in memory,
 * loaded from stubs/store/store.json (or a test's own data), does the work of each *.php action
 * the app posts to, answers ip-api.com/json, and serves the files of stubs/store/files.
 * Payments are its own path, never called by the app: /stub/pay?im=<id_member>&idc=<id_content>.
 */
package storestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {

	static StoreServer running;

	HttpServer server;
	JSONObject store;
	File filesDir = new File("stubs/store/files");
	Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	int uploadCount = 0;
	/** A file (e.g. "pdf/x.pdf") whose transfer breaks off halfway, as a dropped connection would; set by a test. */
	public volatile String cut;

	/** Starts the server with stubs/store/store.json, or returns the one already running. */
	public static synchronized StoreServer start() {
		if (running != null)
			return running;
		return start(new File("stubs/store/store.json"));
	}

	/** Starts the server with the given data file; a running one loads that file instead. */
	public static synchronized StoreServer start(File dataFile) {
		if (running == null) {
			StoreServer s = new StoreServer();
			s.load(dataFile);
			try {
				s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (IOException e) {
				throw new RuntimeException("store stand-in can't bind 127.0.0.1:80", e);
			}
			s.server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "store-stand-in");
				t.setDaemon(true);
				return t;
			}));
			s.server.createContext("/", s::handle);
			s.server.start();
			running = s;
		} else {
			running.load(dataFile);
		}
		return running;
	}

	public void load(File dataFile) {
		try {
			load(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Replaces the whole store (and drops uploaded photos). */
	public synchronized void load(String json) {
		try {
			store = new JSONObject(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		uploads.clear();
		cut = null;
	}

	// ---- HTTP

	void handle(HttpExchange ex) throws IOException {
		if (cut != null && ex.getRequestURI().getPath().equals("/" + cut)) {
			byte[] b = Files.readAllBytes(new File(filesDir, cut).toPath());
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(b, 0, b.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("connection dropped"); // the server closes it without the last chunk
		}
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (host != null && host.startsWith("ip-api.com")) {
				send(ex, 200, "application/json", ipLocation(ex.getRemoteAddress().getAddress()).toString());
			} else if (path.startsWith("/api/") || path.equals("/stub/pay")) {
				String r;
				synchronized (this) {
					r = path.equals("/stub/pay") ? pay(p).toString() : api(path.substring(5), p.get("action"), p).toString();
				}
				send(ex, 200, "application/json", r);
			} else {
				String rel = path.substring(1);
				byte[] b;
				synchronized (this) {
					b = uploads.get(rel);
				}
				File f = new File(filesDir, rel);
				if (b == null && f.isFile())
					b = Files.readAllBytes(f.toPath());
				if (b == null)
					send(ex, 404, "text/plain", "not found");
				else
					send(ex, 200, type(rel), b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "" + e);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	// form body like "&im=8&idc=3"; values the app sends unencoded are kept as they are
	static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static String type(String path) {
		if (path.endsWith(".pdf"))
			return "application/pdf";
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	// the real service answers this for loopback and private addresses
	static JSONObject ipLocation(InetAddress a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", "fail");
		boolean reserved = a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress() || a.isAnyLocalAddress();
		o.put("message", reserved ? "reserved range" : "invalid query");
		o.put("query", a.getHostAddress());
		return o;
	}

	// ---- actions

	JSONObject api(String file, String action, Map<String, String> p) throws JSONException {
		if (action == null)
			action = "";
		switch (file) {
		case "member_api.php":
			return memberApi(action, p);
		case "upload_image_android.php":
			return uploadImage(p);
		case "trans_api.php":
			return transApi(action, p);
		case "content_api.php":
			return contentApi(action, p);
		case "content_article_api.php":
			return articleApi(action, p);
		case "vendor_api.php":
			return vendorApi(action, p);
		case "category_api.php":
			return ok(copy(list("categories")));
		}
		return fail("404", "unknown api " + file);
	}

	JSONObject memberApi(String action, Map<String, String> p) throws JSONException {
		JSONObject m;
		if (action.equals("login") || action.equals("log_out")) {
			m = find("members", "email", p.get("em"));
			if (m == null)
				return fail("404", "member not found");
			if (!m.optString("password").equals(p.get("pass")))
				return fail("401", "wrong password");
			m.put("status_login", action.equals("login") ? 1 : 0);
			return ok(one(m));
		}
		m = find("members", "id_member", p.get("im"));
		if (m == null)
			return fail("404", "member not found");
		switch (action) {
		case "edit_profile":
			String[] names = p.getOrDefault("fn", "").trim().split("\\s+");
			if (names[0].length() > 0) {
				m.put("first_name", names[0]);
				m.put("middle_name", names.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(names, 1, names.length - 1)) : "");
				m.put("last_name", names.length > 1 ? names[names.length - 1] : "");
			}
			String[] bd = p.getOrDefault("bd", "").trim().split("/");
			if (bd.length == 3)
				m.put("date_of_birth", bd[2] + "-" + pad(bd[1]) + "-" + pad(bd[0]));
			if (p.containsKey("phn"))
				m.put("no_telp", p.get("phn"));
			if (p.containsKey("gd"))
				m.put("gender", p.get("gd"));
			m.put("update_member", now());
			return ok(one(m));
		case "change_password":
			if (!m.optString("password").equals(p.get("pass")))
				return fail("401", "wrong password");
			if (p.getOrDefault("nupass", "").isEmpty())
				return fail("400", "new password empty");
			m.put("password", p.get("nupass"));
			m.put("update_member", now());
			return ok(one(m));
		}
		return fail("404", "unknown action " + action);
	}

	JSONObject uploadImage(Map<String, String> p) throws JSONException {
		JSONObject m = find("members", "id_member", p.get("id_member"));
		if (m == null)
			return fail("404", "member not found");
		byte[] image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
		if (image.length == 0)
			return fail("400", "no image");
		String name = "uploads/" + m.getString("id_member") + "-" + (++uploadCount) + ".jpg";
		uploads.put(name, image);
		m.put("foto_member", name);
		m.put("update_member", now());
		return ok(one(m));
	}

	JSONObject transApi(String action, Map<String, String> p) throws JSONException {
		String im = p.get("im"), idc = p.get("idc");
		if (find("members", "id_member", im) == null)
			return fail("404", "member not found");
		switch (action) {
		case "get_vendor_wishlist":
			return ok(vendorsOf("wishlist", im));
		case "get_vendor_subscriber_colec":
			return ok(vendorsOf("subscriptions", im));
		case "get_vendor_single_colec":
			return ok(vendorsOf("purchases", im));
		case "get_subscribe_content":
			return ok(contentsOf("subscriptions", im));
		case "get_buy_content":
			return ok(contentsOf("purchases", im));
		}
		JSONObject c = find("contents", "id_content", idc);
		if (c == null)
			return fail("404", "content not found");
		switch (action) {
		case "insert_wishlist":
			addRow("wishlist", im, idc);
			return ok(one(content(c)));
		case "free_content_download":
			if (c.optInt("tipe") != 1)
				return fail("403", "not a free content");
			c.put("total_download", c.optInt("total_download") + 1);
			return ok(one(content(c)));
		case "buy_content":
		case "subscribe_content":
			if (!hasRow("payments", im, idc))
				return fail("402", "unpaid");
			addRow(action.equals("buy_content") ? "purchases" : "subscriptions", im, idc);
			return ok(one(content(c)));
		}
		return fail("404", "unknown action " + action);
	}

	JSONObject contentApi(String action, Map<String, String> p) throws JSONException {
		int lt = num(p.get("lt"), Integer.MAX_VALUE);
		switch (action) {
		case "getall":
			return ok(contents(x -> true, true, lt));
		case "recommended_all":
			String categ = p.getOrDefault("c", ""), ic = p.getOrDefault("ic", "");
			return ok(contents(x -> (categ.isEmpty() || categ.equals(vendorOf(x).optString("id_category")))
					&& !ic.equals(x.optString("id_content")), true, lt));
		case "get":
			JSONObject c = find("contents", "id_content", p.get("id"));
			return c == null ? fail("404", "content not found") : ok(one(content(c)));
		case "get_content_free":
			return ok(contents(x -> x.optInt("tipe") == 1, true, lt));
		case "content_vendor_byyear":
			String vb = p.get("vb"), y = p.getOrDefault("y", ""), m = p.getOrDefault("m", "");
			if (find("vendors", "id_vendor", vb) == null)
				return fail("404", "vendor not found");
			return ok(contents(x -> vb.equals(x.optString("id_vendor")) && year(x) == num(y, -1)
					&& (m.isEmpty() || month(x) == num(m, -1)), false, lt));
		case "content_by_vendor":
			String v = p.get("vb");
			if (find("vendors", "id_vendor", v) == null)
				return fail("404", "vendor not found");
			List<String> years = java.util.Arrays.asList(p.getOrDefault("y", "").split(","));
			TreeSet<Integer> months = new TreeSet<Integer>();
			for (JSONObject i : contents(x -> v.equals(x.optString("id_vendor")) && years.contains("" + year(x)), false, lt))
				months.add(year(i) * 100 + month(i));
			JSONArray r = new JSONArray();
			for (int ym : months) {
				JSONObject o = new JSONObject();
				o.put("id_vendor", v);
				o.put("bulan", "" + ym % 100);
				o.put("tahun", "" + ym / 100);
				r.put(o);
			}
			return ok(r);
		case "recommended_in_search":
			String tx = p.getOrDefault("tx", "").toLowerCase();
			return ok(vendors(x -> x.optString("nama_vendor").toLowerCase().contains(tx)));
		}
		return fail("404", "unknown action " + action);
	}

	JSONObject articleApi(String action, Map<String, String> p) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		switch (action) {
		case "get_free_article":
			for (JSONObject i : contents(x -> x.optInt("tipe") == 1, true, Integer.MAX_VALUE))
				r.addAll(articlesOf(i));
			break;
		case "article_by_content":
			JSONObject c = find("contents", "id_content", p.get("idc"));
			if (c == null)
				return fail("404", "content not found");
			r = articlesOf(c);
			break;
		default:
			return fail("404", "unknown action " + action);
		}
		JSONArray a = new JSONArray();
		for (int i = 0; i < r.size() && i < num(p.get("lt"), Integer.MAX_VALUE); i++)
			a.put(r.get(i));
		return ok(a);
	}

	JSONObject vendorApi(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		case "get_all_vendor":
			return ok(vendors(v -> true));
		case "get_vendor_bycategory":
			String categ = p.getOrDefault("c", ""), t = p.getOrDefault("t", "");
			List<JSONObject> vs = new ArrayList<JSONObject>();
			for (JSONObject v : all("vendors"))
				if (categ.equals(v.optString("id_category")) && (!t.equals("free") || !contents(c -> c.optString("id_vendor").equals(v.optString("id_vendor")) && c.optInt("tipe") == 1, false, 1).isEmpty()))
					vs.add(v);
			if (t.equals("top"))
				vs.sort(Comparator.comparingInt(this::score).reversed());
			else if (t.equals("latest"))
				vs.sort(Comparator.comparing(this::newest).reversed());
			JSONArray r = new JSONArray();
			for (JSONObject v : vs)
				r.put(vendor(v));
			return ok(r);
		}
		return fail("404", "unknown action " + action);
	}

	JSONObject pay(Map<String, String> p) throws JSONException {
		String im = p.get("im"), idc = p.get("idc");
		if (find("members", "id_member", im) == null)
			return fail("404", "member not found");
		if (find("contents", "id_content", idc) == null)
			return fail("404", "content not found");
		addRow("payments", im, idc);
		return ok(one(row(im, idc)));
	}

	// ---- store helpers

	JSONArray list(String key) {
		JSONArray a = store.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				store.put(key, a);
			} catch (JSONException e) {
			}
		}
		return a;
	}

	List<JSONObject> all(String key) {
		JSONArray a = list(key);
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			r.add(a.optJSONObject(i));
		return r;
	}

	JSONObject find(String key, String field, String value) {
		for (JSONObject o : all(key))
			if (o.optString(field).equals(value))
				return o;
		return null;
	}

	boolean hasRow(String key, String im, String idc) {
		for (JSONObject o : all(key))
			if (o.optString("id_member").equals(im) && o.optString("id_content").equals(idc))
				return true;
		return false;
	}

	void addRow(String key, String im, String idc) throws JSONException {
		if (!hasRow(key, im, idc))
			list(key).put(row(im, idc));
	}

	static JSONObject row(String im, String idc) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id_member", im);
		o.put("id_content", idc);
		return o;
	}

	JSONObject vendorOf(JSONObject c) {
		JSONObject v = find("vendors", "id_vendor", c.optString("id_vendor"));
		return v == null ? new JSONObject() : v;
	}

	// the content as answered: with its vendor's name
	JSONObject content(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c.toString());
		o.put("nama_vendor", vendorOf(c).optString("nama_vendor"));
		return o;
	}

	// the vendor as answered: with the years that have issues, oldest first
	JSONObject vendor(JSONObject v) throws JSONException {
		TreeSet<Integer> years = new TreeSet<Integer>();
		for (JSONObject c : all("contents"))
			if (c.optString("id_vendor").equals(v.optString("id_vendor")))
				years.add(year(c));
		StringBuilder y = new StringBuilder();
		for (int i : years)
			y.append(y.length() > 0 ? "," : "").append(i);
		JSONObject o = new JSONObject(v.toString());
		o.put("year", y.toString());
		return o;
	}

	// the articles by start page, with what the app reads of the issue
	List<JSONObject> articlesOf(JSONObject c) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject a : all("articles"))
			if (a.optString("id_content").equals(c.optString("id_content"))) {
				JSONObject o = new JSONObject(a.toString());
				o.put("id_vendor", c.optString("id_vendor"));
				o.put("nama_content", c.optString("nama_content"));
				o.put("tipe", c.optInt("tipe"));
				o.put("data_file", c.optString("data_file"));
				r.add(o);
			}
		r.sort(Comparator.comparingInt(o -> o.optInt("start_page")));
		return r;
	}

	List<JSONObject> contents(Predicate<JSONObject> keep, boolean newestFirst, int limit) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : all("contents"))
			if (keep.test(c))
				r.add(content(c));
		Comparator<JSONObject> byDate = Comparator.comparing(o -> o.optString("date_updated"));
		r.sort(newestFirst ? byDate.reversed() : byDate);
		return r.size() > limit ? new ArrayList<JSONObject>(r.subList(0, limit)) : r;
	}

	JSONArray contentsOf(String key, String im) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject o : all(key)) {
			JSONObject c = find("contents", "id_content", o.optString("id_content"));
			if (o.optString("id_member").equals(im) && c != null)
				r.put(content(c));
		}
		return r;
	}

	JSONArray vendorsOf(String key, String im) throws JSONException {
		JSONArray cs = contentsOf(key, im);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < cs.length(); i++)
			if (!ids.contains(cs.getJSONObject(i).optString("id_vendor")))
				ids.add(cs.getJSONObject(i).optString("id_vendor"));
		return vendors(v -> ids.contains(v.optString("id_vendor")));
	}

	JSONArray vendors(Predicate<JSONObject> keep) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject v : all("vendors"))
			if (keep.test(v))
				r.put(vendor(v));
		return r;
	}

	// downloads and subscriptions of the vendor's issues
	int score(JSONObject v) {
		int s = 0;
		for (JSONObject c : all("contents"))
			if (c.optString("id_vendor").equals(v.optString("id_vendor"))) {
				s += c.optInt("total_download");
				for (JSONObject o : all("subscriptions"))
					if (o.optString("id_content").equals(c.optString("id_content")))
						s++;
			}
		return s;
	}

	String newest(JSONObject v) {
		try {
			List<JSONObject> cs = contents(c -> c.optString("id_vendor").equals(v.optString("id_vendor")), true, 1);
			return cs.isEmpty() ? "" : cs.get(0).optString("date_updated");
		} catch (JSONException e) {
			return "";
		}
	}

	static int year(JSONObject c) {
		return num(c.optString("date_updated").substring(0, 4), 0);
	}

	static int month(JSONObject c) {
		return num(c.optString("date_updated").substring(5, 7), 0);
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String pad(String s) {
		return s.trim().length() == 1 ? "0" + s.trim() : s.trim();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}

	static JSONArray one(JSONObject o) throws JSONException {
		return new JSONArray().put(new JSONObject(o.toString()));
	}

	static JSONObject ok(List<JSONObject> result) throws JSONException {
		return ok(new JSONArray(result));
	}

	static JSONObject ok(JSONArray result) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", "200");
		o.put("result", result);
		return o;
	}

	static JSONObject fail(String code, String message) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("message", message);
		return o;
	}
}
