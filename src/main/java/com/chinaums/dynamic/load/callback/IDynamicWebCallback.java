/*
 * Contract that turns a web request model and its response model into a string, allowing any
 * exception.
 */
package com.chinaums.dynamic.load.callback;

import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;

public interface IDynamicWebCallback {
	public abstract String getWebCallback(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel)
			throws Exception;

}
