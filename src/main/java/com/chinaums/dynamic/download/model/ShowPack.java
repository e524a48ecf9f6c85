/*
 * Display packs are prepared on refresh only when flagged to show, and hidden ones are reported as
 * updated without any work. They return null for both dependent classes and open URL, and map
 * success to NORMAL, failure to UNAVAILABLE.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.download.process.ResourceManagerListener;

/**
 * 用于展示的包(图标、广告). 是否显示及显示顺序由业务列表应答决定.
 */
public abstract class ShowPack extends BasePack {

    private boolean show;

    /**
     * Stays Integer.MAX_VALUE until setShowIndex assigns a position.
     */
    private int showIndex = Integer.MAX_VALUE;

    /**
     * 不显示的包不下载.
     */
    @Override
    public void refresh(ResourceManagerListener listener) throws Exception {
        if (isShow()) {
            super.refresh(listener);
        } else {
            listener.onUpdated(this);
        }
    }

    @Override
    protected void changedShowState(boolean isSuccess) throws Exception {
        setShowState(isSuccess ? DynamicBizShowState.NORMAL : DynamicBizShowState.UNAVAILABLE);
    }

    @Override
    public Class<?>[] getDependentClasses() throws Exception {
        return null;
    }

    @Override
    public String getOpenUrl(String param) {
        return null;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }
}
