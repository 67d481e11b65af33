package com.elbevex.higo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from urls in ImageViews: the loading image first, then the picture fetched off the
 * main thread, kept in memory and in a file of the app's cache folder.
 */
public class ImageLoader {

	/**
	 * The field is static, so all loaders share these three download threads.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Keyed by the full url. Entries are removed only by clearCache.
	 */
	Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The url each view waits for; a view reused for another url drops the older picture.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	File cacheDir;
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, int loadingResId, final ImageView imageView) {
		// The url is recorded before the cache check. A fetch still pending for this view's
		// previous url then sees a different url and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loadingResId);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap b = getBitmap(url);
				// On failure the loading image stays. Nothing is cached, so the next display tries
				// again.
				if (b == null) return;
				memoryCache.put(url, b);
				handler.post(new Runnable() {
					public void run() {
						// This check runs on the main thread, just before the picture is set.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	Bitmap getBitmap(String url) {
		// The file is named by the url's hashCode, so the same url maps to the same file in every
		// run.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (f.exists()) {
			// A cached file that fails to decode falls through to a new download.
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null) return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect and read steps each wait up to 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			// written aside and renamed, so a loader fetching the same url never reads half a file
			File tmp = File.createTempFile("img", null, cacheDir);
			OutputStream os = new FileOutputStream(tmp);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			tmp.renameTo(f);
			// Data that does not decode as an image gives null. It stays on disk but is not put in
			// the memory cache.
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception ex) {
			Utils.log("ImageLoader failed for " + url + ": " + ex);
			return null;
		}
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}
}
