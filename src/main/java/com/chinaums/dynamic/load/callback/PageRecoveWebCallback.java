/*
 * Supplies the fixed callback name onRecoverContext and a two-argument parameter string built from
 * the request's data.from value and the response data. Each value is passed through
 * DataUtil.encryptBase64 and single-quoted, or written as the literal null when blank.
 */
package com.chinaums.dynamic.load.callback;

import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;

import org.json.JSONObject;

public class PageRecoveWebCallback extends AbsDynamicWebCallback {
	
	@Override
	protected String getCallbackName(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel) throws Exception{
		return "onRecoverContext";
	}
	
	@Override
	protected String getCallbackParam(AbsWebRequestModel requestModel, AbsWebResponseModel responseModel) throws Exception{
		// Reads from under data rather than info; it stays empty when the request, the data object
		// or the key is absent.
		String bindStr = "";
		if(requestModel != null && requestModel.getRequest() != null){
			JSONObject data = requestModel.getRequest().optJSONObject("data");
			if(data != null){
				bindStr = data.optString("from");
			}
		}

		String paramStr = "";
		if(responseModel != null 
				&& responseModel.getResponseData() != null){
			paramStr = responseModel.getResponseData().toString();
		}
		
		//拼装要回调的js脚本调用函数参数
		StringBuilder paramBuilder = new StringBuilder();
		// Always yields exactly two comma-separated arguments; blank response data gives null as
		// the second one.
		paramBuilder.append(Common.isBlank(bindStr) ? "null" : "'" + DataUtil.encryptBase64(bindStr) + "'").append(",")
		.append(Common.isBlank(paramStr) ? "null" : "'" + DataUtil.encryptBase64(paramStr) + "'");
		
		return paramBuilder.toString();
	}
	
}
