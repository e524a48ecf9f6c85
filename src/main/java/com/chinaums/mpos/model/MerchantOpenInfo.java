/*
 * Serializable form state for merchant opening verification: owner identity, business place,
 * region, MCC, contact, bank account, branch, photo paths and agreement acceptance. The three
 * CurrentSelect strings and the agreement flag are selections that resetSelect clears while the
 * entered data stays.
 */
package com.chinaums.mpos.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商户开通验证信息
 */
public class MerchantOpenInfo implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable as long as the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public String merchantName;    // 商户名
    public String idName;        // 法人姓名
    public String idNo;            // 法人身份证
    public int isFixPlace;        // 是否固定经营场所
    public String address = ""; // 固定经营场所地址
    public String province;        // 省
    public String city;            // 市
    public String county;        // 区县
    public String mcc = "";        // mcc码
    public String contactTel;    // 手机号
    public String accountNo = ""; // 账号
    public String accountName = ""; // 账户名
    public String bankName = "";    // 开户银行
    public String bankNo = "";        // 开户银行行号
    public String branchId;
    public String bankCurrentSelect = "";
    public String provinceCurrentSelect = "";
    public String cityCurrentSelect = "";
    public List<String> imgListPath; // 资料照片路径
    public boolean isMerchantAgreement = false;

    /**
     * Clears only the bank, province and city selections and the agreement flag; names, numbers,
     * address and image paths are kept.
     */
    public void resetSelect() {
        bankCurrentSelect = "";
        provinceCurrentSelect = "";
        cityCurrentSelect = "";
        isMerchantAgreement = false;
    }
}
