/*
 * WebView that hosts one dynamic page. createBizWebView resolves the from and to addresses from
 * the Activity's Intent and picks a subclass by the type of the to address. After config, the
 * WebViewClient turns each plugin URL into a DynamicWebModel, stores it in dynamicModelMap under
 * its id and hands it to its processor. A call stays in the map until finishProcess removes it,
 * and processActivityResult looks there to deliver Activity results. back steps through history or
 * finishes the Activity, returning any result the page set.
 */
package com.chinaums.dynamic.load.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinaums.dynamic.activity.IDynamicBizActivity;
import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.cons.DynamicWebviewLoadingState;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.factory.UmsUrlFactory;
import com.chinaums.dynamic.load.jsplugin.JavaScriptPlugin;
import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.url.AbsUmsUrl;
import com.chinaums.dynamic.load.model.url.AbsUmsUrlNativeBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlLocalBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteBiz;
import com.chinaums.dynamic.load.process.IDynamicProcessor;
import com.chinaums.dynamic.manager.DynamicDialogManager;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 动态化页面的WebView. 由Activity的Intent(to、from、needBackHome、is.need.head、is.need.foot)创建,
 * 拦截页面的插件地址交给处理器, 并保存处理中的调用直到其结束.
 */
@SuppressLint("ViewConstructor")
public abstract class AbsBizWebView extends WebView {

    /** 页面关闭时带回给上一页面的结果(JSON字符串) */
    public static final String RESULT_EXTRA = "result";

    /**
     * 页面选择框的回调
     */
    public interface CallWeb {
        void onCallWeb(int select);
    }

    /**
     * back and URL interception both cast this to Activity, so the view must be created with an
     * Activity context.
     */
    private final Context myContext;
    private final AbsUmsUrl to;
    private final AbsUmsUrl from;
    private final BasePack basePack;
    private final Handler myHandler;
    private final boolean isFullscreen;
    private final boolean isShowBottomToolbar;
    private boolean needBackHome;
    /** 每次返回后退的页数, 小于0时直接关闭 */
    private int backNum = 1;
    private JSONObject result;
    /**
     * Keeps calls in arrival order, which processActivityResult relies on. Iterating it still
     * requires holding the map's own lock, as the synchronized wrapper demands.
     */
    private final Map<String, DynamicWebModel> dynamicModelMap = Collections.synchronizedMap(new LinkedHashMap<String, DynamicWebModel>());

    public AbsBizWebView(Context context, AbsUmsUrl to, AbsUmsUrl from, BasePack basePack, Handler handler,
                         Boolean needBackHome, Boolean isFullscreen, Boolean isShowBottomToolbar) {
        super(context);
        this.myContext = context;
        this.to = to;
        this.from = from;
        this.basePack = basePack;
        this.myHandler = handler;
        // Boolean.TRUE.equals turns a null argument into false for all three flags.
        this.needBackHome = Boolean.TRUE.equals(needBackHome);
        this.isFullscreen = Boolean.TRUE.equals(isFullscreen);
        this.isShowBottomToolbar = Boolean.TRUE.equals(isShowBottomToolbar);
    }

    /**
     * 根据Activity的Intent创建页面; 地址无法识别时返回 null.
     */
    public static AbsBizWebView createBizWebView(Activity activity, Handler handler) {
        Intent intent = activity.getIntent();
        // from is resolved first because it is passed to the factory when resolving to.
        AbsUmsUrl from = UmsUrlFactory.getUmsUrl(intent.getStringExtra(DynamicConst.DynamicBizIntentExtra.PAGE_FROM));
        AbsUmsUrl to = UmsUrlFactory.getUmsUrl(intent.getStringExtra(DynamicConst.DynamicBizIntentExtra.PAGE_TO), from);
        if (to == null) {
            return null;
        }
        boolean needBackHome = intent.getBooleanExtra(DynamicConst.DynamicBizIntentExtra.PAGE_NEED_BACK_HOME, false);
        // Intent extras, when present, take precedence over the flags carried in the address data.
        boolean isFullscreen = intent.hasExtra(DynamicConst.DynamicBizIntentExtra.PAGE_IS_FULLSCREEN)
                ? !intent.getBooleanExtra(DynamicConst.DynamicBizIntentExtra.PAGE_IS_FULLSCREEN, true)
                : to.isFullscreen();
        boolean isShowBottomToolbar = intent.hasExtra(DynamicConst.DynamicBizIntentExtra.PAGE_IS_SHOW_BOTTOMTOOLBAR)
                ? intent.getBooleanExtra(DynamicConst.DynamicBizIntentExtra.PAGE_IS_SHOW_BOTTOMTOOLBAR, false)
                : to.isShowBottomToolbar();
        // The type checks run in the order local, remote, native. Any other address falls through
        // to a plain RemoteWebView.
        if (to instanceof UmsUrlLocalBiz) {
            BasePack basePack = null;
            try {
                // A missing pack is only logged, so the LocalBizView is still created, with a null
                // basePack.
                basePack = ResourceManager.getInstance().getBizPackByCode(((UmsUrlLocalBiz) to).getCode());
            } catch (Exception e) {
                MyDynBizLog.e("没有找到业务包.", e);
            }
            return new LocalBizView(activity, to, from, basePack, handler, needBackHome, isFullscreen,
                    isShowBottomToolbar);
        } else if (to instanceof UmsUrlRemoteBiz) {
            return new RemoteBizView(activity, to, from, null, handler, needBackHome, isFullscreen,
                    isShowBottomToolbar);
        } else if (to instanceof AbsUmsUrlNativeBiz) {
            return new NativeWebView(activity, to, from, null, handler, needBackHome, isFullscreen,
                    isShowBottomToolbar);
        }
        return new RemoteWebView(activity, to, from, null, handler, needBackHome, isFullscreen, isShowBottomToolbar);
    }

    /**
     * 设置页面并按地址要求显示标题栏和底部工具栏.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void config() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        // Only the client installed here intercepts plugin URLs, so a page loaded before config
        // bypasses the processors.
        setWebViewClient(makeNewWebViewClient());
        addJavascriptInterface(JavaScriptPlugin.getInstance(this), "UmsPlugin");
        customeConfig();
        if (myContext instanceof IDynamicBizActivity) {
            ((IDynamicBizActivity) myContext).initView(isFullscreen, isShowBottomToolbar);
        }
    }

    /**
     * 加载目标地址.
     */
    public abstract void loadUrl() throws Exception;

    protected abstract void customeConfig();

    protected abstract DynamicWebProcessorManager.IDynamicWebProcessor getDynamicWebProcessor();

    protected WebViewClient makeNewWebViewClient() {
        return new DefaultWebViewClient();
    }

    /**
     * 返回: 可后退时后退 backNum 页, 否则(或 needBackHome 时)关闭页面.
     */
    public void back() {
        // needBackHome, or a backNum of zero or less, skips history. For example, backNum 2 with
        // two pages behind goes back two pages; with only one page behind, it closes the Activity.
        if (!needBackHome && backNum > 0 && canGoBackOrForward(-backNum)) {
            goBackOrForward(-backNum);
            return;
        }
        Activity activity = (Activity) myContext;
        // The result is attached only when the page set one. It goes as JSON text under
        // RESULT_EXTRA, with RESULT_OK.
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(RESULT_EXTRA, result.toString());
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    /**
     * 把Activity的返回结果交给发起请求(请求码即处理器类型)的最近一次调用.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        DynamicWebModel target = null;
        // calls in the order they came: the latest waiting call of that type takes the result
        synchronized (dynamicModelMap) {
            // The loop keeps overwriting target, so once it ends target is the last matching call
            // in the map's order.
            for (DynamicWebModel model : dynamicModelMap.values()) {
                IDynamicProcessor processor = model.getProcessor();
                if (processor != null && processor.getType() == requestCode) {
                    target = model;
                }
            }
        }
        // With no matching call, the result is dropped after a debug log.
        if (target == null) {
            MyDynBizLog.d("没有等待结果的调用, requestCode=" + requestCode);
            return;
        }
        try {
            // Delivering the result does not remove the call; only finishProcess does.
            target.getProcessor().onCallback(target, resultCode, data);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    /**
     * 调用结束.
     */
    public void finishProcess(String id) {
        dynamicModelMap.remove(id);
    }

    /**
     * Shows the default title and buttons with no Runnable, so openDialog passes isCallBack as
     * false.
     */
    public void OpenDialogWarning(String message) {
        openDialog(null, DynamicConst.DynamicDialogConst.DYNAMIC_DIALOG_DEFAULT_TITLE, message,
                DynamicConst.DynamicDialogConst.DYNAMIC_DIALOG_DEFAULT_BTN_NAME_ARRAY, null);
    }

    /**
     * A page's confirm: the first button confirms the result and the second cancels it; only a button closes the dialog.
     */
    public void openConfirmDialog(String message, final JsResult result) {
        final AtomicInteger choice = new AtomicInteger();
        DynamicDialogManager.getInstance().showDialogWithTitle(myContext, false, DynamicConst.DynamicDialogConst.DYNAMIC_DIALOG_DEFAULT_TITLE,
                message, DynamicConst.DynamicDialogConst.DYNAMIC_DIALOG_DEFAULT_CONFIRM_BTN_NAME_ARRAY, choice, new Runnable() {
                    @Override
                    public void run() {
                        // Confirms only when the dialog leaves 1 in choice. Any other value,
                        // including the initial 0, cancels the page's confirm.
                        if (choice.get() == 1) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
    }

    /**
     * rst 接收所按按钮的序号, run 在按下后执行.
     */
    public void openDialog(AtomicInteger rst, String title, String message, String[] btnNames, Runnable run) {
        // isCallBack is true exactly when a Runnable is given. A null rst is replaced by a fresh
        // holder, so the dialog always has one to write.
        DynamicDialogManager.getInstance().showDialogWithTitle(myContext, run != null, title, message, btnNames,
                rst == null ? new AtomicInteger() : rst, run);
    }

    public void showSelect(DynamicWebModel model, String[] items, CallWeb callWeb) {
        // This view is passed as the dialog's parent, and the chosen item comes back through
        // callWeb.
        DynamicDialogManager.getInstance().showSelect(myContext, this, items, callWeb);
    }

    public void clearWebCache() {
        // Passing true also clears the disk cache files, not just memory.
        clearCache(true);
        clearHistory();
    }

    public void setNeedBackHome(boolean needBackHome) {
        this.needBackHome = needBackHome;
    }

    /**
     * A value of zero or less makes back close the page instead of navigating.
     */
    public void setBackNum(int backNum) {
        this.backNum = backNum;
    }

    /**
     * 页面关闭时带回的结果.
     */
    public void setResult(JSONObject result) {
        this.result = result;
    }

    public AbsUmsUrl getTo() {
        return to;
    }

    public AbsUmsUrl getFrom() {
        return from;
    }

    public BasePack getBasePack() {
        return basePack;
    }

    public Context getMyContext() {
        return myContext;
    }

    public Handler getMyHandler() {
        return myHandler;
    }

    /**
     * Returns the live map; a caller that iterates it must synchronize on it.
     */
    public Map<String, DynamicWebModel> getDynamicModelMap() {
        return dynamicModelMap;
    }

    /**
     * Loading states reach only contexts that implement IDynamicBizActivity; other contexts are
     * ignored.
     */
    private void changedViewByLoadingState(DynamicWebviewLoadingState state) {
        if (myContext instanceof IDynamicBizActivity) {
            ((IDynamicBizActivity) myContext).changedViewByLoadingState(state);
        }
    }

    /**
     * 通知Activity加载状态, 并把插件地址交给处理器.
     */
    protected class DefaultWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_STARTED);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_FINISHED);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_RECEIVED_ERROR);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // When getModel gives null, the URL is not a plugin call and the WebView loads it
                // normally.
                DynamicWebModel model = DynamicWebModel.getModel(url, AbsBizWebView.this, (Activity) myContext,
                        myHandler, getDynamicWebProcessor());
                if (model != null) {
                    // The call is registered before processing, so it is pending while the
                    // processor runs and the removal posted by callWeb always finds it.
                    dynamicModelMap.put(model.getId(), model);
                    model.getProcessor().process(model);
                    return true;
                }
            } catch (Exception e) {
                // A failure is only logged, and the URL falls through to normal loading.
                MyDynBizLog.e("", e);
            }
            return false;
        }
    }
}
