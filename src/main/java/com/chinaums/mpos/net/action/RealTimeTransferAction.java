/*
 * Real-time transfer request carrying the destination account, holder name, transfer amount and
 * amount, with fee defaulting to "0". The response returns the order ID and time.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class RealTimeTransferAction {

    public static class RealRequest extends BaseRequest {
        public String msgType = "61000525";
        public String orderSource = ConfigManager.getOSType();

        public String fee = "0";
        public String transferAccount;
        public String userName;
        public String transferAmount;

        /**
         * amount is separate from transferAmount and has no default, so it is null unless set.
         */
        public String amount;

        @Override
        public String getFunctionCode() {
            return "81010003";
        }
    }

    public static class RealResponse extends NormalResponse {
        public String orderId;
        public String orderTime;
    }
}
