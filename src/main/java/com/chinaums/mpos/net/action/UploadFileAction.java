/*
 * Request and response shapes for a file upload. The request holds identifiers, the target URL, a
 * prepared POST method and local file paths, and returns no function code. The response gives a
 * success flag and a list of FileInfo entries.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.FileInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

import org.apache.commons.httpclient.methods.PostMethod;

public class UploadFileAction {

	public static class UploadFileRequest extends BaseRequest {
		public String uuid;
		public String branchCode;
		public String businessId;

		public String uploadURL;
		public PostMethod post;
		public String[] filePath;
		@Override
		public String getFunctionCode() {
			return null;
		}
	}

	public static class UploadFileResponse extends NormalResponse {
		public String success;
		public List<FileInfo> data;

		@Override
		public String toString() {
			return "UploadFileResponse [success=" + success + ", data="
					+ data + "]";
		}

	}

}
