/*
 * Wraps a JSON string built by the caller as a request under function code 81010004. The body sent
 * is exactly requestJson, which defaults to empty, and the response adds nothing to
 * NormalResponse.
 */
package com.chinaums.mpos.dynamic.load.request;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class TransmissionAction {

	public static class Request extends BaseRequest {
		public String requestJson = "";

		@Override
		public String getFunctionCode() {
			return "81010004";
		}

		@Override
		public String toJsonString() {
			return requestJson;
		}
	}

	public static class Response extends NormalResponse {

	}
}
