/*
 * Submits a merchant's basic information: business, identity, address, bank account, referrers and
 * images. The device and login fields are taken from the session when the object is built. The
 * response returns the protocol id.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.ImageInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 商户基本信息录入申请
 * 
 */
public class MerchantOpenAction {
	public static class MerchantOpenRequest extends BaseRequest {

		public String msgType = "71000520";

		public String protocolId;
		public String merchantType = "MPOS";
		public String mcc;
		public int isFixPlace;
		public String branchId;
		public String requestType = "0";// 1-取值，0-提交

		public String merchantName;
		public String idName;
		public String idNo;
		public String contactTel;

		public String province;
		public String city;
		public String county;
		public String address;

		public String bankNo;
		public String bankName;
		public String accountName;
		public String accountNo;

		/**
		 * These four are read from SessionManager at construction. A request built before login or
		 * device setup keeps whatever values the session held then.
		 */
		public String userName = SessionManager.getLoginName();// 用户名
		public String factory = SessionManager.getManufacturer();// 厂商
		public String model = SessionManager.getModel();// 设备型号 （终端型号）
		public String seriaNo = SessionManager.getDeviceId();// 终端识别 （设备号）

		public String refereeInfo;
		public String refererInfo;

		public String agreed;

		/**
		 * Sent as a list of ImageInfo; it stays null unless the caller assigns it.
		 */
		public List<ImageInfo> imageInfoList;

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class MerchantOpenResponse extends NormalResponse {
		public String protocolId;
	}

}
