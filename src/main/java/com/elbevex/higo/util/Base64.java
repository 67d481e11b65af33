package com.elbevex.higo.util;

public class Base64 {

	/**
	 * Base64 of the data, broken into lines of 76 characters when lineBreaks is true.
	 */
	public static String encodeToString(byte[] data, boolean lineBreaks) {
		// DEFAULT also ends the text with a newline. NO_WRAP gives a single line with no line
		// breaks.
		return android.util.Base64.encodeToString(data, lineBreaks ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}
}
