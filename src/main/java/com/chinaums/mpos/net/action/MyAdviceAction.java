/*
 * Request and response bodies for submitting a complaint or suggestion. The request carries
 * contact details, content, optional images and a score, and the response adds no fields to
 * NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 投诉建议
 */
public class MyAdviceAction {

    public static class MyAdviceRequest extends BaseRequest {

        public String msgType = "71000034";
        public String contact;
        public String contactType;
        public String deviceType;
        public String content;
        /**
         * With Gson the image data is written under the key "pics", so renaming this field leaves
         * the wire name unchanged.
         */
        @SerializedName("pics")
        public String imageInfo;
        public String bizCode = "MPOS";
        public String score;
        public String terminalInfo; // 终端机\商户信息系统类型
        public String clientType = ConfigManager.getOSType();
        public String clientVer = ConfigManager.getAppVersion();

        @Override
        public String getFunctionCode() {
            return "81010004";
        }

    }

    // Response
    public static class MyAdviceResponse extends NormalResponse {
    }

}
