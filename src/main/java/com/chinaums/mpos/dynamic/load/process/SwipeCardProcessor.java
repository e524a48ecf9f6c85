/*
 * Lets a web page trigger a card swipe. execute checks the model and starts BoxSwipeActivity with
 * a prefilled TransactionInfo under request code 4013. onCallback maps the returned code into a
 * SwipeCardResponse that callWeb delivers to the page. A SwipeCardResponse starts as a success
 * (errCode 0000, status success), and only the failure branches overwrite those fields. So -1
 * yields card fields, 0 and 1000 yield error fields, and any other code sends the success defaults
 * with no card fields.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统事件功能：《盒子》刷卡器刷卡，实现H5与App交互。 业务描述：《盒子》刷卡器刷卡。
 * 
 */
public class SwipeCardProcessor extends AbsStdDynamicProcessor {

	@Override
	public int getType() {
		return 4013;
	}

	@Override
	protected void execute(DynamicWebModel webModel) throws Exception {
		try {
			if (webModel != null) {
				swipeCard(webModel);
			} else {
				// A null model becomes an exception so that the same catch below reports it.
				throw new Exception("数据上下文出现异常");
			}
		} catch (Exception e) {
			apiRunExceptionCallBack(webModel, e);
		}
	}

	private void swipeCard(DynamicWebModel webModel) {
		try {
			Intent intent = new Intent(webModel.getActivity(), BoxSwipeActivity.class);
			TransactionInfo ti = new TransactionInfo();
			// Fixed settings for the swipe screen: IC cards accepted, no reversal, transactionType
			// 2 and an empty msgType.
			ti.orderId = "122014062726708688";
			ti.supportICCard = true;
			ti.supportReversal = false;
			ti.msgType = "";
			ti.transactionType = 2;
			// Title and hint come from string resources of the calling activity.
			ti.title = webModel.getActivity().getResources().getString(R.string.swipcard_activity);
			ti.hint = webModel.getActivity().getString(R.string.get_track_swipe_hint);
			intent.putExtra("TransactionInfo", ti);
			// The request code matches getType.
			webModel.getActivity().startActivityForResult(intent, 4013);
		} catch (Exception e) {
			// Every launch failure is handled here, so the catch in execute only ever sees the
			// null-model exception.
			apiRunExceptionCallBack(webModel, e);
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel webModel) {
		return super.makeNewWebRequestModel(webModel);
	}

	@Override
	public void onCallback(DynamicWebModel webModel, int requestCode, Intent data) throws Exception {
		SwipeCardResponse response = new SwipeCardResponse();
		// Compared with the Activity result values -1 (OK) and 0 (canceled), plus 1000 for a
		// failed card read. A code like 5 hits default and is sent as success with null card
		// fields.
		switch (requestCode) {
		case -1:
			// data must be non-null here. Four extras are copied: encTrack2Ex goes to
			// track2DataKsn and deviceId goes to boxSid.
			String mTrackKsn = data.getStringExtra("trackKsn");
			String mEncTrack2Ex = data.getStringExtra("encTrack2Ex");
			String mDeviceId = data.getStringExtra("deviceId");
			String cardNumber = data.getStringExtra("maskedPAN");
			response.setCardNumber(cardNumber);
			response.setTrackKsn(mTrackKsn);
			response.setTrack2DataKsn(mEncTrack2Ex);
			response.setBoxSid(mDeviceId);
			break;
		case 0:
			response.setErrCode("0001");
			response.setErrInfo("用户取消");
			response.setCallResultStatus("cancel");
			break;
		case 1000:
			response.setErrCode("0001");
			response.setErrInfo("获取卡信息失败");
			response.setCallResultStatus("error");
			MyLog.e("获取卡信息失败");
			break;
		default:
			break;
		}
		// Reached in every branch, so the page receives exactly one response per callback.
		webModel.setResponseModel(response);
		callWeb(webModel);
	}

	/**
	 * 盒子刷卡响应模版
	 * 
	 */
	protected class SwipeCardResponse extends AbsWebResponseModel {
		/**
		 * Card fields stay null unless the -1 branch fills them.
		 */
		private String cardNumber;
		private String trackKsn;
		private String track2DataKsn;
		private String boxSid;

		/** 错误码和提示信息 **/
		private String errCode = "0000";
		private String errInfo;
		/**
		 * These defaults make a response a success unless a setter overwrites them.
		 */
		private String callResultStatus = "success";

		@Override
		public JSONObject getResponseData() {
			// JSONObject.put with a null value removes the key, so null card fields are simply
			// absent, while a null errInfo is sent as an empty string.
			JSONObject json = new JSONObject();
			try {
				json.put("cardNumber", cardNumber);
				json.put("trackKsn", trackKsn);
				json.put("track2DataKsn", track2DataKsn);
				json.put("boxSid", boxSid);
				json.put("errCode", errCode);
				json.put("errInfo", errInfo == null ? "" : errInfo);
				json.put("callResultStatus", callResultStatus);
			} catch (JSONException e) {
				// A JSON error is only logged, and the partly filled object is still returned.
				MyLog.e("", e);
			}
			return json;
		}

		public String getErrCode() {
			return errCode;
		}

		public void setErrCode(String errCode) {
			this.errCode = errCode;
		}

		public String getErrInfo() {
			return errInfo;
		}

		public void setErrInfo(String errInfo) {
			this.errInfo = errInfo;
		}

		public String getCardNumber() {
			return cardNumber;
		}

		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		public String getTrackKsn() {
			return trackKsn;
		}

		public void setTrackKsn(String trackKsn) {
			this.trackKsn = trackKsn;
		}

		public String getTrack2DataKsn() {
			return track2DataKsn;
		}

		public void setTrack2DataKsn(String track2DataKsn) {
			this.track2DataKsn = track2DataKsn;
		}

		public String getBoxSid() {
			return boxSid;
		}

		public void setBoxSid(String boxSid) {
			this.boxSid = boxSid;
		}

		public String getCallResultStatus() {
			return callResultStatus;
		}

		public void setCallResultStatus(String callResultStatus) {
			this.callResultStatus = callResultStatus;
		}

	}

}
