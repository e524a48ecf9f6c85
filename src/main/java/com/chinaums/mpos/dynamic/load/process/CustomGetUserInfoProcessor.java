/*
 * Answers a web-page request for the signed-in user's profile and the current merchant and
 * terminal IDs. execute posts the work onto the model's handler. getUserInfo reads
 * SessionManager's user and merchant records and packs them into the inner response model.
 * setAndCallWeb then stores that response on the model and calls back to the page. Any exception
 * on the way becomes an error reply carrying errCode "0001", callResultStatus "error" and the
 * exception message.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomGetUserInfoProcessor extends AbsStdDynamicProcessor {

	/**
	 * Response body returned to the page; getResponseData maps each field to a JSON key, some
	 * under other names, such as errorCode to errCode.
	 */
	private class CustomGetUserInfoWebResponseModel extends AbsWebResponseModel {
		private String errorCode;
		private String errorInfo;
		private String callResultStatus;
		private String code;
		private String realName;
		private String name;
		private String nickName;
		private String email;
		private String mobile;
		private String sex;
		private String isAuth;
		private String certificateType;
		private String certificateNumber;
		private String countryCode;
		private String country;
		private String provinceCode;
		private String province;
		private String cityCode;
		private String city;
		private String districtCode;
		private String district;
		private String address;
		private String merchantId;
		private String termId;

		/**
		 * Used for failures; only the three status fields are set, so the profile fields stay null
		 * and are left out of the JSON.
		 */
		public CustomGetUserInfoWebResponseModel(String errorCode, String errorInfo, String callResultStatus) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

		public CustomGetUserInfoWebResponseModel(String errorInfo, String callResultStatus, String code, String realName,
				String name, String nickName, String email, String mobile, String sex, String isAuth,
				String certificateType, String certificateNumber, String countryCode, String country,
				String provinceCode, String province, String cityCode, String city, String districtCode,
				String district, String address, String merchantId, String termId) {
			// Success always carries errCode "0000", and the default success text is used when
			// errorInfo has no value. getUserInfo passes null here, so its reply always gets that
			// default and callResultStatus "success".
			this("0000", Common.hasValue(errorInfo) ? errorInfo : "成功", callResultStatus);
			this.code = code;
			this.realName = realName;
			this.name = name;
			this.nickName = nickName;
			this.email = email;
			this.mobile = mobile;
			this.sex = sex;
			this.isAuth = isAuth;
			this.certificateType = certificateType;
			this.certificateNumber = certificateNumber;
			this.countryCode = countryCode;
			this.country = country;
			this.provinceCode = provinceCode;
			this.province = province;
			this.cityCode = cityCode;
			this.city = city;
			this.districtCode = districtCode;
			this.district = district;
			this.address = address;
			this.merchantId = merchantId;
			this.termId = termId;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject response = new JSONObject();
			try {
				response.put("errCode", errorCode);
				response.put("errInfo", errorInfo);
				response.put("callResultStatus", callResultStatus);

				response.put("code", code);
				response.put("realName", realName);
				response.put("name", name);
				response.put("nickName", nickName);
				response.put("email", email);
				response.put("mobile", mobile);
				response.put("sex", sex);
				response.put("isAuth", isAuth);
				response.put("certificateType", certificateType);
				response.put("certificateNumber", certificateNumber);
				response.put("countryCode", countryCode);
				response.put("country", country);
				response.put("provinceCode", provinceCode);
				response.put("province", province);
				response.put("cityCode", cityCode);
				response.put("city", city);
				response.put("districtCode", districtCode);
				response.put("district", district);
				response.put("address", address);
				response.put("merchantId", merchantId);
				response.put("termId", termId);
			} catch (JSONException e) {
				MyLog.e("", e);
			}
			return response;
		}

	}

	@Override
	public int getType() {
		return 4221;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		// The lookup runs on the model's handler, so a failure there can no longer leave execute;
		// it is caught inside the Runnable and answered with an error reply.
		model.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					getUserInfo(model);
				} catch (Exception e) {
					MyLog.e("", e);
					// The message can be null, for example for a NullPointerException when a
					// session record is missing, and then errInfo is omitted from the reply.
					setAndCallWeb(model, e.getMessage());
				}
			}
		});
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
	}

	private void setAndCallWeb(DynamicWebModel model, CustomGetUserInfoWebResponseModel response) {
		try {
			model.setResponseModel(response);
			callWeb(model);
		} catch (Exception e) {
			setAndCallWeb(model, e.getMessage());
		}
	}

	private void setAndCallWeb(DynamicWebModel model, String errorInfo) {
		try {
			model.setResponseModel(new CustomGetUserInfoWebResponseModel("0001", errorInfo, "error"));
			callWeb(model);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}

	private void getUserInfo(DynamicWebModel model) throws Exception {
		UserInfo userInfo = SessionManager.getUserInfo();
		MerchantInfo merchantInfo = SessionManager.getMerchantInfo();
		// Profile values are copied as they are, so a null value drops its key, e.g. a user with
		// no email yields no email key.
		String code = userInfo.usrsysid;
		String realName = userInfo.realName;
		String name = userInfo.name;
		String nickName = userInfo.nickname;
		String email = userInfo.email;
		String mobile = userInfo.mobile;
		String sex = userInfo.gender;
		String isAuth = userInfo.identityValidStat;
		String certificateType = userInfo.certType;
		String certificateNumber = userInfo.certNo;
		String countryCode = userInfo.stateCode;
		String country = userInfo.state;
		String provinceCode = userInfo.provinceCode;
		String province = userInfo.province;
		String cityCode = userInfo.cityCode;
		String city = userInfo.city;
		String districtCode = userInfo.districtCode;
		String district = userInfo.district;
		String address = userInfo.address;
		// Merchant and terminal IDs are turned from null into empty strings so these two keys are
		// always present in the reply.
		String merchantId = merchantInfo.merchantId == null ? "" : merchantInfo.merchantId;
		String termId = merchantInfo.termId == null ? "" : merchantInfo.termId;
		
		
		setAndCallWeb(model, new CustomGetUserInfoWebResponseModel(null, "success", code, realName, name, nickName,
				email, mobile, sex, isAuth, certificateType, certificateNumber, countryCode, country, provinceCode,
				province, cityCode, city, districtCode, district, address, merchantId, termId));
	}

}
