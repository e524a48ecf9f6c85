package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.DeviceInfo;
import com.chinaums.mpos.model.LimitAmountInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.HashMap;
import java.util.List;

public class GetMerchantInfoAction {
	public static class Request extends BaseRequest {
		public String msgType = "71000510";
		
		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}
	
	public static class Response extends NormalResponse {
		public String customerId;// 客户号
		public String merchantId;// 商户号
		public String subInst;// 机构号
		public String termId;// 终端号
		public String deviceCount; //终端个数
		public String childMchntName; // 子商户名称
		public String merchantName;  // 商户名称
		public String umsSsoId;
		/**
		 * Status codes are strings, so compare with "4", not the integer 4.
		 */
		public String merchantState;// 商户状态 state INT 商户状态 0-未注册签约 1-待审核
									// 2-审核未通过 3-待发卡 4-营业中 5-暂停支付
		public String merchantType;// 商户类型 type INT 商户类型 1-直连 2-轻商户 3-电话商户
									// 20-mpos商户
        public String logo;					
		public String merchantLevel;		//商户等级        lvl    string          商户等级 0-普通 1-vip
		public String isSupportSignatureLess;			//不需要签名的标志，1-需要签，2-不需要
		public String accountNo;// 银行账户 bkAcct: string
		public String accountName;// 银行账户名 bkAcctName: string
		public String bankNo;// 开户行行号 bkbBhNo: string
		public String bankName;// 开户行名称 bkbBnnm: string
		
		public String protocolId;
		/**
		 * Kept as a string. Parse it before comparing it with a transaction amount.
		 */
		public String supportSignatureLessAmount;   //不需要签名的最大金额
		public String merAuditStatus;                //商户审核状态 100时提交审核，成功与失败时刷新状态
		public String merAuditResult;             //审核结果
		
		/**
		 * Untyped map. Gson turns JSON numbers in it into Double, so a value of 5 arrives as 5.0.
		 */
		public HashMap<String,Object> qPassPayParams;
		
		/**
		 * List fields stay null when the reply omits them. Check for null before iterating.
		 */
		public List<DeviceInfo> deviceList;	//终端列表
		public LimitAmountInfo  limitAmountList;	//交易限额列表
		public List<AvsMerchantInfo> avsMerchantList;		//可用商户列表
	}

}
