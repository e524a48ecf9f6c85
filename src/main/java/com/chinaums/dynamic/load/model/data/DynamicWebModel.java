/*
 * Turns a URL raised by a web page into a request model bound to one native processor. Plugin URLs
 * carry base64-encoded JSON whose info.type selects a processor from the supplied
 * IDynamicWebProcessor. Links to other dynamic pages instead get a synthetic {"data":{"url":...}}
 * request handled by the nested page-forward processor, which opens the target in a new dynamic
 * activity for a result, finishes this call on the web view when it returns, and passes any result
 * back to the page through a page-recover script. Request and response models start null and are
 * filled in through their setters.
 */
package com.chinaums.dynamic.load.model.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.load.callback.PageRecoveWebCallback;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.factory.UmsUrlFactory;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.model.url.AbsUmsUrl;
import com.chinaums.dynamic.load.model.url.UmsUrlLocalBiz;
import com.chinaums.dynamic.load.model.url.UmsUrlRemoteWeb;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.dynamic.load.process.IDynamicProcessor;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.manager.DynamicEnvManager;
import com.chinaums.dynamic.util.DataUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 页面对native的一次调用. 页面以插件地址发出请求:
 * <pre>
 * biz.local.plugin:param={base64(json)} 或 biz.remote.plugin:param={base64(json)}
 * json = {"requestId":"...", "info":{"type":处理器类型}, "data":{...}}
 * </pre>
 */
public class DynamicWebModel {

    /** 旧版页面接口的地址前缀, 本客户端不再支持 */
    private static final String OLD_BIZ_API_PLUGIN_PREFIX = "biz.api.plugin:";

    /**
     * Random per-call id; the page-forward processor hands it to finishProcess to end this call on
     * the web view.
     */
    private final String id = UUID.randomUUID().toString();
    private final JSONObject requestObj;
    private final AbsBizWebView webView;
    private final Activity activity;
    private final Handler handler;
    private final IDynamicProcessor processor;
    private AbsWebRequestModel requestModel;
    private AbsWebResponseModel responseModel;

    private DynamicWebModel(JSONObject requestObj, AbsBizWebView webView, Activity activity, Handler handler,
                            IDynamicProcessor processor) {
        this.requestObj = requestObj;
        this.webView = webView;
        this.activity = activity;
        this.handler = handler;
        this.processor = processor;
    }

    /**
     * 插件地址的调用模型; 不是插件地址或没有对应的处理器时返回 null.
     */
    public static DynamicWebModel getModel(String url, AbsBizWebView webView, Activity activity, Handler handler,
                                           DynamicWebProcessorManager.IDynamicWebProcessor webProcessor) throws Exception {
        // The local prefix is tested first, then the remote one; any other URL, including the old
        // biz.api.plugin form, gives no model.
        String prefix = checkBizLocalPlugin(url) ? DynamicConst.DynamicCommonConst.BIZ_LOCAL_PLUGIN_PREFIX
                : checkBizRemotePlugin(url) ? DynamicConst.DynamicCommonConst.BIZ_REMOTE_PLUGIN_PREFIX : null;
        if (prefix == null || webProcessor == null) {
            return null;
        }
        // The text after the prefix is base64-decoded and parsed as JSON, and malformed input
        // throws rather than returning null.
        JSONObject requestObj = new JSONObject(DataUtil.decryptBase64(url.substring(prefix.length())));
        JSONObject info = requestObj.optJSONObject(DynamicConst.DynamicCommonConst.WEB_REQUEST_OBJ_FIELD_NAME_INFO);
        // optInt yields 0 when type is missing or not a number, so the lookup then runs with type
        // 0.
        IDynamicProcessor processor = info == null ? null : webProcessor.getProcessorByType(info.optInt("type"));
        return processor == null ? null : new DynamicWebModel(requestObj, webView, activity, handler, processor);
    }

    /**
     * 跳转到另一个动态化页面(ums 地址或相对地址)的模型; 其他地址返回 null.
     */
    public static DynamicWebModel getPageForwardModel(String url, AbsBizWebView webView, Activity activity,
                                                      Handler handler,
                                                      DynamicWebProcessorManager.IDynamicWebProcessor webProcessor)
            throws Exception {
        // Resolved against the current page's target, so relative links point into the page being
        // shown.
        AbsUmsUrl to = UmsUrlFactory.getUmsUrl(url, webView.getTo());
        // Remote web addresses and URLs that do not resolve produce no forward model.
        if (to == null || to instanceof UmsUrlRemoteWeb) {
            return null;
        }
        // A local biz link without its own code takes the current page's code, keeping navigation
        // inside the same biz.
        if (to instanceof UmsUrlLocalBiz && ((UmsUrlLocalBiz) to).getCode() == null) {
            ((UmsUrlLocalBiz) to).setCode(((UmsUrlLocalBiz) webView.getTo()).getCode());
        }
        JSONObject data = new JSONObject();
        // Local biz targets are forwarded in their ums form, and all others by plain URL.
        data.put("url", to instanceof UmsUrlLocalBiz ? to.getUmsUrl() : to.getUrl());
        JSONObject requestObj = new JSONObject();
        requestObj.put("data", data);
        return new DynamicWebModel(requestObj, webView, activity, handler, new PageForwardProcessor());
    }

    public static boolean checkBizLocalPlugin(String url) {
        return url != null && url.startsWith(DynamicConst.DynamicCommonConst.BIZ_LOCAL_PLUGIN_PREFIX);
    }

    public static boolean checkBizRemotePlugin(String url) {
        return url != null && url.startsWith(DynamicConst.DynamicCommonConst.BIZ_REMOTE_PLUGIN_PREFIX);
    }

    public static boolean checkOldBizApiPlugin(String url) {
        return url != null && url.startsWith(OLD_BIZ_API_PLUGIN_PREFIX);
    }

    public String getId() {
        return id;
    }

    public JSONObject getRequestObj() {
        return requestObj;
    }

    public AbsBizWebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public IDynamicProcessor getProcessor() {
        return processor;
    }

    public AbsWebRequestModel getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(AbsWebRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public AbsWebResponseModel getResponseModel() {
        return responseModel;
    }

    public void setResponseModel(AbsWebResponseModel responseModel) {
        this.responseModel = responseModel;
    }

    /**
     * 在新的动态化页面中打开地址; 新页面关闭时带回的结果(setResult)以 onRecoverContext 交给本页面.
     */
    private static class PageForwardProcessor extends AbsStdDynamicProcessor {

        @Override
        public int getType() {
            return DynamicConst.DynamicProcessorType.NAVIGATOR_PAGE_FORWARD;
        }

        @Override
        protected void execute(DynamicWebModel model) throws Exception {
            // The Activity class comes from the host's environment process, and the target and the
            // current page's URL travel as extras.
            Intent intent = new Intent(model.getActivity(),
                    DynamicEnvManager.getDynamicEnvContextProcess().getOpenDynamicBizActivityClazz());
            intent.putExtra(DynamicConst.DynamicBizIntentExtra.PAGE_TO,
                    model.getRequestObj().getJSONObject("data").getString("url"));
            intent.putExtra(DynamicConst.DynamicBizIntentExtra.PAGE_FROM, model.getWebView().getTo().getUrl());
            // getType() doubles as the request code for the result.
            model.getActivity().startActivityForResult(intent, getType());
        }

        @Override
        public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
            // The call is finished on the web view first, even when the new page returned nothing.
            model.getWebView().finishProcess(model.getId());
            String result = data == null ? null : data.getStringExtra(AbsBizWebView.RESULT_EXTRA);
            // Without data or a result extra, the page is not called back.
            if (result == null) {
                return;
            }
            // The callback request names the forwarded URL as "from", and the throwaway model with
            // null view, activity, handler and processor exists only to feed
            // makeNewWebRequestModel.
            JSONObject from = new JSONObject();
            from.put("from", model.getRequestObj().getJSONObject("data").getString("url"));
            JSONObject request = new JSONObject();
            request.put("data", from);
            // The result string must be JSON; otherwise JSONObject throws and the page gets no
            // callback.
            model.getWebView().loadUrl(new PageRecoveWebCallback().getWebCallback(
                    makeNewWebRequestModel(new DynamicWebModel(request, null, null, null, null)),
                    new DefaultWebResponseModel(new JSONObject(result))));
        }
    }
}
