package com.brilator.data.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Free space on external storage, where DataDownload saves the images, and its display form.
 */
public class MemoryStatus {

	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 1024-based: whole KB below one MB, one decimal for MB and GB, for example "640KB" or "1.2MB".
	 */
	public static String formatSize(long size) {
		if (size >= 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
		} else if (size >= 1024L * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		}
		return (size / 1024) + "KB";
	}
}
