/*
 * Request and reply pair for the server time query. The request carries a fixed message type and
 * function code, and the reply returns ServerTime without seconds.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.QueryResponse;

/**
 * 获取服务器时间
 */
public class GetServerTimeAction {
	public static class GetServerTimeRequest extends BaseRequest {
		public String msgType = "71000501";

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class GetServerTimeResponse extends QueryResponse {
		/**
		 * 服务器时间 yyyyMMddHHmm（调用方补秒位"00"）
		 */
		public String ServerTime;
	}
}
