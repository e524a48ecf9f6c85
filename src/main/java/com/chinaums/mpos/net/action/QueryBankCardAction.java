/*
 * Bank card lookup. The request sends an account number and second-track data with key serial
 * numbers and a box ID, and the response returns the account, card type, bank name and bank code.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class QueryBankCardAction {

    
    
    public static class Request extends BaseRequest {

        public String msgType = "71000018";
        public String orderSource=ConfigManager.getOSType();
        public String account;
        public String track2;
        public String track2DataKsn; //二磁道密钥索引
        public String trackKsn;
        public String boxId;
        @Override
        public String getFunctionCode() {
            // Shares this function code with the other query actions in this package; only msgType
            // tells them apart.
            return "81010004";
        }
    }

    public static class Response extends NormalResponse {
        public String account;
        public String cardType;
        public String memo;
        public String bankName;
        public String bankCode;
    }
}
