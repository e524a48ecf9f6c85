/*
 * Uploads a new avatar image as a string field. The reply is a bare NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 更换头像
 * 
 */
public class HeadPortraitAction {

	public static class HeadPortraitRequest extends BaseRequest {
		public String msgType = "71000552";
		/**
		 * Gson sends imageInfo under the JSON key logo.
		 */
		@SerializedName("logo")
		public String imageInfo;

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class HeadPortraitResponse extends NormalResponse {

	}
}
