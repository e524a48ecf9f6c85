/*
 * Plain web page view, used for any to address that is not local, remote business or native. It
 * loads the address's getUmsUrl, routes plugin URLs to the remote web processors and adds no extra
 * configuration.
 */
package com.chinaums.dynamic.load.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.model.url.AbsUmsUrl;

/**
 * 远程web页面(http/https), 使用远程web处理器.
 */
@SuppressLint("ViewConstructor")
public class RemoteWebView extends AbsBizWebView {

    public RemoteWebView(Context context, AbsUmsUrl to, AbsUmsUrl from, BasePack basePack, Handler handler,
                         Boolean needBackHome, Boolean isFullscreen, Boolean isShowBottomToolbar) {
        super(context, to, from, basePack, handler, needBackHome, isFullscreen, isShowBottomToolbar);
    }

    @Override
    public void loadUrl() {
        // Calls WebView's loadUrl(String); the no-argument loadUrl is this class's own entry
        // point.
        loadUrl(getTo().getUmsUrl());
    }

    @Override
    protected void customeConfig() {
    }

    @Override
    protected DynamicWebProcessorManager.IDynamicWebProcessor getDynamicWebProcessor() {
        return DynamicWebProcessorManager.getInstance().getRemoteWebDynamicWebProcessors();
    }
}
