package com.elbevex.higo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils {

	/**
	 * The content of a file in the app's files folder, or null when it is not there or can't be
	 * read.
	 */
	public static String readFilePrivate(Context context, String fileName) {
		try {
			InputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.CopyStream(in, out);
			in.close();
			// The bytes are decoded with the platform's default charset.
			return out.toString();
		} catch (Exception e) {
			// A missing file and a read error both give null.
			return null;
		}
	}
}
