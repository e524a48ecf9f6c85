package com.chinaums.xgdswipe.apiimpl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.swipe.util.HexCodec;
import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.SwipeUtil;

import java.util.Hashtable;

/**
 * PBOC流程回调
 */
class EmvProcessListener implements com.ums.upos.uapi.emv.f {

	/**
	 * 主类引用
	 */
	final UMSSwipeICCImpl impl;

	EmvProcessListener(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	/**
	 * The cardholder confirms the card number in a dialog; the answer goes back to the kernel.
	 */
	@Override
	public void a(String pan) {
		new Handler(Looper.getMainLooper()).post(new SwitchDialogTask(this, pan));
	}

	/**
	 * The card asks for an online PIN: isBusy makes PinpadCallback go online with the PIN.
	 */
	@Override
	public void a(boolean online, int retries) {
		LogUtil.info("UMSSwipeICCImpl", "请求联机PIN, 剩余次数: " + retries);
		impl.isBusy = true;
		new Handler(Looper.getMainLooper()).post(new PasswordPromptTask(this));
		impl.requestPIN();
	}

	/**
	 * The card asks to go online: the IC data is gathered and encrypted, kept in the temp file until the
	 * transaction is confirmed, and handed to the app with the PIN when one is needed.
	 */
	@Override
	public void a() {
		try {
			impl.buildIcData();
			if (impl.resultMap.get("icData") == null) {
				new Handler(Looper.getMainLooper()).post(new OnlineProcessNullTask(this));
				return;
			}
			impl.resultMap.put("cardSeqNum", HexCodec.bytesToHex(impl.emvHandler.a(HexCodec.hexToBytes("5F34"), 0)));
			if (impl.pbocOption == UMSSwipeBasic.PbocOption.GET_TRACK2) {
				// 取二磁道只需卡号与磁道数据
				new Handler(Looper.getMainLooper()).post(new ApprovedResultTask(this));
				return;
			}
			impl.backupReversalData();
			impl.tempFileHelper.write(impl.resultMap);
			if (impl.isNeedPIN) {
				a(true, 3);
			} else {
				impl.resultMap.put("encPIN", "");
				new Handler(Looper.getMainLooper()).post(new OnlineProcessWithDataTask(this));
			}
		} catch (Exception e) {
			impl.handleException(e);
		}
	}

	/**
	 * 0 approved online (TC), 1 approved offline (e-cash), 2 declined, 3 e-cash inquiry, else terminated.
	 */
	@Override
	public void a(int result, Bundle data) {
		LogUtil.info("UMSSwipeICCImpl", "PBOC流程结束: " + result);
		try {
			switch (result) {
			case 0:
				impl.buildIcData();
				impl.resultMap.put("tcData", impl.resultMap.get("icData"));
				impl.resultMap.put("scriptData", "");
				impl.resultMap.remove("reversalData");
				impl.tempFileHelper.write(impl.resultMap);
				new Handler(Looper.getMainLooper()).post(new ApprovedResultTask(this));
				break;
			case 1:
				impl.buildIcData();
				impl.resultMap.put("transactionAmount", String.valueOf(impl.amount));
				impl.resultMap.put("transactionTime", impl.timestamp);
				impl.resultMap.put("cardBalance", data.getString("balance", ""));
				SwipeUtil.notifyTransactionResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.TransactionResult.OFFLINE_ACCEPTED, impl.resultMap);
				break;
			case 2:
				impl.tempFileHelper.delete();
				SwipeUtil.notifyTransactionResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.TransactionResult.DECLINED, impl.resultMap);
				break;
			case 3:
				Hashtable<String, Object> inquiry = new Hashtable<String, Object>();
				inquiry.put("PAN", data.getString("cardNo", ""));
				inquiry.put("Balance", data.getString("balance", ""));
				new Handler(Looper.getMainLooper()).post(new OfflineInquiryTask(this, inquiry));
				break;
			default:
				impl.resultMap.put("errCode", String.valueOf(result));
				impl.resultMap.put("errInfo", "交易终止");
				SwipeUtil.notifyTransactionResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.TransactionResult.TERMINATED, impl.resultMap);
				break;
			}
		} catch (Exception e) {
			impl.handleException(e);
		}
	}
}
