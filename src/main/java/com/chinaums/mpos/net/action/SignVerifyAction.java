/*
 * Signature verification. The request sends a sign value and a sign in "Encrypt" mode, and the
 * response returns a sign string.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 验证用户签名
 */
public class SignVerifyAction {

    // Request
    public static class SignVerifyRequest extends BaseRequest {

        public String msgType = "71000442";
        public String signModel = "Encrypt";
        /**
         * Both default to empty strings rather than null.
         */
        public String signValue = "";
        public String sign = "";

        @Override
        public String getFunctionCode() {
            return "81010004";
        }
    }

    // Response
    public static class SignVerifyResponse extends NormalResponse {
        public String sign = "";
    }

}
