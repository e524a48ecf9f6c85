/*
 * Remote business address: the page URL is the address with the remote prefix stripped, and the
 * param data is kept for initialising the page.
 */
package com.chinaums.dynamic.load.model.url;

import com.chinaums.dynamic.util.UmsUrlUtil;

import org.json.JSONObject;

/**
 * 远程业务地址 ums://remote/{http地址}. 页面加载 http 地址, 加载完成后以 param 数据初始化.
 */
public class UmsUrlRemoteBiz extends AbsUmsUrl {

    private String webUrl;

    public UmsUrlRemoteBiz(String umsUrl) {
        super(umsUrl);
    }

    @Override
    protected void initByCustome() {
        String url = getUrl();
        // An address without the remote prefix is used whole as the web URL.
        webUrl = UmsUrlUtil.isRemoteBiz(url) ? url.substring(UmsUrlUtil.getRemoteBizStartFlag().length()) : url;
    }

    @Override
    public String getUmsUrl() {
        return webUrl;
    }

    public JSONObject getUrlParam() {
        return getData();
    }
}
