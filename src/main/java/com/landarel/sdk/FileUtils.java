/*
 * Resolves names against the external storage root and copies an input stream into a file there.
 * It returns the file, or null on failure after deleting any partly written file.
 */
package com.landarel.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files below the root of the SD card.
 */
public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		// The trailing slash lets callers append a relative name such as download/name.apk
		// directly.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	protected boolean isFileExists(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	// 把输入流写到 SD卡的 path/fileName, 写不成时返回 null
	protected File write2SDFromInputStream(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			File dir = new File(SDPATH + path);
			// The result of mkdirs is ignored; if the directory cannot be made, opening the output
			// stream throws and the catch returns null.
			dir.mkdirs();
			file = new File(dir, fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
