/*
 * Shows a remote business page in a WebView with caching turned off, loading the target URL as it
 * stands. Its web client reacts to two events. When a page finishes, it closes the loading dialog
 * and loads an init callback string that carries the source URL and the target's URL parameters.
 * When a URL is about to load, it tries, in order, a dynamic model, a hint for plugin URLs, and
 * then a page-forward model. Each model it handles is processed and stored in the view's model map
 * under its id; other URLs get the default handling.
 */
package com.chinaums.dynamic.load.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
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
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteBiz;
import com.chinaums.dynamic.manager.DynamicDialogManager;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class RemoteBizView extends AbsBizWebView {
    public RemoteBizView(Context context, AbsUmsUrl toUrl, AbsUmsUrl fromUrl, BasePack basePack
            , Handler handler, Boolean needBackHome, Boolean isFullscreen, Boolean isShowBottomToolbar) {
        super(context, toUrl, fromUrl, basePack, handler, needBackHome, isFullscreen, isShowBottomToolbar);
    }

    @Override
    protected void customeConfig() {
        // LOAD_NO_CACHE makes the WebView skip its cache and load every resource from the network,
        // so the latest remote page is fetched each time.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        clearWebCache();
    }

    @Override
    public void loadUrl() {
        // Loads the target's URL directly, so getTo() must be set by the constructor before this
        // is called.
        loadUrl(getTo().getUmsUrl());
    }

    @Override
    protected WebViewClient makeNewWebViewClient() {
        return new RemoteBizWebViewClient();
    }

    @Override
    protected DynamicWebProcessorManager.IDynamicWebProcessor getDynamicWebProcessor() {
        // Uses the same local processor set that the web client passes to DynamicWebModel, so both
        // paths resolve URLs the same way.
        return DynamicWebProcessorManager.getInstance().getLocalDynamicWebProcessors();
    }

    protected class RemoteBizWebViewClient extends AbsBizWebView.DefaultWebViewClient {
        protected RemoteBizWebViewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                MyDynBizLog.d("onPageFinished", url);
                // The loading dialog is closed first, so it goes away even if building the
                // callback below throws.
                DynamicDialogManager.getInstance().cancelLoading();

                JSONObject obj = new JSONObject();
                JSONObject info = new JSONObject();
                // With no source page, "from" is the empty string, giving {"info":{"from":""}}.
                info.put("from", getFrom() != null ? getFrom().getUmsUrl() : "");
                obj.put("info", info);
                // The request body is already built in obj, so the anonymous subclass leaves
                // initByRequest empty. The resulting string is loaded into the same view once the
                // page has finished.
                String param = new PageInitWebCallback().getWebCallback(new AbsWebRequestModel(obj) {
                    @Override
                    protected void initByRequest() {

                    }
                }, new InitPageResponse(((UmsUrlRemoteBiz) getTo()).getUrlParam()));

                view.loadUrl(param);
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }

            // Runs whether or not the injection succeeded; a failed cast of getTo() to
            // UmsUrlRemoteBiz is only logged by the catch above.
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyDynBizLog.d("In shouldOverrideUrlLoading()", url);

            try {
                // A matching dynamic model is processed and kept, and returning true stops the
                // WebView from loading the URL itself.
                DynamicWebModel model = DynamicWebModel.getModel(url, RemoteBizView.this
                        , (Activity) getMyContext(), getMyHandler(), DynamicWebProcessorManager.getInstance().getLocalDynamicWebProcessors());
                if (model != null) {
                    model.getProcessor().process(model);
                    getDynamicModelMap().put(model.getId(), model);
                    return true;
                } else if (DynamicWebModel.checkBizLocalPlugin(url) || DynamicWebModel.checkOldBizApiPlugin(url)) {
                    DynamicDialogManager.getInstance().showHint(getMyContext(), DynamicConst.Message.BIZ_TIP_UPDATA_APP);
                    return true;
                }

                // Page-forward handling is tried only after the model and plugin checks both fail.
                model = DynamicWebModel.getPageForwardModel(url, RemoteBizView.this
                        , (Activity) getMyContext(), getMyHandler(), DynamicWebProcessorManager.getInstance().getLocalDynamicWebProcessors());
                if (model != null) {
                    model.getProcessor().process(model);
                    getDynamicModelMap().put(model.getId(), model);
                    return true;
                }
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }

            // Reached when nothing matched or any step threw; the base client then decides.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
