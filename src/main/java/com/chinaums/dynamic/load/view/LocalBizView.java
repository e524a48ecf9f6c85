/*
 * Page view for a downloaded business pack. loadUrl reads the page's HTML from the pack folder and
 * loads it with a file base URL. After every finished load, the client initialises the page with
 * the from address and the to data. Besides plugin calls, it also intercepts page-forward URLs and
 * registers them in the same pending-call map.
 */
package com.chinaums.dynamic.load.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.load.callback.PageInitWebCallback;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.InitPageResponse;
import com.chinaums.dynamic.load.model.url.AbsUmsUrl;
import com.chinaums.dynamic.load.model.url.UmsUrlLocalBiz;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.io.File;

import org.json.JSONObject;

/**
 * 本地资源包页面: 从 {files}/biz/process/res/{bizCode}/{page} 加载, 加载完成后以 onInitContext 初始化.
 */
@SuppressLint("ViewConstructor")
public class LocalBizView extends AbsBizWebView {

    public LocalBizView(Context context, AbsUmsUrl to, AbsUmsUrl from, BasePack basePack, Handler handler,
                        Boolean needBackHome, Boolean isFullscreen, Boolean isShowBottomToolbar) {
        super(context, to, from, basePack, handler, needBackHome, isFullscreen, isShowBottomToolbar);
    }

    @Override
    public void loadUrl() throws Exception {
        // Requires the to address to be a UmsUrlLocalBiz, which createBizWebView provides.
        UmsUrlLocalBiz to = (UmsUrlLocalBiz) getTo();
        // The page path may contain folders: code "A" with page "sub/i.html" reads i.html from the
        // sub folder of pack A.
        File page = new File(DynamicFileManager.getDataFilePathPrefix()
                + DynamicConst.DynamicDownloadConf.BIZ_PROCESS_RES_FILE_FOLDER + File.separator + to.getCode(),
                to.getPage());
        String html = new String(DynamicFileManager.readFile(page.getParent(), page.getName()), "UTF-8");
        // The base URL ends in "/" so relative links in the HTML resolve against the page's own
        // folder. The bytes are decoded as UTF-8 to match the declared encoding.
        loadDataWithBaseURL("file://" + page.getParent() + "/", html, "text/html", "UTF-8", null);
    }

    @Override
    protected void customeConfig() {
    }

    @Override
    protected WebViewClient makeNewWebViewClient() {
        return new LocalBizWebViewClient();
    }

    @Override
    protected DynamicWebProcessorManager.IDynamicWebProcessor getDynamicWebProcessor() {
        return DynamicWebProcessorManager.getInstance().getLocalDynamicWebProcessors();
    }

    protected class LocalBizWebViewClient extends DefaultWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                JSONObject info = new JSONObject();
                // A null from is sent as an empty string.
                info.put("from", getFrom() != null ? getFrom().getUmsUrl() : "");
                JSONObject obj = new JSONObject();
                obj.put("info", info);
                // Runs on every page finish, so each navigation in this view re-initialises the
                // page with the to address data.
                view.loadUrl(new PageInitWebCallback().getWebCallback(new AbsWebRequestModel(obj) {
                    @Override
                    protected void initByRequest() {
                    }
                }, new InitPageResponse(getTo().getData())));
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }
            // super runs after the init script is requested, so the Activity is told about the
            // finished state last.
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Plugin calls take precedence; only URLs that are not plugin calls are tried as page
            // forwards.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            try {
                DynamicWebModel model = DynamicWebModel.getPageForwardModel(url, LocalBizView.this,
                        (Activity) getMyContext(), getMyHandler(), getDynamicWebProcessor());
                if (model != null) {
                    // Registered like a plugin call, so the forward stays pending until its
                    // processor answers the page.
                    getDynamicModelMap().put(model.getId(), model);
                    model.getProcessor().process(model);
                    return true;
                }
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }
            return false;
        }
    }
}
