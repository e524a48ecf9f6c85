/*
 * Refresh runs the full prepare only for packs flagged must-update, and reports every other pack
 * as updated at once so a batch listener still counts it. initPack does no extra work, and success
 * maps the show state to NORMAL, failure to UNAVAILABLE.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.download.process.ResourceManagerListener;

/**
 * 可打开的业务包. 批量刷新时只有强制升级的业务才下载, 其余在打开时(prepare)准备.
 */
public abstract class BizPack extends BasePack {

    @Override
    public void refresh(ResourceManagerListener listener) throws Exception {
        if (isMustUpdate()) {
            prepare(listener);
        } else {
            listener.onUpdated(this);
        }
    }

    @Override
    protected boolean initPack() throws Exception {
        return true;
    }

    @Override
    protected void changedShowState(boolean isSuccess) throws Exception {
        setShowState(isSuccess ? DynamicBizShowState.NORMAL : DynamicBizShowState.UNAVAILABLE);
    }
}
