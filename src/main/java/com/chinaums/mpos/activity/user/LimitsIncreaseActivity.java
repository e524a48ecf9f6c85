/*
 * Collects a business licence photo and submits a limit-increase request. Tapping the licence
 * image or its prompt area launches the camera to a source file. The result is decoded, shown,
 * compressed to a second file and the source deleted, which enables Submit. Submit uploads the
 * compressed file with a random 32-digit id, wraps the returned file list in a MerchantOpenRequest
 * of type "1", and on success shows a hint and reloads the merchant info into SessionManager
 * before closing. Views and click handlers are bound by name through AbIocView annotations.
 */
package com.chinaums.mpos.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.MerchantAgreeActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.FileInfo;
import com.chinaums.mpos.model.ImageInfo;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetMerchantInfoAction;
import com.chinaums.mpos.net.action.MerchantOpenAction;
import com.chinaums.mpos.net.action.UploadFileAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 提额申请<br>
 */
public class LimitsIncreaseActivity extends AutoOrientationActivity {
	/**
	 * Request code of the camera intent that onActivityResult handles.
	 */
	private static final int REQUEST_CAMERA = 21;
	/**
	 * Session snapshot taken in initActivity; it supplies subInst and protocolId to both requests.
	 */
	private MerchantInfo merchantInfo;
	/**
	 * Read once in initActivity and checked before each camera launch.
	 */
	private String storageState;
	// 返回按钮
	@AbIocView(id = R.id.head_back, click = "btnClickBack")
	private ImageView headBack;
	// 界面标题
	@AbIocView(id = R.id.head_title)
	private TextView title;
	// 同意申请提额按钮
	@AbIocView(id = R.id.agree_limits_increase, click = "btnClickLimitsIncrease")
	private Button btnLimitsIncrease;
	// 营业执照图片按钮
	@AbIocView(id = R.id.image_business_license, click = "btnClickImageBusinessLicense")
	private ImageView image_business_license;
	/**
	 * The prompt area shares the licence image's click handler, so tapping either one starts the
	 * camera.
	 */
	@AbIocView(id = R.id.liner_click_carmea, click = "btnClickImageBusinessLicense")
	private LinearLayout linerClickCarmea;
	// 点击拍摄营业执照图片提示
	@AbIocView(id = R.id.text_click)
	private TextView textClick;
	/**
	 * Hint block that becomes visible once a photo has been taken.
	 */
	@AbIocView(id = R.id.text_buttom)
	private LinearLayout textOriginal;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_limits_increase);
		title.setText(R.string.account_limits_apply);
		
		storageState = Environment.getExternalStorageState();
		merchantInfo = SessionManager.getMerchantInfo();

		// 先设置提交按钮不可点击，只有当拍摄了营业执照，“提交申请”按钮才可以点击
		btnLimitsIncrease.setEnabled(false);
	}

	/**
	 * 拍照返回后处理营业执照图片
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so a cancelled camera leaves the previous photo and button
		// state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				BitmapFactory.Options options = new BitmapFactory.Options();
				String imageSource = FileUtil.getTmpDir() + "/photo_business_license_source.jpg";
				// inSampleSize 4 decodes at a quarter of each side, e.g. 4000x3000 -> 1000x750.
				options.inSampleSize = 4;
				Bitmap bmpPhotoBusinessLicense = BitmapFactory.decodeFile(imageSource, options);
				bmpPhotoBusinessLicense = Common.rotaingImageView(imageSource, bmpPhotoBusinessLicense);
								
				image_business_license.setImageBitmap(bmpPhotoBusinessLicense);
				
				btnLimitsIncrease.setEnabled(true);
				
				textOriginal.setVisibility(View.VISIBLE);
				textClick.setVisibility(View.GONE);

				// This compressed copy is the file that btnClickLimitsIncrease checks for and
				// uploads.
				String path = FileUtil.getTmpDir() +  "/photo_business_license.jpg";
				File file = new File(path);
				FileUtil.compressBmpToFile(bmpPhotoBusinessLicense, file);
				
				// The full-size camera output is removed once the compressed copy has been
				// written.
				FileUtil.getInstance().deleteBmp("/photo_business_license_source.jpg");
				// 如果"提交申请"按钮被屏蔽了，则重新恢复
				if (!btnLimitsIncrease.isEnabled()) {
					btnLimitsIncrease.setEnabled(true);
				}
				break;
			}

		}
	}

	/**
	 * 返回按钮
	 * */
	public void btnClickBack(View v) {
		finish();
	}

	/**
	 * 拍摄营业执照图片，调用摄像头拍照
	 * */
	public void btnClickImageBusinessLicense(View v) {
		// The camera is only launched when storage was mounted at start; otherwise a long toast is
		// shown.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT makes the camera write the full image to the source path that
			// onActivityResult decodes.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( FileUtil.getTmpDir() + "/photo_business_license_source.jpg")));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Toast.makeText(this,getResources().getString(R.string.limits_no_sdcard_text), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 点击申请提额按钮执行方法
	 * */
	public void btnClickLimitsIncrease(View v) {
			String filePath = FileUtil.getTmpDir() + "/photo_business_license.jpg";
			File file = new File(filePath);
			// If the compressed photo is missing, the user is asked to take it again and nothing
			// is sent.
			if (!file.exists()) {
				showToast(R.string.merchant_open_re_photo);
			} else {
				// 如果文件存在，则上传
				UploadFileAction.UploadFileRequest request = new UploadFileAction.UploadFileRequest();
				request.filePath = new String[] { filePath };
				request.uploadURL = ConfigManager.getProperty("photo.url");
				request.branchCode = merchantInfo.subInst;
				// One random 32-digit numeric string serves as both businessId and uuid.
				String idtext = RandomStringUtils.randomNumeric(32);
				request.businessId = idtext;
				request.uuid = idtext;

				NetManager.upLoadFile(LimitsIncreaseActivity.this, request,
						NetManager.TIMEOUT.NORMAL, UploadFileAction.UploadFileResponse.class,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								UploadFileAction.UploadFileResponse response = (UploadFileAction.UploadFileResponse) resp;
								// The uploaded files' descriptions are passed on to build the
								// limit-increase request.
								MerchantUpgrade(response.data);
							}
						});
		}
	}

	/**
	 * 申请提额
	 * */
	public void MerchantUpgrade(List<FileInfo> list) {	
		
		MerchantOpenAction.MerchantOpenRequest moRequest = new MerchantOpenAction.MerchantOpenRequest();
		// Without session merchant info, no request is sent.
		if (merchantInfo != null) {
			moRequest.protocolId = merchantInfo.protocolId;
			moRequest.requestType = "1";

			List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

			// Only the first uploaded file is described; an empty list sends the request with no
			// images.
			if (list.size() > 0) {
				ImageInfo mi = new ImageInfo();
				FileInfo fi = list.get(0);
				mi.filePath = fi.getFilePath();
				mi.fileType = fi.getFileType();				 
				mi.fileTypeName = "jpg"; // 图片类型
				mi.serverUrl = ConfigManager.getProperty("photos.url");
				mi.size = fi.getFileSize();
				mi.docHostType = "1";
				mi.docHostTypeName = getResources().getString( R.string.merchant_document);
				mi.documentType = "1";
				mi.name = getResources().getString(R.string.photo_business_license);
				mi.branchId = merchantInfo.subInst;// 银行分行号
				imageInfoList.add(mi);
			}
			moRequest.imageInfoList = imageInfoList;
			NetManager.requestServer(this, moRequest, NetManager.TIMEOUT.NORMAL, MerchantOpenAction.MerchantOpenResponse.class, new DefaultRequestCallback() {
				public void onSuccess(final Context context,
						final BaseResponse resp) {
					DialogUtil.showHint(LimitsIncreaseActivity.this,R.string.merchant_limits_increase_submit);
					// After a successful submission the merchant info is reloaded so the session
					// reflects the new state.
					getMerchantInfo();
				}

				public void onError(Context cx, String errorCode,
						String errorMsg, BaseResponse baseResult) {
					super.onError(cx, errorCode, errorMsg, baseResult);
				}

				public void onTimeout(Context context) {
					super.onTimeout(context);
				}
			});

		}
	}
	/**
	 * 获取商户信息
	 * */
	private void getMerchantInfo() {
		// Fetches merchant data; success, timeout and error all end by closing the screen.
		GetMerchantInfoAction.Request deviceInfoRequest = new GetMerchantInfoAction.Request();
		NetManager.requestServer(this, deviceInfoRequest,
				NetManager.TIMEOUT.NORMAL, GetMerchantInfoAction.Response.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						GetMerchantInfoAction.Response respData = (GetMerchantInfoAction.Response) resp;
						// 绑定设备信息
						SessionManager.setDeviceList(respData.deviceList);
						// A new MerchantInfo built from the response replaces the session copy;
						// fields not copied here are left unset.
						MerchantInfo merchantInfo = new MerchantInfo();
						// 商户账号
						merchantInfo.merchantId = respData.merchantId;
						// 商户名称
						merchantInfo.merchantName = respData.merchantName;
						// 终端号
						merchantInfo.termId = respData.termId;
						// 协议号ID
						merchantInfo.protocolId = respData.protocolId;
						// 分行代码
						merchantInfo.subInst = respData.subInst;
						// 商户状态
						merchantInfo.merchantState = respData.merchantState;
						// 商户类型
						merchantInfo.merchantType = respData.merchantType;
						// 商户等级
						merchantInfo.merchantLevel = respData.merchantLevel;
						// 商户审核状态
						merchantInfo.merAuditStatus = respData.merAuditStatus;
						// 商户审核结果
						merchantInfo.merAuditResult = respData.merAuditResult;
						// 当前商户绑定设备数量
						merchantInfo.deviceCount = respData.deviceCount;
						// 云账号
						merchantInfo.umsSsoId = respData.umsSsoId;
						// 外卡开通商户服务列表
						merchantInfo.avsMerchantList = respData.avsMerchantList;
						// 商户限额列表
						merchantInfo.limitAmountList = respData.limitAmountList;
						SessionManager.setMerchantInfo(merchantInfo);
						finishMerchantThis();
					}

					@Override
					public void onTimeout(Context context) {
						finishMerchantThis();
					}

					@Override
					public void onError(Context context, String code,
							String msg, BaseResponse resp) {
						finishMerchantThis();
					}
				});

	}
	/**
	 * 结束当前activity
	 */
	public void finishMerchantThis() {
		finish();
	}
	@Override
	protected void onDestroy() {
		// 删除商户协议图片
		MerchantAgreeActivity.deleteImageFile();
		super.onDestroy();
	}

}
