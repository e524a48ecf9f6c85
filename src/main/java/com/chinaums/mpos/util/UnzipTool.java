/*
 * Extracts every entry of a zip archive under an output directory, creating parent folders as
 * needed and refusing any entry whose canonical path falls outside that directory. The method is
 * synchronized on the class, so extractions run one at a time. It returns true only when at least
 * one file was written and no exception occurred. An archive holding only directories, or no
 * entries at all, gives false, and files written before a failure stay on disk.
 */
package com.chinaums.mpos.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipTool {

	private final static String TAG = UnzipTool.class.getSimpleName();

	private static final int BUFFEREDSIZE = 4096;

	public synchronized static boolean unZip(String zipFilename,
			String outputDirectory) {

		boolean isSusess = false;

		ZipFile zipFile = null;

		try {

			File outDir = new File(outputDirectory);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			zipFile = new ZipFile(zipFilename);
			Enumeration<?> enumEntries = zipFile.entries();
			// 初始化目录结构
			while (enumEntries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumEntries.nextElement();
				/**----------------解决Linux下带目录的zip文件----------------*/
				if (zipEntry.isDirectory()) {
					String dirName = zipEntry.getName();
					// Drops the trailing slash of a directory entry, so "a/b/" becomes "a/b".
					dirName = dirName.substring(0, dirName.length() - 1);
					File f = resolveEntry(outDir, dirName);
					f.mkdirs();
				} else {
					File f = resolveEntry(outDir, zipEntry.getName());
					if (!f.exists()) {
						// 如果目录不存在则创建目录
						String[] arrFolderName = zipEntry.getName().split("/");
						// Parent folders come from the entry name split on '/', without its last
						// part: "x/y/z.txt" yields outDir/x/y/.
						String strRealFolder = "";
						for (int i = 0; i < (arrFolderName.length - 1); i++) {
							strRealFolder += arrFolderName[i] + File.separator;
						}
						strRealFolder = outDir.getPath() + File.separator
								+ strRealFolder;
						File tempDir = new File(strRealFolder);
						tempDir.mkdirs();
					}
					InputStream in = zipFile.getInputStream(zipEntry);
					// An existing file at this path is overwritten.
					FileOutputStream out = new FileOutputStream(f);
					try {
						int len = 0;
						byte[] buffer = new byte[BUFFEREDSIZE];
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.flush();
						isSusess = true;
					} catch (IOException eai) {
						throw eai;
					} finally {
						out.close();
						in.close();
					}
				}
			}
		} catch (Exception e) {
			isSusess = false;
			e.printStackTrace();
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSusess;
	}

	private static File resolveEntry(File outDir, String entryName)
			throws IOException {
		String baseCanonical = new File(outDir.getPath() + File.separator)
				.getCanonicalPath();
		// The prefix keeps a trailing separator, so a sibling such as /out/data2 does not pass for
		// base /out/data. Any rejection throws IOException, which unZip turns into false.
		String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical
				: baseCanonical + File.separator;
		File target = new File(outDir.getPath() + File.separator + entryName);
		String targetCanonical = target.getCanonicalPath();
		if (!targetCanonical.equals(baseCanonical)
				&& !targetCanonical.startsWith(basePrefix)) {
			throw new IOException("Entry is outside of the target dir: "
					+ entryName);
		}
		return target;
	}
}
