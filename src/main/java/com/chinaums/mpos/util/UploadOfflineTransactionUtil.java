/*
 * Uploads stored offline transactions to the server one record at a time, copying each record's
 * string fields into an upload request. The caller drives the loop: it calls
 * uploadOfflineTransaction with a position, and every outcome (success, error or timeout) then
 * reports either onUploadOneFinish with the next position or, after the last record,
 * onUploadAllFinish with the totals. The success and failure counters are shared across calls and
 * reset only after the final report, so records should be uploaded in order, one call at a time.
 */
package com.chinaums.mpos.util;

import android.content.Context;

import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.EcashOfflinePayUploadAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.umsswipe.api.UMSSwipeICC;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 上传脱机数据
 */
public class UploadOfflineTransactionUtil {
	private final Context context;
	private final UMSSwipeICC driver;
	private final String boxId;

	/**
	 * Indexed by the position passed to uploadOfflineTransaction; an empty list makes any call
	 * throw.
	 */
	private ArrayList<Hashtable<String, String>> transactionList;

	/**
	 * Running totals for one pass over the list, cleared to zero right after onUploadAllFinish.
	 */
	private int uploadSuccessCount = 0;
	private int uploadFailedCount = 0;
	private boolean needShowToast;

	public UploadOfflineTransactionUtil(Context context, UMSSwipeICC driver, String boxId,
			ArrayList<Hashtable<String, String>> transactionList, boolean needShowToast) {
		this.context = context;
		this.driver = driver;
		this.boxId = boxId;
		this.transactionList = transactionList;
		this.needShowToast = needShowToast;
	}

	/**
	 * 上传一条脱机交易信息
	 */
	public void uploadOfflineTransaction(final int nowPosition, final Callback callback) {
		EcashOfflinePayUploadAction.Request request = new EcashOfflinePayUploadAction.Request();
		// nowPosition must lie in 0..size-1, otherwise ArrayList.get throws before any request is
		// sent.
		Hashtable<String, String> data = transactionList.get(nowPosition);
		final String transactionId = data.get("transactionId");
		request.orderId = data.get("orderId");
		request.pAccount = data.get("PAN");
		request.amount = data.get("transactionAmount");
		request.payTime = Common.getStringByFormat(data.get("transactionTime"), "yyyy-MM-dd HH:mm:ss");
		request.boxId = boxId;
		request.icCardData = data.get("icData");
		request.icCardDataKsn = data.get("pbocKsn");
		request.icCardSn = data.get("cardSeqNum");
		request.expireDate = data.get("cardExpiredDate");

		// 上传脱机数据
		NetManager
				.requestServer(context, request, NetManager.TIMEOUT.SLOW, EcashOfflinePayUploadAction.Response.class, false,
						new DefaultRequestCallback() {

							@Override
							public void onSuccess(Context context, BaseResponse resp) {
								// Only this path calls confirmOfflineTransaction; the error and
								// timeout paths never tell the driver about the record.
								uploadSuccessCount++;
								// 通知底层已上传的脱机交易
								driver.confirmOfflineTransaction(transactionId);

								// A success callback may still carry a server error message, which
								// is shown as a hint only when toasts are enabled.
								if (needShowToast) {
									EcashOfflinePayUploadAction.Response response = (EcashOfflinePayUploadAction.Response) resp;
									if (response != null && response.hasError()) {
										DialogUtil.showHint(context, response.getErrorMsg());
									}
								}

								int next = nowPosition + 1;
								// Example: with 3 records, position 2 gives next 3 > 2, so the
								// totals are reported and cleared; position 1 gives next 2 and the
								// caller is asked to upload index 2.
								if (next > transactionList.size() - 1) {
									callback.onUploadAllFinish(uploadSuccessCount, uploadFailedCount);
									uploadSuccessCount = 0;
									uploadFailedCount = 0;
								} else {
									callback.onUploadOneFinish(next);
								}

							}

							@Override
							public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
								uploadFailedCount++;
								if (needShowToast) {
									EcashOfflinePayUploadAction.Response response = (EcashOfflinePayUploadAction.Response) resp;
									if (response != null && response.hasError()) {
										DialogUtil.showHint(context, response.getErrorMsg());
									} else {
										// With no server error message available, this falls back
										// to the default callback's error handling.
										super.onError(context, errorCode, errorMsg, response);
									}
								}

								int next = nowPosition + 1;
								if (next > transactionList.size() - 1) {
									callback.onUploadAllFinish(uploadSuccessCount, uploadFailedCount);
									uploadSuccessCount = 0;
									uploadFailedCount = 0;
								} else {
									callback.onUploadOneFinish(next);
								}
							}

							@Override
							public void onTimeout(Context context) {
								// A timeout counts as a failure, the same as an error, and still
								// advances to the next record.
								uploadFailedCount++;
								if (needShowToast) {
									super.onTimeout(context);
								}

								int next = nowPosition + 1;
								if (next > transactionList.size() - 1) {
									callback.onUploadAllFinish(uploadSuccessCount, uploadFailedCount);
									uploadSuccessCount = 0;
									uploadFailedCount = 0;
								} else {
									callback.onUploadOneFinish(next);
								}
							}

						});
	}

	/** 回调接口 */
	public interface Callback {
		/**
		 * 上传一条交易完成(包括成功和失败)
		 */
		void onUploadOneFinish(int nextPosition);

		/**
		 * 上传所有交易完成
		 */
		void onUploadAllFinish(int numSuccess, int numFailure);
	}

}
