/*
 * Holds one scan-code trade record from a query: bill and order ids, amounts, pay type, status,
 * times, merchant and terminal ids, and QR code data. The static getPayChannel turns a pay channel
 * code string into a localized label taken from string resources.
 */
package com.chinaums.mpos.model;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.MyApplication;

public class ScanCodeDayTradeInfo {
	public String id;
	// 内部订单号
	public String billId;
	public String targetSys;
	public String targetOrderId;
	/**
	 * Amounts here are long values, while the other query records keep amounts as strings.
	 */
	public long totalAmount;        // 支付总金额
	public long invoiceAmount;    // 有效金额
	public long refundAmount;
	/**
	 * This field is an int, while getPayChannel takes a channel code string, so the field cannot
	 * be passed there directly.
	 */
	public int payType;    // 支付方式
	public String memo;
	public String buyerId;
	public String memberId;
	public String billBizType;
	public String billStatus;
	public String createTime;

	public String payDetail;
	public String refundDesc;
	public String mid;
	public String tid;
	// 支付流水号
	public String paySeqId;
	public String billQRCode;    // 二维码信息
	public String customerId;
	public String buyerUsername;
	public String merOrderId;
	public String billQRCodeId;
	// 操作员号
	public String employee;
	public String billDate;
	public String status;
	// 交易订单号
	public String billNo;        // 交易单号
	public String payTime;
	public String settleDate;
	// 柜台号
	public String counterNo;


	/**
	 * Matches the code exactly and case-sensitively. "Alipay 1.0" and "Alipay 2.0" share one
	 * label, and so do "NetPayBills" and "NetPayGtwy". A code that matches no case, such as
	 * "wxpay", returns "", and a null code throws NullPointerException from the string switch.
	 */
	public static String getPayChannel(String payType) {
		String PayChannel = "";
		switch (payType) {
			case "Alipay 1.0":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeAlipay);
				break;
			case "Alipay 2.0":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeAlipay);
				break;
			case "UnionPay":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeUnionPay);
				break;
			case "WXPay":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeWXPay);
				break;
			case "JD":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeJD);
				break;
			case "BestPay":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeBestPay);
				break;
			case "YQB":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeYQB);
				break;
			case "SF":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeSF);
				break;
			case "BaiDu":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeBaiDu);
				break;
			case "QmfWebPay":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeQmfWebPay);
				break;
			case "ACP":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeACP);
				break;
			case "QMF":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeQMF);
				break;
			case "COMM":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeCOMM);
				break;
			case "NetPayBills":
			case "NetPayGtwy":
				PayChannel = MyApplication.getResString(R.string.mposQRCodePagePayTypeUMSNetPay);
				break;
			default:
				break;
		}
		return PayChannel;
	}
}
