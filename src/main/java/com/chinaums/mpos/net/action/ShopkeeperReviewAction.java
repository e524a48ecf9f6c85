/*
 * Registration review request sending an order ID, a permit, identity data and sale type "5". The
 * response returns the order ID and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 掌柜通注册审核
 */
public class ShopkeeperReviewAction {

    public static class ShopkeeperReviewRequest extends BaseRequest {

        public String msgType = "29902534";
        public String orderId;
        public String permit;
        public String saleType = "5";
        public String personIdData;
        public String orderSource = ConfigManager.getOSType();

        @Override
        public String getFunctionCode() {
            // Uses function code 81010001, which no other request in this package returns.
            return "81010001";
        }
        
    }

    // Response
    public static class ShopkeeperReviewResponse extends NormalResponse {
        public String orderId;
        public String memo;
    }

}
