package com.chinaums.mpos.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens files for downloads.
 */
public class FileIOTool {

	/**
	 * Creates dirpath when missing and opens dirpath/filename for writing (replacing an old file).
	 * The full path of the file is appended to outfilepath.
	 */
	public static FileOutputStream openOutput(String dirpath, String filename, StringBuffer outfilepath)
			throws IOException {
		File dir = new File(dirpath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dirpath);
		}
		File file = new File(dir, filename);
		outfilepath.append(file.getAbsolutePath());
		return new FileOutputStream(file);
	}
}
