/*
 * Answers a web page's request for the signed-in user's details, as handler type 4221. execute
 * posts getUserInfo to the model's handler. getUserInfo reads the user, cashier and merchant from
 * SessionManager, builds a success response model and sends it with callWeb through setAndCallWeb.
 * Any exception on the way becomes an error reply with code 0001 and the exception's message, so
 * each request gets one answer.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知客户端用户信息。
 */
public class CustomGetUserInfoProcessor extends AbsStdDynamicProcessor {

	@Override
	public int getType() {
		return 4221;
	}

	/**
	 * Left empty because this processor starts no activity, so there is no result to handle.
	 */
	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data)
			throws Exception {

	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		model.getHandler().post(new Runnable() {

			@Override
			public void run() {
				// A null session user fails on its first field read in getUserInfo, and this catch
				// turns that failure into an error reply carrying the exception's message.
				try {
					getUserInfo(model);
				} catch (Exception e) {
					MyLog.e("", e);
					setAndCallWeb(model, e.getMessage());
				}
			}
		});
	}

	/**
	 * If setting or sending the success model fails, this falls back to the error overload. That
	 * overload only logs its own failure, so the fallback cannot loop.
	 */
	private void setAndCallWeb(final DynamicWebModel model, final CustomGetUserInfoWebResponseModel responseModel) {
		try {
			model.setResponseModel(responseModel);

			callWeb(model);
		} catch (Exception e) {
			setAndCallWeb(model, e.getMessage());
		}
	}

	private void setAndCallWeb(final DynamicWebModel model, final String errorInfo) {
		try {
			model.setResponseModel(new CustomGetUserInfoWebResponseModel(
					"0001", errorInfo, "error"));
			callWeb(model);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}

	private void getUserInfo(final DynamicWebModel model) throws Exception {

		final UserInfo userInfo = SessionManager.getUserInfo();
		final Casher casher = SessionManager.getCasher();
		final MerchantInfo merchantInfo = SessionManager.getMerchantInfo();

		// Cashier and merchant may be absent and then give empty strings, but the user is
		// required. The email is always sent empty.
		setAndCallWeb(model, new CustomGetUserInfoWebResponseModel(null, "success",
				userInfo.usrsysid,
				casher == null ? "" : casher.getCasherIdNo(),
				userInfo.realName,
				casher == null ? "" : casher.getCasherName(),
				userInfo.mobile,
				"",
				merchantInfo == null ? "" : merchantInfo.merchantName));
	}

	private class CustomGetUserInfoWebResponseModel extends
			AbsWebResponseModel {
		private String errorCode;
		private String errorInfo;
		private String callResultStatus;

		private String umsUserId;
		private String umsCasherId;
		private String umsUserName;
		private String umsCasherName;
		private String umsUserMobile;
		private String umsUserEMail;
		private String umsMerchentName;

		/**
		 * Used alone for error replies, so every user field stays null. org.json's put removes a
		 * key whose value is null, so an error reply holds only errCode, errInfo and
		 * callResultStatus.
		 */
		public CustomGetUserInfoWebResponseModel(String errorCode, String errorInfo,
				String callResultStatus) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

		public CustomGetUserInfoWebResponseModel(String errorInfo, String callResultStatus,
				String umsUserId, String umsCasherId, String umsUserName, String umsCasherName,
				String umsUserMobile, String umsUserEMail, String umsMerchentName) {
			// Success replies always carry code 0000. An errorInfo without a value per
			// Common.hasValue, such as the null passed by getUserInfo, becomes 成功.
			this("0000", Common.hasValue(errorInfo) ? errorInfo : "成功",
					callResultStatus);

			this.umsUserId = umsUserId;
			this.umsCasherId = umsCasherId;
			this.umsUserName = umsUserName;
			this.umsCasherName = umsCasherName;
			this.umsUserMobile = umsUserMobile;
			this.umsUserEMail = umsUserEMail;
			this.umsMerchentName = umsMerchentName;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("errCode", errorCode);
				jsonObject.put("errInfo", errorInfo);
				jsonObject.put("callResultStatus", callResultStatus);

				jsonObject.put("umsUserId", umsUserId);
				jsonObject.put("umsCasherId", umsCasherId);
				jsonObject.put("umsUserName", umsUserName);
				jsonObject.put("umsCasherName", umsCasherName);
				jsonObject.put("umsUserMobile", umsUserMobile);
				jsonObject.put("umsUserEMail", umsUserEMail);
				jsonObject.put("umsMerchentName", umsMerchentName);
			} catch (JSONException e) {
				MyLog.e("", e);
			}

			return jsonObject;
		}
	}
}
