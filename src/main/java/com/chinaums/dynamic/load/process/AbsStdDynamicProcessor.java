/*
 * Template for plugin processors. process builds the request model and runs the subclass's
 * execute, and any failure becomes an error response. Responses are stored on the shared
 * DynamicWebModel and sent back through callWeb. callWeb builds the JavaScript callback, runs it
 * on the model's handler and then ends the call in the web view, which drops it from the pending
 * calls.
 */
package com.chinaums.dynamic.load.process;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.load.callback.AbsDynamicWebCallback;
import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准处理器: 先由请求生成请求模型, 再执行; 结果以
 * javascript:UmsApi.onCallback('{base64(requestId)}','{base64(应答json)}') 回调页面.
 */
public abstract class AbsStdDynamicProcessor implements IDynamicProcessor {

    @Override
    public void process(DynamicWebModel model) throws Exception {
        try {
            // Any exception from building the request model or from execute is caught here, so
            // process does not throw for them; the page gets an error response instead.
            model.setRequestModel(makeNewWebRequestModel(model));
            execute(model);
        } catch (Exception e) {
            apiRunExceptionCallBack(model, e);
        }
    }

    /**
     * An implementation must eventually reach setRespAndCallWeb or callWeb. Until then the call
     * stays registered in the web view as a pending call.
     */
    protected abstract void execute(DynamicWebModel model) throws Exception;

    /**
     * 默认的请求模型, 只保存请求.
     */
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
        return new AbsWebRequestModel(model.getRequestObj()) {
            @Override
            protected void initByRequest() {
            }
        };
    }

    protected void setWebResponseModel(DynamicWebModel model, AbsWebResponseModel responseModel) {
        model.setResponseModel(responseModel);
    }

    protected void setRespAndCallWeb(DynamicWebModel model, AbsWebResponseModel responseModel) {
        setWebResponseModel(model, responseModel);
        callWeb(model);
    }

    protected AbsWebResponseModel createErrorResponse(String errCode, String errInfo, String callResultStatus)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errCode", errCode);
        json.put("errInfo", errInfo);
        json.put("callResultStatus", callResultStatus);
        return new DefaultWebResponseModel(json);
    }

    /**
     * 成功应答, data 中的数据一并返回.
     */
    protected AbsWebResponseModel createSuccessResponse(JSONObject data) throws JSONException {
        // Copies data through its JSON text so the caller's object is not changed. The three
        // status keys overwrite any keys of the same name: {"a":1,"errCode":"x"} keeps a and gets
        // the success code.
        JSONObject json = data == null ? new JSONObject() : new JSONObject(data.toString());
        json.put("errCode", DynamicConst.DynamicCallback.RESP_CODE_OK);
        json.put("errInfo", DynamicConst.DynamicCallback.RESP_MESSAGE_OK);
        json.put("callResultStatus", DynamicConst.DynamicCallback.CALLBACK_STATE_SUCCESS);
        return new DefaultWebResponseModel(json);
    }

    /**
     * 执行出错时以错误应答回调页面.
     */
    protected void apiRunExceptionCallBack(DynamicWebModel model, Exception e) {
        MyDynBizLog.e("", e);
        try {
            // The exception message becomes errInfo. A null message leaves errInfo out, because
            // JSONObject.put with a null value removes the key. A failure while replying is only
            // logged, so it never escapes.
            setRespAndCallWeb(model, createErrorResponse(DynamicConst.DynamicCallback.RESP_CODE_NO_OK,
                    e.getMessage(), DynamicConst.DynamicCallback.CALLBACK_STATE_ERROR));
        } catch (Exception ex) {
            MyDynBizLog.e("", ex);
        }
    }

    /**
     * 把应答模型交给页面, 并结束本次调用. 失败时返回 false.
     */
    protected boolean callWeb(final DynamicWebModel model) {
        try {
            final String js = new AbsDynamicWebCallback() {
                @Override
                protected String getCallbackName(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel) {
                    return DynamicConst.DynamicCommonConst.DEFAULT_WEB_CALLBACK_NAME;
                }

                @Override
                protected String getCallbackParam(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel) {
                    String requestId = model.getRequestObj().optString(
                            DynamicConst.DynamicCommonConst.WEB_REQUEST_OBJ_FIELD_NAME_REQUEST_ID);
                    JSONObject data = responseModel == null ? null : responseModel.getResponseData();
                    // Builds the two JavaScript arguments, each either a quoted Base64 string or
                    // the literal null; for example, a blank requestId with no response gives
                    // "null,null".
                    return (Common.isBlank(requestId) ? "null" : "'" + DataUtil.encryptBase64(requestId) + "'") + ","
                            + (data == null ? "null" : "'" + DataUtil.encryptBase64(data.toString()) + "'");
                }
            }.getWebCallback(model.getRequestModel(), model.getResponseModel());
            // The script and finishProcess are posted to the model's handler, so returning true
            // only means the callback was queued, not that the page has run it.
            model.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    model.getWebView().loadUrl(js);
                    // Removing the call after its script is loaded ends it, so later Activity
                    // results no longer reach this model.
                    model.getWebView().finishProcess(model.getId());
                }
            });
            return true;
        } catch (Exception e) {
            MyDynBizLog.e("回调页面失败.", e);
            return false;
        }
    }

    /**
     * 以 Map 或 JSONObject 给出的应答数据.
     */
    protected static class DefaultWebResponseModel extends AbsWebResponseModel {

        public DefaultWebResponseModel(Map<String, Object> responseData) {
            super(responseData);
        }

        public DefaultWebResponseModel(JSONObject responseJson) {
            super(responseJson);
        }

        @Override
        public JSONObject getResponseData() {
            return getResponse();
        }
    }
}
