package com.chinaums.mpos.util.downloadprovider;

/**
 * Download progress arithmetic.
 */
public class UtilDownload {

	/** Percent done, 0 to 100; 0 while the total is not known. */
	public static int getProgressValue(long byteTotal, long byteCurrent) {
		if (byteTotal <= 0) {
			return 0;
		}
		return (int) Math.min(100, byteCurrent * 100 / byteTotal);
	}
}
