/*
 * Static file helpers that ignore every argument and return fixed results: zero bytes of available
 * space, and false from the space check, the signature check, file creation and file removal.
 */
package com.chinaums.mpos.util;

public final class FileUtils {

	public static long getAvailableSpace(String dirPath) {

		// TODO 获取可用存储空间
		return 0L;
	}

	public static boolean checkHasEnoughSpace(String dirPath) {

		// TODO 检查存储空间
		return false;
	}

	public static boolean checkFileSign(String dirPath, String fileName, String fileSign) {

		// TODO 检查文件的签名是否正确
		return false;
	}

	public static boolean createFile(String dirPath, String fileName, byte[] data) {

		//TODO 把文件内容写入文件里面
		return false;
	}

	public static boolean removeFile(String dirPath, String fileName) {

		//TODO 移除...个文件
		return false;
	}

}
