/*
 * Request with an amount, operator and merchant order ID, whose orgId is filled from the session,
 * and its response carrying the order ID, time and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class QuancunAction {

    public static class Response extends NormalResponse {

        public String orderId;
        public String orderTime;
        public String memo;
    }

    public static class Request extends BaseRequest {

        public String orgId;
        public String merOrderId;
        public String amount;
        public String operator;
        public String msgType = "61000532";
        public String orderSource = ConfigManager.getOSType();

        @Override
        public String getFunctionCode() {
            return "81010003";
        }

        /**
         * Field initializers run first, then orgId is copied from the session's merchant info, so
         * that info must be loaded before a Request is built; a null merchant info would throw
         * NullPointerException here.
         */
        public Request() {
            orgId = SessionManager.getMerchantInfo().subInst;
        }
    }
}
