/*
 * Uploads a file to a server for a web page, as handler type 8003, using either a path the page
 * gives or an image the user picks from the gallery. execute first requires the page's host to
 * equal serverUri's host. It then either starts the image picker or checks that the given path
 * lies under the tmp folder or external storage before calling fileUpload. The picker's result
 * comes back in onCallback, which resolves the image to a file path, stores it in the request
 * model and calls fileUpload. fileUpload builds post parameters from the model and its options,
 * then reports success, error or cancel to the page through setAndCallWeb.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于上传文件到服务器
 * <p/>
 * 8003
 */
public class FileUploadProceessor extends AbsStdDynamicProcessor {


	/**
	 * Any result other than RESULT_OK, such as the user backing out of the picker, is reported
	 * with status cancel and the localized cancel text.
	 */
	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
		switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					FileUploadModel requestModel = (FileUploadModel) model.getRequestModel();
					// Reads the DATA column of the first row to turn the picked content URI into a
					// file path for the upload. Any exception here is sent to the page as an
					// error.
					Uri uri = data.getData();
					Cursor cursor = model.getActivity().getContentResolver().query(uri, new String[]{
							MediaStore.Images.Media.DATA
					}, null, null, null);
					String filePath;
					try {
						cursor.moveToFirst();
						filePath = cursor.getString(0);
					} finally {
						cursor.close();
					}
					MyLog.i("FileUploadProceessor::onCallback()::filePath:" + filePath);
					requestModel.fileUri = filePath;
					fileUpload(model, requestModel);
				} catch (Exception e) {
					setAndCallWeb(model, e.getMessage(), "error");
					MyLog.e(e.getMessage());
				}

				break;
			default:
				setAndCallWeb(model, model.getActivity().getString(R.string.cancel), "cancel");
				break;
		}
	}

	@Override
	public int getType() {
		return 8003;
	}

	@Override
	protected void execute(DynamicWebModel model) throws Exception {
		FileUploadModel requestModel = (FileUploadModel) model.getRequestModel();
		try {
			// Files go only to the host of the page that asks.
			String pageHost = Uri.parse(model.getWebView().getTo().getUrl()).getHost();
			// Hosts compare ignoring case. A null serverUri becomes the text "null", whose parsed
			// host is null, so it fails this check as well.
			if (pageHost == null || !pageHost.equalsIgnoreCase(Uri.parse(String.valueOf(requestModel.serverUri)).getHost())) {
				throw new Exception("上传地址错误");
			}
			// A fileUri that is blank, or the literal text "null" in any case after trimming,
			// means the page wants the user to pick an image.
			if (Common.isBlank(requestModel.fileUri) || "null".equalsIgnoreCase(requestModel.fileUri.trim())) {
				// 动态选择图片
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 8003 equals getType(). The picked image arrives later in
				// onCallback, which finishes the upload.
				model.getActivity().startActivityForResult(intent, 8003);
			} else if (!isInside(requestModel.fileUri, FileUtil.getTmpDir())
					&& !isInside(requestModel.fileUri, Environment.getExternalStorageDirectory().getPath())) {
				// A page's own path must name a photo taken for it (tmp folder) or a file of the shared storage.
				throw new Exception("文件处理错误");
			} else {
				fileUpload(model, requestModel);
			}
		} catch (Exception e) {
			setAndCallWeb(model, e.getMessage(), "error");
			MyLog.e(e.getMessage());
		}

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved before the prefix test.
	 * The added separator keeps a sibling such as /tmpx from matching the folder /tmp, and the
	 * folder itself does not count as inside it. A failed canonicalisation throws, and execute
	 * reports that as an error.
	 */
	private static boolean isInside(String path, String folder) throws Exception {
		return new File(path).getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new FileUploadModel(model.getRequestObj());
	}

	//request模型对象
	private class FileUploadModel extends AbsWebRequestModel {

		private JSONObject options;
		private String fileUri;
		private String serverUri;
		private String fileType;
		private String fileName;
		private String fileKey;
		private String mimeType;

		public FileUploadModel(JSONObject requestObj) {
			super(requestObj);
		}


		/**
		 * Each field is read in its own try, so a missing key leaves only that field null.
		 * Example: data {serverUri, options {fileKey: img}} fills serverUri, options and fileKey,
		 * while fileUri stays null, so execute opens the picker.
		 */
		@Override
		protected void initByRequest() {

			MyLog.i("==data==" + getRequest().toString());
			try {
				options = getRequest().getJSONObject("data").getJSONObject("options");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}

			try {
				fileUri = getRequest().getJSONObject("data").getString("fileUri");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			try {
				serverUri = getRequest().getJSONObject("data").getString("serverUri");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}

			try {
				fileType = getRequest().getJSONObject("data").getJSONObject("options")
						.getString("fileType");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			try {
				fileName = getRequest().getJSONObject("data").getJSONObject("options")
						.getString("fileName");

			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			try {
				fileKey = getRequest().getJSONObject("data").getJSONObject("options")
						.getString("fileKey");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			try {
				mimeType = getRequest().getJSONObject("data").getJSONObject("options")
						.getString("mimeType");
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}

		}

		public String getFileUri() {
			return fileUri;
		}

		public String getServerUri() {
			return serverUri;
		}

		public String getFileKey() {
			return fileKey;
		}

		public String getFileType() {
			return fileType;
		}

		public String getFileName() {
			return fileName;
		}

		public String getMimeType() {
			return mimeType;
		}

		public JSONObject getOptions() {
			return options;
		}

	}

	/**
	 * errCode is always 0000 here, even for error and cancel replies, so the page tells outcomes
	 * apart by callResultStatus.
	 */
	private AbsWebResponseModel createResponseModel(String resultInfo, String callResultStatus) {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		responseMap.put("errCode", "0000");
		responseMap.put("errInfo", resultInfo);
		responseMap.put("callResultStatus", callResultStatus);
		return new DefaultWebResponseModel(responseMap);
	}

	/**
	 * A failure to set or send the reply is only logged, and the page then gets no answer.
	 */
	private void setAndCallWeb(final DynamicWebModel model, final String resultInfo, final String callResultStatus) {
		try {
			model.setResponseModel(createResponseModel(resultInfo, callResultStatus));
			callWeb(model);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}

	/**
	 * fileUpload：(文件上传). <br/>
	 */
	public void fileUpload(final DynamicWebModel model, FileUploadModel requestModel) {

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(model.getActivity());
		AbRequestParams params = new AbRequestParams();
		//添加文件
		File file = new File(requestModel.getFileUri());
		MyLog.i("FileUploadProceessor::fileUpload()::fileKey:" + requestModel.getFileKey());
		// The file goes under fileKey when one is given, and otherwise under the name file.
		if (StringUtil.isNotEmpty(requestModel.getFileKey())) {
			params.put(requestModel.getFileKey(), file);
		} else {
			params.put("file", file);
		}
		// Example: fileName receipt with fileType png gives receipt.png. With no fileType and
		// fileUri /x/a.jpg, the text after the last dot gives receipt.jpg.
		if (StringUtil.isNotEmpty(requestModel.getFileName())) {
			String filename = "";
			if (StringUtil.isNotEmpty(requestModel.getFileType())) {
				filename = requestModel.getFileName() + "." + requestModel.getFileType();
			} else {
				String fileType = requestModel.getFileUri().substring(requestModel.getFileUri().lastIndexOf(".") + 1);
				filename = requestModel.getFileName() + "." + fileType;
			}

			params.put("filename", filename);
			MyLog.i("FileUploadProceessor::fileUpload()::filename:" + filename);

		}

		// The MIME type is put into the parameters under the name Content-Type.
		if (StringUtil.isNotEmpty(requestModel.getMimeType())) {
			params.put("Content-Type", requestModel.getMimeType());
		}
		//其他参数
		JSONObject options = requestModel.getOptions();
		// Each option except fileName, which was already turned into filename above, is copied as
		// a text parameter when its value is non-empty. So fileType, fileKey and mimeType, which
		// live in options, are posted as parameters of their own too.
		if (options != null) {
			Iterator<String> keys = options.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if ("fileName".equals(key)) {
					continue;
				}
				try {
					String value = options.getString(key);
					if (StringUtil.isNotEmpty(value)) {
						params.put(key, value);
					}
				} catch (Exception e) {
					MyLog.e(e.getMessage());
				}
			}

		}

		// The server reply must be JSON with resultStatus and resultInfo. Only a resultStatus
		// equal to success, ignoring case, counts as success. Any other status, a missing key or
		// non-JSON text is reported as an error with the exception's message.
		mAbHttpUtil.post(requestModel.getServerUri(), params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				DialogUtil.showLoading(model.getActivity(), R.string.my_advice_send_hint, false);

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				MyLog.i("FileUploadProceessor::fileUpload()::onSuccess::statusCode:" + statusCode + ";content:" + content);
				try {
					JSONObject result = new JSONObject(content);
					String resultStatus = result.getString("resultStatus");
					String resultInfo = result.getString("resultInfo");
					if ("success".equalsIgnoreCase(resultStatus)) {
						setAndCallWeb(model, resultInfo, "success");
					} else {
						throw new Exception(resultInfo);
					}


				} catch (Exception e) {
					e.printStackTrace();
					setAndCallWeb(model, e.getMessage(), "error");
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				MyLog.i("FileUploadProceessor::fileUpload()::onFailure::statusCode::" + statusCode + ";content:" + content + ";error:" + error);
				// The failure message is shown to the user as well as passed to the page.
				DialogUtil.showHint(model.getActivity(), error.getMessage());
				setAndCallWeb(model, error.getMessage(), "error");

			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				MyLog.i("FileUploadProceessor::fileUpload()::onProgress:");
			}


			@Override
			public void onFinish() {
				MyLog.i("FileUploadProceessor::fileUpload()::onFinish:");
				// Closes the loading dialog shown in onStart.
				DialogUtil.cancelLoading();
			}
		});
	}
}
