/*
 * Card payment request sent under function code 81010001. It adds order, card data, key-index and
 * sale-type fields to the base request, and validate rejects it unless msgType, saleType and
 * orderId are all non-empty.
 */
package com.chinaums.mpos.net.base;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.SessionManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建订单
 * 
 * 
 */
public class PayRequest extends BaseRequest {
	
	public String msgType;
	public String orderId;// 终端流水号

	public String authData;// 用户授权数据
	public String icCardData;// IC卡数据域
	public String icCardDataKsn;
	public String pinKsn;// 密码密钥索引
	
	public String boxId;
	public String authRandomNum;// 随机数，9F37
	public String saleType; // 售卖类型
	public String processCardCode;// 刷卡滑卡标识，用于确认获取磁道信息是IC卡还是磁条卡
	public String mobileId;// 消费者手机
	public String paySerialNum;// 支付宝微信支付流水
	public String icCardSn;
	public String remark;
	public String personIdDataKsn; // 加密后的身份证号密钥索引

	public String track2DataKsn;// 2磁道密钥索引
	public String currencyCode = "156"; // 交易货币代码

	public String dealerCode; // 开户行
	public String operator; // 操作员号
	public String trackKsn;//磁道加密索引
	public String secControlInfo = "1600000000000000";


	@Override
	public int[] getRequestingMsg() {
		// Shows the processing message while the payment runs.
		return new int[] { R.string.mpos_handing };
	}

	@Override
	public String getFunctionCode() {
		return "81010001";// 交易接口
	}

	@Override
	public boolean validate()
	{
		return (!StringUtils.isEmpty(this.msgType)) && (!StringUtils.isEmpty(this.saleType)) && (!StringUtils.isEmpty(this.orderId));
	}

	public PayRequest()
	{
		// Runs after the base constructor; the consumer mobile defaults to the logged-in user's
		// mobile number.
		this.mobileId = SessionManager.getUserInfo().mobile;
	}
}
