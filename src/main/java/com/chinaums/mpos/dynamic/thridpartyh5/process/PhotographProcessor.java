/*
 * Serves web request type 7004 by opening a content picker or the camera and turning the chosen or
 * captured file into a response for the web page. execute starts the activity with request code
 * 7004, and onCallback chooses the picker or camera branch by whether the result Intent carries
 * data. Images are decoded, optionally downsampled and quality-reduced, then saved in the temp
 * directory as PhotoGraph.png or .jpg. They are returned as Base64 or as a path, depending on
 * destinationType. Each branch ends in callWeb with a success, cancel or error map.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotographProcessor extends AbsStdDynamicProcessor {

	/**
	 * This is the camera output file in FileUtil.getTmpDir(). execute passes it as EXTRA_OUTPUT,
	 * and cameraResult reads the same path back.
	 */
	private String fileName = "PhotoGraph.jpg"; // 拍照保存文件名称
	/**
	 * This is the prefix for the processed image. getTmpDir() + PHOTONAME + FILEPNG or FILEJPG
	 * gives, for example, tmp/PhotoGraph.png.
	 */
	private String PHOTONAME = "/PhotoGraph." ;  // 处理后保存文件名称
	private String FILEPNG = "png";
	private String FILEJPG = "jpg";

	@Override
	public int getType() {
		return 7004;
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
		// A non-null Intent is treated as a picker result and a null one as a camera capture,
		// because ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT may return no data.
		switch (resultCode) {
		case Activity.RESULT_OK:// Result was okay...

			if (data != null) {
				photoGallery(model, data);
			} else {
				cameraResult(model);
			}

			break;
		// RESULT_CANCELED falls through to default, so every result code other than OK gets the
		// cancel response.
		case Activity.RESULT_CANCELED:// User cancelled the dialog

		default:
			// Result code is RESULT_CANCELED...
			model.setResponseModel(createResponseModel());
			callWeb(model);

			break;
		}

	}

	private void photoGallery(DynamicWebModel model, Intent data) {

		try {
			// Get the URI of the selected item
			Uri selectedImage = data.getData();

			String selectPath = "";

			// Get the path of the image from the data field
			if (selectedImage != null) {
				selectPath = getAbsoluteImagePath(selectedImage, model.getActivity());
			} else if (!"2".equals(((PhotoGraphModel) model.getRequestModel()).getSourceType())) {
				// 相机返回的Intent不带数据时, 照片已写入EXTRA_OUTPUT文件
				cameraResult(model);
				return;
			}

			if (selectPath == null || selectPath.length() == 0) {
				model.setResponseModel(createErrorResponseModel("文件处理错误"));
				callWeb(model);
				return;
			}

			// Paths that FileUtil.isPitrue accepts are decoded and re-encoded by callResult. Any
			// other file is returned as is by callResultFile.
			if (FileUtil.isPitrue(selectPath)) {
				callResult(model, selectPath);
			}else{
				callResultFile(model, selectPath);
			}

		} catch (Exception e) {

			e.printStackTrace();
			model.setResponseModel(createErrorResponseModel("文件处理错误"));
			callWeb(model);
		}

	}

	private void callResultFile(DynamicWebModel model, String filePath) {
		PhotoGraphModel requestModel = (PhotoGraphModel) model.getRequestModel();
		
		try {
			// destinationType "0" returns the file's Base64 in imgData. Any other value, null
			// included, returns the path in imgUri.
			if("0".equals(requestModel.getDestinationType())){
				String baseStr = encodeBase64File(filePath);
				model.setResponseModel(createResponseModel(baseStr,""));
			}else{
				model.setResponseModel(createResponseModel("",filePath));
			}
			callWeb(model);
		} catch (Exception e) {
			e.printStackTrace();
			model.setResponseModel(createErrorResponseModel("文件处理错误"));
			callWeb(model);
		}
		
		
	}

	private void cameraResult(DynamicWebModel model) {
		try {
			// 默认保存为此文件名
			String path_source = FileUtil.getTmpDir() + "/" + fileName;
			// callResult sends its own error response on failure, so this catch only logs.
			callResult(model, path_source);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {

		final Activity dynamicBizActivity = model.getActivity();
		PhotoGraphModel requestModel = (PhotoGraphModel) model.getRequestModel();

		String status = Environment.getExternalStorageState();
		try {

			// sourceType "2" opens a content picker. Any other value, a missing one included,
			// opens the camera.
			if ("2".equals(requestModel.getSourceType())) {
				Intent intent = new Intent();
				// mediaType "0" asks for images and "1" for video. Anything else asks for either
				// through EXTRA_MIME_TYPES.
				if ("0".equals(requestModel.getMediaType())) {
					intent.setType("image/*");
				} else if ("1".equals(requestModel.getMediaType())) {
					intent.setType("video/*"); // 视屏操作
				} else {
					intent.setType("*/*"); // 视屏操作
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
				}

				intent.setAction(Intent.ACTION_GET_CONTENT);
				dynamicBizActivity.startActivityForResult(intent, 7004);

			} else {
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture goes to the fixed temp file that cameraResult later decodes.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(FileUtil.getTmpDir() + "/" + fileName)));
					dynamicBizActivity.startActivityForResult(intent, 7004);
				} else {
					// Without mounted external storage a hint is shown and an error response is
					// sent to the web page.
					DialogUtil.showHint(dynamicBizActivity, R.string.limits_no_sdcard_text);
					model.setResponseModel(createErrorResponseModel("初始化错误"));
					callWeb(model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			model.setResponseModel(createErrorResponseModel("初始化错误"));
			callWeb(model);

		}

	}

	/**
	 * This is the success map. Callers fill exactly one of imgData and imgUri and pass an empty
	 * string for the other.
	 */
	private AbsWebResponseModel createResponseModel(String imgData,String imgUri) {
		Map<String, Object> responseMap = new HashMap<String, Object>();

		responseMap.put("imgData", imgData);
		responseMap.put("imgUri", imgUri);
		responseMap.put("errCode", "0000");
		responseMap.put("errInfo", "");
		responseMap.put("callResultStatus", "success");

		return new DefaultWebResponseModel(responseMap);
	}

	/**
	 * This is the cancel map. errCode stays "0000", so callResultStatus "cancel" is what sets it
	 * apart.
	 */
	private AbsWebResponseModel createResponseModel() {
		Map<String, Object> responseMap = new HashMap<String, Object>();

		responseMap.put("errCode", "0000");
		responseMap.put("errInfo", "取消");
		responseMap.put("callResultStatus", "cancel");

		return new DefaultWebResponseModel(responseMap);
	}

	/**
	 * This is the error map. errCode is "0000" here too, so only callResultStatus "error" and
	 * errInfo mark the failure.
	 */
	private AbsWebResponseModel createErrorResponseModel(String error) {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		responseMap.put("errCode", "0000");
		responseMap.put("errInfo", error);

		responseMap.put("callResultStatus", "error");
		return new DefaultWebResponseModel(responseMap);
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new PhotoGraphModel(model.getRequestObj());
	}

	/**
	 * Parsed from request.data.options. A missing key leaves its field at 0 or null.
	 */
	private class PhotoGraphModel extends AbsWebRequestModel {

		private int quality;
		private String destinationType;
		private String sourceType;
		private String allowEdit;
		private int encodingType;
		/**
		 * The target sizes are kept as strings and parsed with Integer.parseInt in callResult. A
		 * non-numeric value throws there and yields an error response.
		 */
		private String targetWidth;
		private String targetHeight;
		private String mediaType; 

		public PhotoGraphModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {

			MyLog.d("====" + getRequest().toString());

			// If data or options is absent, getJSONObject throws before any field is set. All
			// fields then keep their defaults, and the camera path is taken.
			try {
				quality = getRequest().getJSONObject("data").getJSONObject("options").optInt("quality");
				destinationType = getRequest().getJSONObject("data").getJSONObject("options")
						.optString("destinationType", null);
				sourceType = getRequest().getJSONObject("data").getJSONObject("options").optString("sourceType", null);
				allowEdit = getRequest().getJSONObject("data").getJSONObject("options").optString("allowEdit", null);
				encodingType = getRequest().getJSONObject("data").getJSONObject("options").optInt("encodingType");
				targetWidth = getRequest().getJSONObject("data").getJSONObject("options").optString("targetWidth", null);
				targetHeight = getRequest().getJSONObject("data").getJSONObject("options").optString("targetHeight", null);
				mediaType = getRequest().getJSONObject("data").getJSONObject("options").optString("mediaType", null);
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
		}

		public int getQuality() {
			return quality;
		}

		public String getDestinationType() {
			return destinationType;
		}

		public String getSourceType() {
			return sourceType;
		}

		public int getEncodingType() {
			return encodingType;
		}

		public String getTargetWidth() {
			return targetWidth;
		}

		public String getTargetHeight() {
			return targetHeight;
		}

		public String getMediaType() {
			return mediaType;
		}
	}

	protected String getAbsoluteImagePath(Uri selectImageUri, Context context) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) context).managedQuery(selectImageUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// On an empty cursor moveToFirst returns false and getString throws. A null cursor throws
		// at the line above. photoGallery's catch turns either case into an error response.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/* *
	 * 把图片转换为Base64的字符串 
	 *  @param bitmap
	 *            bitmap对象
	 *  @param encodingType
	 *            图像编码类型：0-JPG 1-PNG
	 *  @return base64编码字符串
	 */
	public String imgToBase64(Bitmap bitmap, int encodingType) {
		ByteArrayOutputStream out = null;
		String base64Str = null;
		try {
			out = new ByteArrayOutputStream();
			// Encoding 1 gives PNG, and any other value, 0 included, gives JPEG.
			if (encodingType == 1) {

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			out.flush();
			out.close();
			byte[] imgBytes = out.toByteArray();

			base64Str = Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			// Returns null here, because base64Str is only set after a successful encode.
			return base64Str;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return base64Str;

	}
	
	/** 
	 * 将一个文件转码为Base64字符串 
	 *  
	 * @param filePath 文件地址
	 *  
	 * @return Base64编码字符串
	 */  
	public static String encodeBase64File(String filePath) throws Exception {  
	    File file = new File(filePath);
	    FileInputStream inputFile = new FileInputStream(file);
	    String s = null;
	    try {
	        // The buffer is sized to the whole file and filled by one read. A missing file throws
	        // from the constructor above, before the try, so that exception reaches the caller.
	        byte[] buffer = new byte[(int)file.length()];
	        inputFile.read(buffer);
	        inputFile.close();
	        s = Base64.encodeToString(buffer, Base64.DEFAULT) ;

	    } catch (Exception e) {
	    	
	    } finally {
	    	try {
	    		inputFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    }
	     // The result is null when reading or encoding failed inside the try.
	     return s;
	} 
	  
	/** 
	 * 将一个Base64形势的文件编码再解码成文件 保存到相应的文件目录 
	 *  
	 * @param base64Code 编码后的字串 
	 *  
	 * @param savePath 解码后文件的保存地址 
	 */  
	public static void decoderBase64File(String base64Code, String savePath)  
	        throws Exception {  
	    // Base64.DEFAULT matches the flag that encodeBase64File uses, so the two round-trip.
	    byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT) ;
	    FileOutputStream out = new FileOutputStream(savePath);  
	    out.write(buffer);  
	    out.close();  
	} 

	private void callResult(DynamicWebModel model, String path_source) {

		try {

			PhotoGraphModel requestModel = (PhotoGraphModel) model.getRequestModel();
			// decodeFile returns null for an unreadable file. The later bitmap calls then throw,
			// and the catch sends an error response.
			Bitmap bitmap = BitmapFactory.decodeFile(path_source);

			// Scaling happens only when both target dimensions are non-empty. One alone is
			// ignored.
			if (StringUtil.isNotEmpty(requestModel.getTargetHeight()) && StringUtil.isNotEmpty(requestModel.getTargetWidth())) {
				bitmap = scaleComp(bitmap, Integer.parseInt(requestModel.getTargetWidth()),
						Integer.parseInt(requestModel.getTargetHeight()));
			}

			// A quality of 0 (the value when the key is missing) or of 100 and above skips the
			// lossy pass.
			if (requestModel.getQuality() < 100 && requestModel.getQuality() > 0) {
				bitmap = compressImage(bitmap, requestModel.getQuality());
			}

			// encodingType picks the extension. For example, 1 gives tmp/PhotoGraph.png and 0
			// gives tmp/PhotoGraph.jpg.
			String targetPath = FileUtil.getTmpDir() + PHOTONAME;
			if (requestModel.getEncodingType() == 1) {
				targetPath = targetPath + FILEPNG;
			} else {
				targetPath = targetPath + FILEJPG;
			}

			saveBitmap(bitmap, targetPath, requestModel.getEncodingType());
			// saveBitmap reports nothing and deletes the file on I/O errors, so existence is the
			// only sign of success.
			if (!new File(targetPath).isFile()) {
				throw new IOException();
			}

			if("0".equals(requestModel.getDestinationType())){
				String baseStr = encodeBase64File(targetPath);
				model.setResponseModel(createResponseModel(baseStr,""));
			}else{
				model.setResponseModel(createResponseModel("",targetPath));
			}

			callWeb(model);

		} catch (Exception e) {
			e.printStackTrace();
			model.setResponseModel(createErrorResponseModel("图片处理错误"));
			callWeb(model);
		}

	}

	private Bitmap scaleComp(Bitmap image, int pixelW, int pixelH) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoding to bytes allows the image to be decoded twice: first for its bounds only,
		// then with inSampleSize.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int comp = 1;// be=1表示不缩放
		// Only the longer side is compared. For example, 4000x3000 with pixelW 1000 gives comp
		// 4000/1000 = 4, while 1800 wide gives 1 and no reduction. A square image matches neither
		// branch and is left unscaled. The decoder applies a ratio such as 3 as the next lower
		// power of two.
		if (w > h && w > pixelW) {// 如果宽度大的话根据宽度固定大小缩放
			comp = newOpts.outWidth / pixelW;
		} else if (w < h && h > pixelH) {// 如果高度高的话根据高度固定大小缩放
			comp = newOpts.outHeight / pixelH;
		}
		// A ratio of zero or less, as from a negative target, is reset to 1. A zero target instead
		// throws ArithmeticException when its branch runs.
		if (comp <= 0)
			comp = 1;
		newOpts.inSampleSize = comp;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;// 压缩好比例大小后再进行质量压缩
	}

	private Bitmap compressImage(Bitmap image, int options) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// This is the lossy JPEG pass. Its artifacts stay in the decoded bitmap even though
			// saveBitmap later writes it at quality 100.
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			Bitmap compressed = BitmapFactory.decodeStream(isBm, null, null);
			if (compressed != null) {
				image = compressed;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Any existing file is deleted first, so each call replaces the previous output. Encoding 1
	 * writes PNG and anything else writes JPEG, both at quality 100. On an I/O error the file is
	 * deleted, so no output file is left behind.
	 */
	public void saveBitmap(Bitmap bm, String s, int imageEncoding) {
		File f = new File(s);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			if (imageEncoding == 1) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			f.delete();
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
