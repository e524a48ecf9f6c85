/*
 * One file from an upload reply, with its name, server path, type and size all kept as text;
 * toString lists all four for logging.
 */
package com.chinaums.mpos.model;

/**
 * 文件上传应答中的单个文件信息
 */
public class FileInfo {
	public String uploadFileName; // 上传时的文件名
	public String filePath; // 服务器存储路径
	public String fileType; // 文件类型
	public String fileSize; // 文件大小

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return "FileInfo [uploadFileName=" + uploadFileName + ", filePath=" + filePath + ", fileType=" + fileType
				+ ", fileSize=" + fileSize + "]";
	}
}
