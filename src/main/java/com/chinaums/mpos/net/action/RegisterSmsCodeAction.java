/*
 * Requests a registration verification code for a mobile number; the response adds nothing to
 * NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 获取注册验证码
 */
public class RegisterSmsCodeAction {
    public static class SmsRequest extends BaseRequest {

        /**
         * The field is named mobile but goes out under the key "mobileNo".
         */
        @SerializedName("mobileNo")
        public String mobile;

        @Override
        public String getFunctionCode() {
            return "20010001";
        }
    }

    public static class SmsResponse extends NormalResponse {
    }

}
