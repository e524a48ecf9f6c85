/*
 * Shows the agreement step at the end of merchant opening and submits the application. It reads
 * the MerchantOpenInfo held by SessionManager, and the agreement checkbox gates the confirm
 * button. Confirming runs three network calls in a fixed chain, each started only from the
 * previous one's success callback: upload the stored photos, send the merchant-open request with
 * the returned file records, then fetch merchant and device info. The last step caches that info
 * in SessionManager and closes the earlier opening screens and this one.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.HelpActivity;
import com.chinaums.mpos.model.FileInfo;
import com.chinaums.mpos.model.ImageInfo;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.MerchantOpenInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetMerchantInfoAction;
import com.chinaums.mpos.net.action.MerchantOpenAction;
import com.chinaums.mpos.net.action.UploadFileAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;

public class MerchantAgreeActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@AbIocView(id = R.id.head_back, click = "btnClickBack")
	private ImageView headBack;

	@AbIocView(id = R.id.merchant_agreement, click = "boxClickAgreement")
	private CheckBox merchantAgreement;

	@AbIocView(id = R.id.btn_agree_open, click = "btnClickAgreeOpen")
	private Button btnAgreeOpen;

	@AbIocView(id = R.id.referee)
	private ClearEditText referee;

	@AbIocView(id = R.id.text_agreement, click = "btnAgreement")
	private TextView textAgreement;

	MerchantOpenInfo merchantOpenInfo = null;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_merchant_agree);
		// Underlines the agreement text so it reads as a link; clicking it runs btnAgreement.
		textAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		headTitle.setText(R.string.merchant_open_title);

		// The session must already hold open info, because it is dereferenced immediately; the
		// checkbox state saved by boxClickAgreement is restored from it.
		merchantOpenInfo = SessionManager.getInstance().getOpenInfo();
		merchantAgreement.setChecked(merchantOpenInfo.isMerchantAgreement);
		btnAgreeOpen.setEnabled(merchantAgreement.isChecked());

	}

	public void btnClickBack(View v) {
		finish();
	}

	/**
	 * @Description: 进入协议界面
	 */
	public void btnAgreement(View v) {
		Intent intent = new Intent(MerchantAgreeActivity.this,
				HelpActivity.class);
		// The title is passed as a string resource id (an int), not as text.
		intent.putExtra("title", R.string.pay_agreement);
		intent.putExtra("url", ConfigManager.getProperty("pay.agreement.url", "https://www.vendor.example/agreement.shtml"));
		startActivity(intent);
	}

	/**
	 * @Description: 同意开通
	 */
	public void btnClickAgreeOpen(View v) {
		String refereeName = null;
		// 推荐人可以为空
		if (!referee.getText().toString().replace(" ", "").equals("")) {
			refereeName = referee.getText().toString();
		}
		// The length is measured on the raw text including spaces, so "A" is rejected and "A B" (3
		// chars) passes.
		if (refereeName != null && (refereeName.length() < 2 || refereeName.length() > 30)) {
			showToast(R.string.refereeNameIsError);
		} else {
			// 上传图片
			UploadFileAction.UploadFileRequest request = new UploadFileAction.UploadFileRequest();
			// With no stored image paths, filePath is left unassigned, but the upload request is
			// still sent.
			if (merchantOpenInfo.imgListPath.size() > 0) {
				String[] paths = new String[merchantOpenInfo.imgListPath.size()];
				for (int i = 0; i < merchantOpenInfo.imgListPath.size(); i++) {
					paths[i] = merchantOpenInfo.imgListPath.get(i);
				}
				request.filePath = paths;
			}
			request.uploadURL = ConfigManager.getProperty("photo.url");
			request.branchCode = merchantOpenInfo.branchId;
			// One random 32-digit numeric string serves as both businessId and uuid of this
			// upload.
			String idtext = RandomStringUtils.randomNumeric(32);
			request.businessId = idtext;
			request.uuid = idtext;
			// merchantOpen runs only from the upload success callback; upload failures fall to
			// DefaultRequestCallback's default handling and nothing is submitted.
			NetManager.upLoadFile(MerchantAgreeActivity.this, request,
					NetManager.TIMEOUT.NORMAL,
					UploadFileAction.UploadFileResponse.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,
								BaseResponse resp) {
							UploadFileAction.UploadFileResponse response = (UploadFileAction.UploadFileResponse) resp;
							merchantOpen(response.data);
						}
					});
		}

	}

	/**
	 * @Description: 商户开通
	 */
	private void merchantOpen(List<FileInfo> fileInfoList) {
		MerchantOpenAction.MerchantOpenRequest request = new MerchantOpenAction.MerchantOpenRequest();
		request.merchantName = merchantOpenInfo.merchantName;
		request.idName = merchantOpenInfo.idName;
		// Recomputes the referee the same way as btnClickAgreeOpen: blank becomes null, otherwise
		// the raw text with its spaces is sent.
		request.refererInfo = referee.getText().toString().replace(" ", "")
				.equals("") ? null : referee.getText().toString();
		request.idNo = merchantOpenInfo.idNo;
		request.contactTel = merchantOpenInfo.contactTel;
		request.province = merchantOpenInfo.province;
		request.city = merchantOpenInfo.city;
		request.address = merchantOpenInfo.address;
		request.accountNo = merchantOpenInfo.accountNo;
		request.accountName = merchantOpenInfo.accountName;
		request.bankName = merchantOpenInfo.bankName;
		request.bankNo = merchantOpenInfo.bankNo;
		request.mcc = merchantOpenInfo.mcc;
		// The confirm button is enabled only while the box is checked, so this normally sends "1".
		request.agreed = merchantAgreement.isChecked() ? "1" : "0";
		request.isFixPlace = merchantOpenInfo.isFixPlace;
		request.branchId = merchantOpenInfo.branchId;

		List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
		// Builds one ImageInfo per uploaded file record; a null or empty list yields an empty
		// imageInfoList.
		if (fileInfoList != null && fileInfoList.size() > 0) {
			for (int i = 0; i < fileInfoList.size(); i++) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.branchId = merchantOpenInfo.branchId;
				imageInfo.docHostType = "1";
				imageInfo.docHostTypeName = getResources().getString(
						R.string.merchant_document);
				imageInfo.filePath = fileInfoList.get(i).filePath;
				imageInfo.fileType = fileInfoList.get(i).fileType;
				imageInfo.fileTypeName = "jpg";
				// Name and documentType come from matching the server-reported uploadFileName
				// against the four local photo names without their leading slash, e.g.
				// "photo_back.jpg" gets the photo_back label and type "162". A file matching none
				// of the four gets no name or documentType here.
				if ("/photo_positive.jpg".substring(1).equals(
						fileInfoList.get(i).uploadFileName)) {
					imageInfo.name = getResources().getString(
							R.string.photo_front);
					imageInfo.documentType = "161";
				}
				if ("/photo_back.jpg".substring(1).equals(
						fileInfoList.get(i).uploadFileName)) {
					imageInfo.name = getResources()
							.getString(R.string.photo_back);
					imageInfo.documentType = "162";
				}
				if ("/photo_front.jpg".substring(1).equals(
						fileInfoList.get(i).uploadFileName)) {
					imageInfo.name = getResources().getString(
							R.string.ci_photo_hold_front);
					imageInfo.documentType = "163";
				}
				if ("/photo_business_license.jpg".substring(1).equals(
						fileInfoList.get(i).uploadFileName)) {
					imageInfo.name = getResources().getString(
							R.string.photo_business_license);
					imageInfo.documentType = "1";
				}
				imageInfo.serverUrl = ConfigManager
						.getProperty("photos.url");
				imageInfo.size = fileInfoList.get(i).fileSize;
				imageInfoList.add(imageInfo);
			}
		}
		request.imageInfoList = imageInfoList;

		// Uses the SLOW timeout. On success it shows a hint, deletes the local photos and then
		// fetches merchant info. Errors and timeouts show a toast before deferring to the default
		// handling.
		NetManager.requestServer(MerchantAgreeActivity.this, request,
				NetManager.TIMEOUT.SLOW,
				MerchantOpenAction.MerchantOpenResponse.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						DialogUtil.showHint(MerchantAgreeActivity.this,
								R.string.merchant_open_submit);
						deleteImageFile();
						getMerchantInfo();
					}

					@Override
					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						MerchantAgreeActivity.this.showToast(errorMsg);
						super.onError(context, errorCode, errorMsg, resp);
					}

					@Override
					public void onTimeout(Context context) {
						MerchantAgreeActivity.this.showToast(R.string.connect_timeout);
						super.onTimeout(context);
					}
				});
	}

	/**
	 * Deletes the four photo files by the same names the upload mapping matches. It is static, so
	 * other screens can call it.
	 */
	public static void deleteImageFile() {
		FileUtil.getInstance().deleteBmp(
				"/photo_business_license.jpg");
		FileUtil.getInstance().deleteBmp(
				"/photo_back.jpg");
		FileUtil.getInstance().deleteBmp(
				"/photo_front.jpg");
		FileUtil.getInstance().deleteBmp(
				"/photo_positive.jpg");
	}

	/**
	 * Keeps the button in step with the checkbox and writes the flag back to the session, so
	 * reopening this screen restores it.
	 */
	public void boxClickAgreement(View v) {
		btnAgreeOpen.setEnabled(merchantAgreement.isChecked());
		merchantOpenInfo.isMerchantAgreement = merchantAgreement.isChecked();
		SessionManager.getInstance().setOpenInfo(merchantOpenInfo);
	}

	/**
	 * @Description: 取得商户及设备信息
	 */
	private void getMerchantInfo() {
		GetMerchantInfoAction.Request deviceInfoRequest = new GetMerchantInfoAction.Request();
		NetManager
				.requestServer(
						MerchantAgreeActivity.this,
						deviceInfoRequest,
						NetManager.TIMEOUT.NORMAL,
						GetMerchantInfoAction.Response.class,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								// Caches the device list and a MerchantInfo built field by field
								// from the response, replacing what SessionManager held.
								GetMerchantInfoAction.Response respData = (GetMerchantInfoAction.Response) resp;
								// 缓存设备信息
								SessionManager.setDeviceList(respData.deviceList);
								// 缓存商户信息
								MerchantInfo merchantInfo = new MerchantInfo();
								merchantInfo.merchantId = respData.merchantId;
								merchantInfo.merchantName = respData.merchantName;
								merchantInfo.termId = respData.termId;
								merchantInfo.protocolId = respData.protocolId;
								merchantInfo.subInst = respData.subInst;
								merchantInfo.merchantState = respData.merchantState;
								merchantInfo.merchantType = respData.merchantType;
								merchantInfo.merchantLevel = respData.merchantLevel;
								merchantInfo.merAuditStatus = respData.merAuditStatus;
								merchantInfo.merAuditResult = respData.merAuditResult;
								merchantInfo.deviceCount = respData.deviceCount;
								merchantInfo.umsSsoId = respData.umsSsoId;
								merchantInfo.avsMerchantList = respData.avsMerchantList;
								merchantInfo.limitAmountList = respData.limitAmountList;

								SessionManager.setMerchantInfo(merchantInfo);
								// 关闭当前Activity以及打开开通的全部界面
								Set<Activity> activities = MyApplication.activities;
								// Closes every open MerchantOpenActivity and
								// BusinessLicenseActivity tracked in MyApplication.activities,
								// then this screen, so back navigation does not return into the
								// opening flow.
								for (Activity activity : activities) {
									if (activity instanceof MerchantOpenActivity
											|| activity instanceof BusinessLicenseActivity) {
										activity.finish();
									}
								}
								finishMerchantAgree();
							}

							@Override
							public void onTimeout(Context context) {
								// Failures here only show a hint dialog; the screen stays open and
								// the merchant info is not cached.
								DialogUtil
										.showHint(
												context,
												MyApplication
														.getResString(R.string.connect_timeout));
							}

							@Override
							public void onError(Context context,
									String errorCode, String errorMsg,
									BaseResponse resp) {
								DialogUtil.showHint(context, errorMsg);
							}
						});
	}

	public void finishMerchantAgree() {
		finish();
	}
}
