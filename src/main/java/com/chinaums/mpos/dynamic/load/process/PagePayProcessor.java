/*
 * Bridges a web page's pay request to the native card-swipe screen and returns the outcome to the
 * page. execute copies the fields parsed by PagePayWebRequestModel into a TransactionInfo and
 * starts BoxSwipeActivity for a result. onCallback takes that activity's result and maps the
 * result code to a PayResponse, which it stores with any sale slip in a PagePayResponse.
 * createResponseMap turns that into the "payResult" and "saleSlipResult" JSON entries, and callWeb
 * sends them back to the page.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.dynamic.load.activity.DynamicLauncherActivity;
import com.chinaums.mpos.model.SaleSlipResult;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePayProcessor extends AbsStdDynamicProcessor {

	private Activity mContext;

	public void onCallback(final DynamicWebModel model, int resultCode, Intent data) throws Exception {
		// Without an intent there is no TransactionInfo to read, so the page gets no reply for
		// this result.
		if (data == null) {
			return;
		}

		// Every branch and the final response read ti, so the returned intent must carry the
		// "TransactionInfo" extra.
		TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
		SaleSlipResult saleSlipResult = getSaleSlipResult(data);
		PagePayResponse pagePayResponse = new PagePayResponse();
		pagePayResponse.setSaleSlipResult(saleSlipResult);

		switch (resultCode) {
		// The swipe screen's own pay response and raw JSON pass through unchanged, and the web
		// view is flagged to go back home.
		case Activity.RESULT_OK:
			((AbsBizWebView) model.getWebView()).setNeedBackHome(true);
			pagePayResponse.setPayResult(ti.payResponse);
			pagePayResponse.setRawJson(ti.payResponseRawJson);
			break;
		case Activity.RESULT_CANCELED:
			PayResponse payResponse2 = new PayResponse();
			// Uses error code "0001" with resultDesc, or an empty string when resultDesc has no
			// value; the status becomes "cancel" only if the swipe screen left it empty.
			payResponse2.errInfo = (Common.hasValue(ti.resultDesc)) ? ti.resultDesc : "";
			payResponse2.errCode = "0001";
			if (StringUtils.isEmpty(ti.callResultStatus)) {
				ti.callResultStatus = "cancel";
			}
			pagePayResponse.setPayResult(payResponse2);
			break;
		case 341: {
			// Unlike the other branches, this forces the status to "success" with code "0000",
			// whatever status ti already held.
			DynamicLauncherActivity.isNeedUpload = true;
			((AbsBizWebView) model.getWebView()).setNeedBackHome(true);
			PayResponse payResponse = new PayResponse();
			payResponse.errInfo = ti.resultDesc;
			payResponse.errCode = "0000";
			ti.callResultStatus = "success";
			pagePayResponse.setPayResult(payResponse);
			break;
		}
		case 1000: {
			((AbsBizWebView) model.getWebView()).setNeedBackHome(true);
			// The real pay response wins when present; otherwise code "0001" is used, with status
			// "error" unless one is already set.
			if (ti.payResponse != null) {
				pagePayResponse.setPayResult(ti.payResponse);
				pagePayResponse.setRawJson(ti.payResponseRawJson);
			} else {
				PayResponse payResponse3 = new PayResponse();
				payResponse3.errInfo = ti.resultDesc;
				payResponse3.errCode = "0001";
				if (StringUtils.isEmpty(ti.callResultStatus)) {
					ti.callResultStatus = "error";
				}
				pagePayResponse.setPayResult(payResponse3);
			}
			break;
		}
		default:
			// Any other code leaves payResult null, so createResponseMap omits "payResult" and
			// only the sale slip is returned.
			break;
		}

		model.setResponseModel(new DefaultWebResponseModel(createResponseMap(pagePayResponse, ti.callResultStatus)));
		callWeb(model);
	}

	/**
	 * Failure to read the parcelable is logged and yields null, so the callback still answers the
	 * page without a slip.
	 */
	private SaleSlipResult getSaleSlipResult(Intent data) {
		SaleSlipResult saleSlipResult = null;
		try {
			saleSlipResult = data.getParcelableExtra("SaleSlipResult");
		} catch (Exception e) {
			MyLog.e("", e);
		}
		return saleSlipResult;
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		// execute casts the request model back to this type, so the two must stay in step.
		return new PagePayWebRequestModel(model.getRequestObj());
	}

	public int getType() {
		// The same value is used as the request code when the swipe screen is started.
		return 1012;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		Handler handler = model.getHandler();
		// Work is posted to the model's handler, so starting the activity runs on that handler's
		// thread rather than on the caller's.
		handler.post(new Runnable() {
			public void run() {
				PagePayWebRequestModel requestModel = (PagePayWebRequestModel) model.getRequestModel();
				TransactionInfo ti = new TransactionInfo();
				ti.msgType = requestModel.getMsgType();
				ti.orderId = requestModel.getOrderId();
				ti.hint = requestModel.getHint();
				ti.title = requestModel.getTitle();
				ti.supportICCard = requestModel.isSupportICCard();
				ti.supportReversal = requestModel.isSupportReversal();
				ti.supportOffline = requestModel.isSupportOffline();
				ti.supportDowngrade = requestModel.isSupportDowngrade();
				ti.supportSaleSlip = requestModel.isSupportSaleSlip();
				ti.needPayResult = requestModel.isNeedPayResult();
				ti.transactionType = requestModel.getTransactionType();
                ti.onlineOfflineFlag = requestModel.getOnlineOfflineFlag();
				mContext = model.getActivity();

				Intent intent = new Intent(model.getActivity(), BoxSwipeActivity.class);
				intent.putExtra("TransactionInfo", ti);
				// Request code 1012 equals getType().
				model.getActivity().startActivityForResult(intent, 1012);
			}
		});
	}

	/**
	 * Builds the page's JSON. Gson's fields are merged with keys from the raw response JSON that
	 * Gson did not produce, so Gson fields win on clashes. For example, Gson {"errCode":"0000"}
	 * plus raw {"errCode":"9","amount":"1"} gives {"errCode":"0000","amount":"1"}, and then
	 * callResultStatus is added.
	 */
	private Map<String, Object> createResponseMap(PagePayResponse pagePayResponse, String payCallResultStatus) {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		Gson gson = new Gson();
		try {
			String payResponseStr = null;
			String payResponseRawJsonStr = null;
			try {
				payResponseStr = gson.toJson(pagePayResponse.getPayResult());
				payResponseRawJsonStr = pagePayResponse.getRawJson();
			} catch (Exception e) {
			}

			// Gson turns a null pay result into the text "null", so the second check keeps that
			// text out of JSONObject.
			if (payResponseStr != null && pagePayResponse.getPayResult() != null) {
				JSONObject payResponseJson = new JSONObject(payResponseStr);
				JSONObject payResponseRawJsonStrJson = null;
				try {
					payResponseRawJsonStrJson = new JSONObject(payResponseRawJsonStr);
				} catch (Exception e) {
				}
				if (payResponseRawJsonStrJson != null) {
					for (Iterator<String> it = payResponseRawJsonStrJson.keys(); it.hasNext();) {
						String key = it.next();
						if (!payResponseJson.has(key)) {
							payResponseJson.put(key, payResponseRawJsonStrJson.get(key));
						}
					}
				}
				payResponseJson.put("callResultStatus", payCallResultStatus);
				responseMap.put("payResult", payResponseJson);
			}

			// A null slip serializes to "null", and JSONObject rejects it with a JSONException
			// that the outer catch logs. "payResult" is already in the map by then, so only
			// "saleSlipResult" is missing.
			String saleSlipResultStr = gson.toJson(pagePayResponse.getSaleSlipResult());
			if (saleSlipResultStr != null) {
				JSONObject saleSlipResultJson = new JSONObject(saleSlipResultStr);
				responseMap.put("saleSlipResult", saleSlipResultJson);
			}
		} catch (JSONException e) {
			MyLog.e("", e.toString());
		}

		return responseMap;
	}

	// 请求数据封装
	private class PagePayWebRequestModel extends AbsWebRequestModel {
		private String msgType;
		private String orderId;
		private String hint;
		private String title;
		private boolean supportICCard;
		private boolean supportReversal;
		private boolean supportOffline;
		private boolean supportDowngrade;
		private boolean supportSaleSlip;
		private boolean needPayResult;

		private int transactionType;
        private String onlineOfflineFlag;

		public PagePayWebRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {

			try {
				msgType = getRequest().optJSONObject("data").optString("msgType");
				orderId = getRequest().optJSONObject("data").optString("orderId");
				hint = getRequest().optJSONObject("data").optString("hint");
				title = getRequest().optJSONObject("data").optString("title");
				supportICCard = getRequest().optJSONObject("data").optBoolean("supportICCard", true);
				supportReversal = getRequest().optJSONObject("data").optBoolean("supportRevert", false);
				supportOffline = getRequest().optJSONObject("data").optBoolean("supportContactless", false);
				supportDowngrade = getRequest().optJSONObject("data").optBoolean("supportDowngrade", false);

				// optInt gives 0 when the key is absent or not numeric.
				transactionType = getRequest().optJSONObject("data").optInt("transactionType");
				supportSaleSlip = getRequest().optJSONObject("data").optBoolean("supportSaleSlip", false);
				needPayResult = getRequest().optJSONObject("data").optBoolean("needPayResult", true);
				onlineOfflineFlag = getRequest().optJSONObject("data").optString("onlineOfflineFlag");

			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		public String getMsgType() {
			return msgType;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getHint() {
			return hint;
		}

		public String getTitle() {
			return title;
		}

		public boolean isSupportICCard() {
			return supportICCard;
		}

		public boolean isSupportReversal() {
			return supportReversal;
		}

		public boolean isSupportOffline() {
			return supportOffline;
		}

		public int getTransactionType() {
			return transactionType;
		}

		public boolean isSupportDowngrade() {
			return supportDowngrade;
		}

		public boolean isSupportSaleSlip() {
			return supportSaleSlip;
		}

		public boolean isNeedPayResult() {
			return needPayResult;
		}

		public String getOnlineOfflineFlag() {
			return onlineOfflineFlag;
		}
	}

	// 返回数据封装
	private class PagePayResponse {
		private PayResponse payResult;

		private SaleSlipResult saleSlipResult;

		/**
		 * Set only for RESULT_OK and for code 1000 with a pay response, and merged into the page's
		 * pay result by createResponseMap.
		 */
		private String _rawJson;

		public PagePayResponse() {
		}

		public PayResponse getPayResult() {
			return payResult;
		}

		public void setPayResult(PayResponse payResult) {
			this.payResult = payResult;
		}

		public SaleSlipResult getSaleSlipResult() {
			return saleSlipResult;
		}

		public void setSaleSlipResult(SaleSlipResult saleSlipResult) {
			this.saleSlipResult = saleSlipResult;
		}

		public String getRawJson() {
			return _rawJson;
		}

		public void setRawJson(String rawJson) {
			this._rawJson = rawJson;
		}

	}
}
