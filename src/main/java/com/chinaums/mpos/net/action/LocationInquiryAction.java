/*
 * Looks up districts for a given level and parent district id. The response returns the matching
 * district list and a memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.LocationInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 地区获取
 * 
 */
public class LocationInquiryAction {
	public static class LocationInquiryRequest extends BaseRequest {
		public String districtLevel;
		public String districtId;
		public String msgType = "71000516";
		public String orderSource = ConfigManager.getOSType();

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class LocationInquiryResponse extends NormalResponse {
		public List<LocationInfo> districtList;
		public String memo;

		@Override
		public String toString() {
			return "LocationInquiryResponse [memo=" + memo + ", districtList="
					+ districtList + "]";
		}

	}
}
