package com.chinaums.mpos.model;

import java.util.List;

public class MerchantInfo {
	public String logoServerPath; // logo的路径
	public String merchantLevel;		// 一级商户或二级商户
	public String merAuditStatus;	// 是否审核通过
	public String merAuditResult;	// 失败原因
	public String merchantType;		//商户类别  2 标yj 其它 标sz
	public String subInst;			//子机构号
	public String protocolId;		//协议号
	public String merchantState;	// 商户状态 00 正常 01 锁定

	public String umsSsoId;		//ic卡需要用到的的商户号
	public String deviceCount;		//允许连接的最大设备数
	public String accountName;		//账号名称
	public String accountNo;		//账号
	public String bankName;			//行名称
	public String bankNo;			//行号

	/**
	 * Amount is kept as a string, defaulting to "0" rather than null.
	 */
	public String supportSignatureLessAmount = "0";                 //支持免签金额，默认0
	/**
	 * 是否需要输入PIN  true 需要 false 不需要
	 */
	public boolean isNeedPIN = true;
	/**
	 * 是否需要双状态，Bina  true 支持  false 不支持
	 */
	public boolean isUseBINA = true;
	/**
	 *  是否需要银联卡bin库为B 默认为支持
	 */
	public boolean isUseBINB = true;

	/**
	 * 是否使用CDCVM true 使用  false 不是用
	 */
	public boolean isUseCDCVM = false;
	/**
	 * qps笔数
	 */
	public int qpsLimit = 0;
	/**
	 * 是否支持存在银联卡的手机闪付功能(享便利) true 支持 false：不支持
	 */
	public String isSupportSignatureLess;

	/**
	 * Both stay null until set; nothing here creates them.
	 */
	public List<AvsMerchantInfo> avsMerchantList;
	public LimitAmountInfo limitAmountList;

	/**
	 * Default to empty strings, so string use before loading sees "" rather than null.
	 */
	public String merchantId = "";
	public String termId = "";
	public String merchantName = "";
	public String childMchntName = "";
}
