/*
 * Builds a javascript: URL that calls the subclass's function name with the subclass's argument
 * text inserted verbatim, so that text must already be a valid script expression. For example,
 * name cb and argument {"a":1} give javascript:cb({"a":1}).
 */
package com.chinaums.dynamic.load.callback;

import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;

/**
 * 回调页面的脚本: javascript:{回调函数}({参数}).
 */
public abstract class AbsDynamicWebCallback implements IDynamicWebCallback {

    @Override
    public String getWebCallback(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel)
            throws Exception {
        return "javascript:" + getCallbackName(requestModel, responseModel) + "("
                + getCallbackParam(requestModel, responseModel) + ")";
    }

    protected abstract String getCallbackName(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel)
            throws Exception;

    protected abstract String getCallbackParam(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel)
            throws Exception;
}
