package com.pelnerex.bubbleshooter.util;

import android.os.Environment;

public class FileUtil {

	/**
	 * @return true when external storage is mounted for reading and writing
	 */
	public static boolean isSdCardUsed() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
