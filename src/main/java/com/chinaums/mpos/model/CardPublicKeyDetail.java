package com.chinaums.mpos.model;

/**
 * 终端 IC 卡参数：一条 RID（CA 公钥）或 AID 参数，TLV 十六进制串
 */
public class CardPublicKeyDetail {
	public String keyType; // "RID" 或 "AID"
	public String keyValue; // TLV 十六进制串
}
