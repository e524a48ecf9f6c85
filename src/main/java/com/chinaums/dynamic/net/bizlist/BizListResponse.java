/*
 * Holds the fields of the business list query reply, filled from JSON by field name, and turns the
 * comma-separated business codes into a map from code to display position. Any errCode other than
 * the OK code, null included, counts as an error.
 */
package com.chinaums.dynamic.net.bizlist;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.net.base.IHttpResponse;
import com.chinaums.dynamic.util.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务列表查询应答(JSON). curBizCodes 为逗号分隔的要显示的业务编码, 顺序即显示顺序.
 */
public class BizListResponse implements IHttpResponse {

    public String errCode;
    public String errInfo;
    /** 业务列表文件(MonitorBizList.zip)的签名, 十六进制 */
    public String bizListSignature;
    /** 业务列表文件下载地址 */
    public String bizListResUrl;
    public String curBizCodes;
    public String curAdsCode;
    public String boxId;
    public String merchantCode;
    public String merchantName;
    public String terminalId;

    /**
     * 业务编码到显示序号的映射, 如 "A01,A02" 得到 {A01=0, A02=1}.
     */
    public Map<String, Integer> getCurBizCodes() {
        // Blank or null curBizCodes gives an empty map, never null.
        Map<String, Integer> codes = new HashMap<String, Integer>();
        if (Common.hasValue(curBizCodes)) {
            String[] array = curBizCodes.split(",");
            for (int i = 0; i < array.length; i++) {
                // Codes are trimmed, so "A01, A02" maps like "A01,A02"; a repeated code keeps its
                // last index, e.g. "A01,A02,A01" gives {A01=2, A02=1}.
                codes.put(array[i].trim(), i);
            }
        }
        return codes;
    }

    @Override
    public boolean hasError() {
        // The constant is on the left, so a null errCode reads as an error instead of throwing.
        return !DynamicConst.DynamicCallback.RESP_CODE_OK.equals(errCode);
    }

    @Override
    public String getErrorCode() {
        return errCode;
    }

    @Override
    public String getErrorMsg() {
        return errInfo;
    }
}
