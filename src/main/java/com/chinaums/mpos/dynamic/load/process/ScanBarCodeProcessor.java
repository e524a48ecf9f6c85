/*
 * Bridges a web page request to the camera barcode scanner. execute starts the capture activity
 * with request code 4011, and onCallback turns the returned code into a response map that callWeb
 * hands to the page. An exception while launching is logged, rethrown with only its message, and
 * reported through apiRunExceptionCallBack.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.MyLog;
import com.google.zxing.client.activity.MipcaActivityCapture;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统事件功能：摄像头扫描条码，实现H5与App交互。
 */
public class ScanBarCodeProcessor extends AbsStdDynamicProcessor {

	/**
	 * Passed to the capture activity as its "type" extra.
	 */
	private static String BARCODE_TYPE = "0";

	@Override
	public int getType() {
		// The same number is used as the activity request code in scanBarCode.
		return 4011;
	}

	@Override
	protected void execute(DynamicWebModel model) throws Exception {
		try {
			scanBarCode(model);
		} catch (Exception e) {
			// Launch failures are reported to the page through the base class instead of
			// propagating further.
			apiRunExceptionCallBack(model, e);
		}
	}

	private void scanBarCode(DynamicWebModel model) throws Exception {
		TransactionInfo ti = new TransactionInfo();
		// Only transactionType is set; the object travels as the "TransactionInfo" extra.
		ti.transactionType = 0;
		try {
			Activity dynamicBizActivity = model.getActivity();
			Intent intent = new Intent(dynamicBizActivity, MipcaActivityCapture.class);
			intent.putExtra("TransactionInfo", ti);
			intent.putExtra("type", BARCODE_TYPE);
			// 999 is also the value onCallback treats as a successful scan.
			intent.putExtra("resultCode", 999);
			dynamicBizActivity.startActivityForResult(intent, 4011);
		} catch (Exception e) {
			MyLog.e("", e);
			// Only the message is kept, so the cause's stack trace survives only in the log line
			// above.
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void onCallback(DynamicWebModel model, int requestCode, Intent data) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// 999 means a scan result. Any other value, for example 0, produces errCode 0001 with an
		// empty barCode, so the page gets a response in either branch.
		switch (requestCode) {
		case 999:
			// data must be non-null here; the scanned text is read from the "result" extra.
			String barCode = data.getStringExtra("result");
			model.setResponseModel(createResponseModel(barCode));
			callWeb(model);
			break;
		default:
			map.put("errCode", "0001");
			map.put("errInfo", "扫描失败");
			map.put("callResultStatus", "error");
			map.put("barCode", "");
			model.setResponseModel(new DefaultWebResponseModel(map));
			callWeb(model);
			break;
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel webModel) {
		return super.makeNewWebRequestModel(webModel);
	}

	/**
	 * Success response: errCode 0000, empty errInfo, and barCode as returned, which is null if the
	 * extra was absent.
	 */
	private AbsWebResponseModel createResponseModel(String barCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("barCode", barCode);
		map.put("errCode", "0000");
		map.put("errInfo", "");
		map.put("callResultStatus", "success");
		return new DefaultWebResponseModel(map);
	}
}
