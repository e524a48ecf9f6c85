/*
 * Shows a business web page inside this activity and wires its toolbar and title bar to it.
 * initActivity sets the layout, then initData builds an AbsBizWebView through createBizWebView
 * with dynamicHandler, configures it, adds it to the layout and starts loading. Page load states
 * go to changedViewByLoadingState, which spins or stops the refresh icon and shows the back text
 * only when the page has history. That method also sets isLoadError, which the chrome client reads
 * and clears at full progress. Back, close, refresh, activity results and new intents are all
 * handed to the web view, and onDestroy posts its teardown for later.
 */
package com.chinaums.mpos.dynamic.load.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.dynamic.activity.IDynamicBizActivity;
import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.cons.DynamicWebviewLoadingState;
import com.chinaums.dynamic.exception.NotUmsNativeUrlException;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.load.view.PauseHandler;
import com.chinaums.dynamic.manager.DynamicDataManager;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.StringUtil;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

public class DynamicBizActivity extends AutoOrientationActivity implements IDynamicBizActivity {

    /**
     * Intent extra key for a string resource id used as the title bar text; initData falls back to
     * biz_load_default_title when the extra is absent.
     */
    public static final String TITLE = "title";

    private int mTitleResId;

    @AbIocView(id = R.id.layout_icon_root)
    private RelativeLayout layout;

    private AbsBizWebView webView;

    /**
     * Passed to createBizWebView. Its storeMessage always returns true and processMessage does
     * nothing. onDestroy casts it to ConcreateHandler, so its type must stay.
     */
    private Handler dynamicHandler = new ConcreateHandler(this);

    @AbIocView(id = R.id.footer_layout)
    private LinearLayout footerLayout;

    /**
     * Set when the error state arrives, then read and reset to false once progress reaches 100.
     */
    private boolean isLoadError = false;

    @AbIocView(click = "bottomToolbarRefreshClick", id = R.id.h5_refresh_img)
    ImageView refreshBtn;
    @AbIocView(click = "bottomToolbarBackClick", id = R.id.h5_goback_btn)
    TextView goBackBtn;
    @AbIocView(click = "bottomToolbarBackClick", id = R.id.h5_goback_img)
    ImageView goBackImg;
    @AbIocView(click = "bottomToolbarBackHomeClick", id = R.id.h5_close_btn)
    TextView closeBtn;

    @Override
    protected void initActivity(int orietation) {
        // initData reads the layout and footer fields, so it must run after the content view is
        // set.
        setAbContentView(R.layout.activity_dynamic_biz);
        initData();
    }

    /**
     * 子类可以覆盖此方法
     *
     * @param mAbTitleBar
     */
    @Override
    protected void initAbTitleBar(AbTitleBar mAbTitleBar) {
        super.initAbTitleBar(mAbTitleBar);//父类先初始化标题栏
        mAbTitleBar.setTitleText(mTitleResId);
        mAbTitleBar.setLogoOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The logo acts like the hardware back key and hands navigation to the web view.
                webView.back();
            }
        });
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /**
     * @方法功能说明：初始化程序
     * @return:void
     */
    private void initData() {
        try {
            mTitleResId = getIntent().getIntExtra(TITLE, R.string.biz_load_default_title);

            webView = AbsBizWebView.createBizWebView(this, dynamicHandler);
            // A null web view becomes a generic Exception, which the last catch turns into a hint
            // and finish().
            if (webView == null) {
                throw new Exception("不能根据参数初始化当前页面");
            }

            webView.config();

            // From API 16 on, pages loaded from file URLs may not read other file URLs or content
            // from any origin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            // The footer is checked only here, so showing or hiding it later through initView does
            // not add or remove this chrome client. Without the footer, the web view is shown at
            // once and no chrome client is set here.
            if (footerLayout.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.INVISIBLE);
                webView.setWebChromeClient(new HasFooterWebChromeClient());
            }
            layout.addView(webView);
            webView.loadUrl();
        } catch (NotUmsNativeUrlException e) {
            MyLog.e("", e);
            DialogUtil.showHint(this, "页面加载地址出错，请退出客户端后重试.");
            this.finish();
        } catch (Exception e) {
            MyLog.e("", e);
            DialogUtil.showHint(this, "页面加载出错，请退出客户端后重试.");
            this.finish();
        }

    }

    @Override
    public void setTitleText(String title) {
        getTitleBar().setTitleText(title);
    }

    @Override
    public void initView(boolean isFullscreen, boolean isShowBottomToolbar) {

        if (isFullscreen) {
            getTitleBar().setVisibility(View.GONE);
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }
        if (!isShowBottomToolbar) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据页面加载状态更新刷新按钮动画和返回按钮
     */
    @Override
    public void changedViewByLoadingState(DynamicWebviewLoadingState loadingState) {
        // Every handled state also rechecks history for the back text; only the error state marks
        // isLoadError.
        switch (loadingState) {
            case WEBVIEW_LOADING_PAGE_STARTED:
                MyDynBizLog.d("web页面加载中.");
                startAnimationInRefreshBtn();
                setGoBackBtnVisibility();
                break;
            case WEBVIEW_LOADING_PAGE_FINISHED:
                MyDynBizLog.d("web页面加载完毕.");
                stopAnimationInRefreshBtn();
                setGoBackBtnVisibility();
                break;
            case WEBVIEW_LOADING_RECEIVED_ERROR:
                MyDynBizLog.d("web页面加载出错.");
                stopAnimationInRefreshBtn();
                setGoBackBtnVisibility();
                isLoadError = true;
                break;
            default:
                break;
        }
    }

    /**
     * Turns WebViewClient page callbacks into the loading states above.
     */
    protected class HasFooterWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyDynBizLog.d("onPageStarted", url);
            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_STARTED);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_FINISHED);
            super.onPageFinished(view, url);
            try {
                // Image loading is turned back on after a page finishes, if it was off; failures
                // are only logged.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyDynBizLog.d("In shouldOverrideUrlLoading()", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_RECEIVED_ERROR);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


    }

    protected class HasFooterWebChromeClient extends WebChromeClient {

        boolean initJsFrameFlag = false;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            webView.OpenDialogWarning(message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // A blank message is shown as an empty string; the JsResult is handed over so the
            // dialog can confirm or cancel it.
            webView.openConfirmDialog(Common.isBlank(message) ? "" : message, result);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            MyDynBizLog.d("onProgressChanged():newProgress=" + newProgress);
            super.onProgressChanged(view, newProgress);
            // At full progress the remote script from DynamicDataManager is run through loadUrl,
            // and only when it is not blank.
            if (newProgress >= 100) {
                String remoteWebJs = DynamicDataManager.getRemoteWebJs();
                if (StringUtil.isNotBlank(remoteWebJs)) {
                    view.loadUrl(remoteWebJs);
                }
            }

            // Example: an error reported at 40% then progress 100 gives the error background,
            // keeps the page hidden and clears isLoadError so the next load starts clean; no
            // network has the same result.
            if (newProgress == 100) {
                if (Common.isAnyNetAvailable(DynamicBizActivity.this) && !isLoadError) {
                    layout.setBackgroundResource(R.drawable.webviewbg);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    layout.setBackgroundResource(R.drawable.webview_load_error_bg);
                    webView.setVisibility(View.INVISIBLE);
                    isLoadError = false;
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            String url = view.getUrl();
            MyDynBizLog.d("onReceivedTitle():title=" + title + " url=" + url);
            // An empty title leaves the current title text in place.
            if (Common.hasValue(title)) {
                setTitleText(title);
            }
        }
    }

    /**
     * 底部返回按钮点击
     *
     * @param view
     */
    public void bottomToolbarBackClick(View view) {
        webView.back();
    }

    /**
     * 点击关闭
     *
     * @param view
     */
    public void bottomToolbarBackHomeClick(View view) {
        // The flag is set before back() so that call sees it.
        webView.setNeedBackHome(true);
        webView.back();
    }

    /**
     * 底部刷新按钮点击
     *
     * @param view
     */
    public void bottomToolbarRefreshClick(View view) {
        try {
            // The normal background is restored first, replacing any error background from the
            // last load; exceptions from the reload are swallowed.
            layout.setBackgroundResource(R.drawable.webviewbg);
            webView.reload();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps a reference to the host activity that onDestroy clears by passing null to setActivity.
     */
    @SuppressLint("HandlerLeak")
    private class ConcreateHandler extends PauseHandler {

        protected Activity activity;

        public ConcreateHandler(Activity hostActivity) {
            this.activity = hostActivity;
        }

        @Override
        protected void processMessage(Message msg) {
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        final void setActivity(Activity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call is skipped, so whether the activity closes is decided by webView.back().
        webView.back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is forwarded except request 1012 with no intent. Example: 1012 with null is
        // dropped, 1012 with data is forwarded, and 5 with null is forwarded.
        if (requestCode != 1012 || null != intent) {
            try {
                webView.processActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                MyLog.e("", e);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The processor type from the TransactionInfo extra, or 0 when that extra is absent, is
        // sent as the request code together with RESULT_OK.
        TransactionInfo ti = intent.getParcelableExtra("TransactionInfo");
        int processorType;
        if (ti != null) {
            processorType = ti.processorType;
        } else {
            processorType = 0;
        }
        webView.processActivityResult(processorType, Activity.RESULT_OK, intent);
    }

    /**
     * The handler's activity reference is cleared first, before the web view teardown.
     */
    @Override
    protected void onDestroy() {

        ((ConcreateHandler) dynamicHandler).setActivity(null);
        super.onDestroy();
        if (webView != null) {
            // The web view is hidden now, but clearing and destroying it are posted to run after
            // the zoom controls timeout instead of at once.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true also clears the disk cache. The field is set to null after
                    // destroy, so later code must null-check it.
                    webView.clearCache(true);
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                    System.gc();
                }
            }, timeout);
        }
    }


    private void startAnimationInRefreshBtn() {

        try {
            // The spin starts only when no animation is attached, so repeated started states do
            // not restart it.
            if (refreshBtn.getAnimation() == null) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anime);
                LinearInterpolator lir = new LinearInterpolator();
                anim.setInterpolator(lir);
                refreshBtn.startAnimation(anim);
                // Returning false lets the touch still reach the click handler, replacing the
                // reload-on-touch listener set when loading stops.
                refreshBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }catch (Exception e){
            MyDynBizLog.e("",e);
        }
    }

    /**
     * 停止刷新按钮动画
     */
    private void stopAnimationInRefreshBtn() {
        refreshBtn.clearAnimation();
        // After loading, each touch event calls reload and then returns false, so the injected
        // click handler still runs too.
        refreshBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                    webView.reload();
                return false;
            }
        });
    }

    /**
     * 设置 '返回按钮'显隐状态
     */
    private void setGoBackBtnVisibility() {
        // The back text is shown only when the web view has history to go back to.
        if (webView.canGoBack()) {
            goBackBtn.setVisibility(View.VISIBLE);
        } else {
            goBackBtn.setVisibility(View.GONE);
        }
    }

}
