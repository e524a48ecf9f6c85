/*
 * Shows the dialog that follows a failed voucher upload, picking title and message by voucherFlag
 * and reporting the choice through Callback. Up to three attempts, the confirm dialog's first
 * action retries the upload. Once signCount exceeds 3, it shows a dialog whose only action
 * cancels, with no retry.
 */
package com.chinaums.mpos.util;

import android.content.Context;

import com.chinaums.mpos.R;

/**
 * 项目名称：MPOS<br>
 * 类名称：UploadEVoucherUtil<br>
 * 类描述：上传电子小票util<br>
 */
public class UploadEVoucherUtil {

	public interface Callback {

		void onUploadAgain();

		void onCancelTransaction();

		void onCancelUploadEVoucher();

		void onCancelUploadESalesSlip();

		void onPrintSaleSlip();
	}

	public void uploadAgain(Context context, final int voucherFlag,
			int signCount, final Callback callback) {
		int titleID, messageID;
		switch (voucherFlag) {
		case 2: // 发送电子小票错误，是否重试
			titleID = R.string.send_evoucher_error_send_again;
			messageID = R.string.send_voucher_error_send_again_cancel_upload;
			break;
		case 1: // 发送电子签购单错误，是否重试
			titleID = R.string.send_esalesslip_error_send_again;
			messageID = R.string.send_voucher_error_send_again_cancel_trans;
			break;
		case 4: // 发送电子签购单错误，是否重试
			titleID = R.string.send_esalesslip_error_send_again;
			messageID = R.string.print_voucher_;
			break;
		default:
			titleID = R.string.send_esalesslip_error_send_again;
			messageID = R.string.send_voucher_error_send_again_cancel_upload;
			break;
		}
		// Past three attempts the message depends only on the flag: flag 1 keeps the
		// cancel-transaction text, and every other flag, 4 included, shows the cancel-upload text.
		if (signCount > 3) {
			if (voucherFlag == 1) {
				DialogUtil.showDialog(context, titleID,
						R.string.send_voucher_error_send_again_cancel_trans,
						new Runnable() {
							@Override
							public void run() {
								// 确定，取消交易
								callback.onCancelTransaction();
							}
						});
			} else {
				DialogUtil.showDialog(context, titleID,
						R.string.send_voucher_error_send_again_cancel_upload,
						new Runnable() {

							@Override
							public void run() {
								// 确定，取消上传
								switch (voucherFlag) {
								// The break only leaves the switch, so flag 2 triggers
								// onCancelUploadEVoucher and then onCancelUploadESalesSlip; other
								// flags trigger only the latter.
								case 2: // 取消电子小票
									callback.onCancelUploadEVoucher();
									break;
								}
								// 取消电子签购单上传
								callback.onCancelUploadESalesSlip();
							}

						});
			}
			return;
		}

		DialogUtil.showConfirmDialog(context, titleID,
				R.string.send_voucher_error_send_again_ok, messageID,
				new Runnable() { // 确定

					@Override
					public void run() {
						callback.onUploadAgain();
					}
				}, new Runnable() {

					@Override
					public void run() {
						// Flags 2, 1 and 4 map to their own callbacks; any other flag cancels the
						// sales slip upload.
						switch (voucherFlag) {
						case 2: // 取消电子小票
							callback.onCancelUploadEVoucher();
							break;
						case 1:
							callback.onCancelTransaction();
							break;
						case 4:
							callback.onPrintSaleSlip();
							break;
						default:
							callback.onCancelUploadESalesSlip();
							break;
						}
					}
				});
	}
}
