package com.chinaums.mpos.model;

public class AvsMerchantInfo {
	/**
	 * Codes are kept as strings, so compare them as text, e.g. "02".
	 */
	public String merchantType;		// 业务类别 02：自助；03：综合
	public String appSubTypeId;		// 收款码状态变更才0：关闭；1：开通  使用,
	public String protocolId;		// 协议编号
	public String merchantId;		// 商户编号
	public String termId;			// 终端编号
	public String merchantState;	// 商户状态  0：待审核 1：审批通过
}
