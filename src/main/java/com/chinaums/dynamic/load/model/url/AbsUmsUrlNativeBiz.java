package com.chinaums.dynamic.load.model.url;

import android.content.Intent;

/**
 * 打开native页面的地址: ums://page/{pageName}?param={base64}.
 */
public abstract class AbsUmsUrlNativeBiz extends AbsUmsUrl {

    private String pageName;

    public AbsUmsUrlNativeBiz(String umsUrl) {
        super(umsUrl);
    }

    @Override
    protected void initByCustome() {
        pageName = getUrl().split("[?]")[0].substring("ums://page/".length());
    }

    @Override
    public String getUmsUrl() {
        return getUrl();
    }

    public final String getPageName() {
        return pageName;
    }

    /**
     * 启动目标页面的Intent, 参数数据以 "param" 传入.
     */
    public abstract Intent getOpenActivityIntent() throws Exception;
}
