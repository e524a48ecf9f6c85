/*
 * Order inquiry messages. The request names an order and, by default, asks for the sales slip with
 * its signature picture, and the response extends PayResponse with the signing state and the paper
 * slip lines.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * 订单查询
 */
public class OrderInquiryAction {
    
    public static class OrderInquiryRequest extends BaseRequest{
		public String orderId;
		public String saleType = "";
		public String msgType = "11000505";
		public String orderSource = ConfigManager.getOSType();
		public String salesSlipType = "0";
		public String needSignPic = "1";
		public String signFormat = "";
		/**
		 * Sent under "salesSlipDetails", the same key the receipt signing requests use for their
		 * remarks.
		 */
		@SerializedName("salesSlipDetails")
        public List<SignRemarkInfo> remarks;
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
		@Override
		public String toString() {
			// Prints only identifying fields and leaves out the slip settings and remarks;
			// customerId, billsMID and billsTID are inherited from BaseRequest.
			return "OrderInquiryRequest [customerId=" + customerId + ", orderId=" + orderId
			        + ", saleType=" + saleType + ", msgType=" + msgType
			        + ", orderSource=" + orderSource + ", billsMID=" + billsMID
			        + ", billsTID=" + billsTID + "]";
		}
	}
	public static class OrderInquiryResponse extends PayResponse{
		public String signState;
		public String hasSignPic;
		@SerializedName("paperSalesSlipDetails")
		public List<String> paperSalesSlipDetails;
	}
}
