package com.eldevan.common.downloadmgr.tool;

import java.util.Locale;

public class StringUtil {

	/**
	 * A byte count as short text, e.g. 512 gives "512B" and 1572864 gives "1.50M".
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			// Locale.US keeps the decimal sign a dot whatever the device locale.
			return String.format(Locale.US, "%.2fG", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.US, "%.2fM", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.US, "%.2fK", (float) size / kb);
		}
		// Below 1024, negative sizes included, the count is printed as it is, e.g. -5 gives "-5B".
		return size + "B";
	}
}
