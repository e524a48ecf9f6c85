/*
 * Forwards a web page's server request and returns the server's reply, or an error or timeout
 * notice, as JSON. The request model reads "data.type", maps it to a fixed command id and keeps
 * the whole "data" object as text. execute posts the work to the model's handler, and
 * sendHttpRequest sends it through NetManager with one shared callback. INFO requests go through
 * TransmissionAction with only the raw JSON. Other types go through CommunicationHttpAction with
 * the command id added. On success, reflectResponse merges raw reply fields into the
 * Gson-serialized response; error and timeout replies carry errCode, errInfo and callResultStatus.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Context;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.Const;
import com.chinaums.mpos.R;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.common.util.JsonUtil;
import com.chinaums.mpos.dynamic.load.request.TransmissionAction;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CommunicationHttpAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CommunicationCallProcessor extends AbsStdDynamicProcessor {

	@Override
	public int getType() {
		return 3011;
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
		
	}
	
	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		try {
			// The real work runs inside the posted Runnable, so its own catch reports failures
			// there. The outer catch only covers the post call itself.
			model.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						CommunicationCallRequestMode requestModel = (CommunicationCallRequestMode) model.getRequestModel();
						sendHttpRequest(requestModel, model);
					} catch (Exception e) {
						apiRunExceptionCallBack(model, e);
					}
				}
			});
		} catch (Exception e) {
			apiRunExceptionCallBack(model, e);
		}
	}
	
	private void sendHttpRequest(final CommunicationCallRequestMode httpRequestModel, final DynamicWebModel model) throws Exception {

		DefaultRequestCallback defaultRequestCallback = new DefaultRequestCallback() {

			@Override
			public void onSuccess(Context context, BaseResponse resp) {

				// Any exception in reflectResponse or callWeb, including a null response, is only
				// logged here. In that case no reply reaches the page.
				NormalResponse respData = (NormalResponse) resp;

				MyLog.d(("CommunicationCallProcessor::request::success::respData::" + new Gson().toJson(respData)));
				
				try {
					setWebResponseModel(model, new DefaultWebResponseModel(reflectResponse(respData)));
					callWeb(model);
				} catch (Exception e) {
					MyLog.e("", e);
				}
			}

			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				// The reply starts from the Gson form of the error response. The three status keys
				// are then overwritten with the code and message given to this callback.
				super.onError(context, errorCode, errorMsg, resp);

				NormalResponse respData = (NormalResponse) resp;

				MyLog.d(("CommunicationCallProcessor::request::error::respData::" + new Gson().toJson(respData)));
				
				Gson gson = new Gson();
				try {
					String httpRespData = gson.toJson(respData);
					JSONObject retJson = JsonUtil.getJsonObject(httpRespData);
					retJson.put("errCode", errorCode);
					retJson.put("errInfo",errorMsg);
					retJson.put("callResultStatus","error");
					setWebResponseModel(model, new DefaultWebResponseModel(retJson));
					callWeb(model);
				} catch (Exception e) {
					MyLog.e("", e);
				}
			}

			@Override
			public void onTimeout(Context context) {
				super.onTimeout(context);
				MyLog.d(("CommunicationCallProcessor::request::timeout!!"));
				// A timeout answers errCode "0001" with the connect_timeout text and
				// callResultStatus "timeout", so the page can tell it apart from "error".
				JSONObject retJson = new JSONObject();
				try {
					retJson.put("errCode", "0001");
					retJson.put("errInfo",model.getActivity().getResources().getString(R.string.connect_timeout));
					retJson.put("callResultStatus","timeout");
					setWebResponseModel(model, new DefaultWebResponseModel(retJson));
					callWeb(model);
				} catch (Exception e) {
					MyLog.e("", e);
				}
			}
		};

		// commandId stays null whenever initByRequest failed, for example on a missing or
		// unrecognised type. The exception then reaches apiRunExceptionCallBack through the
		// Runnable's catch.
		if (httpRequestModel.getCommandId() == null) {
			throw new Exception("未知通讯类型");
		}
		try {
			// The INFO branch forwards only the request text, so the command id mapped for INFO is
			// not sent.
			if(StringUtils.equals(httpRequestModel.getType(), Const.HttpType.INFO.getValue())){
				TransmissionAction.Request transmissionRequest = new TransmissionAction.Request();
				transmissionRequest.requestJson = httpRequestModel.getRequestString();
				NetManager.requestServer(model.getActivity(), transmissionRequest, NetManager.TIMEOUT.NORMAL, TransmissionAction.Response.class, defaultRequestCallback);
			}else{
				CommunicationHttpAction.Request httpRequest = new CommunicationHttpAction.Request();
				httpRequest.commandId = httpRequestModel.getCommandId();
				httpRequest.dataJson = httpRequestModel.getRequestString();
				NetManager.requestServer(model.getActivity(), httpRequest, NetManager.TIMEOUT.NORMAL, CommunicationHttpAction.Response.class, defaultRequestCallback);
			}
		} catch (Exception e) {
			MyLog.e("", e);
			// The failure is rethrown with only its message, and the Runnable's catch reports it
			// to the page.
			throw new Exception(e.getMessage());
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new CommunicationCallRequestMode(model.getRequestObj());
	}
	
	/**
	 * Starts from the Gson serialization and adds only the raw-reply keys it lacks. For example,
	 * raw {"a":1,"b":2} with serialized {"a":5} gives {"a":5,"b":2,"callResultStatus":"success"}.
	 */
	private JSONObject reflectResponse(NormalResponse respData) throws Exception {
		if (respData == null) {
			throw new Exception("通讯异常");
		}
		Gson gson = new Gson();
		MyLog.i("返回报文:",respData._rawJson);
		JSONObject reponseDataObject = JsonUtil.getJsonObject(respData._rawJson);
		JSONObject retJsonObject = JsonUtil.getJsonObject(gson.toJson(respData));

		// 补充原始报文中未映射到响应对象的字段
		for (Iterator<?> keys = reponseDataObject.keys(); keys.hasNext();) {  
			String key = (String) keys.next();  
			if (!retJsonObject.has(key)) {
				retJsonObject.put(key, reponseDataObject.get(key));
			}
		}
		retJsonObject.put("callResultStatus","success");
		return retJsonObject;
	}

	private class CommunicationCallRequestMode extends AbsWebRequestModel {

		/**
		 * 请求类型
		 */
		private String type;
		/**
		 * 通讯命令
		 */
		private String commandId;
		/**
		 * 传输报文
		 */
		private String requestString;

		public CommunicationCallRequestMode(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			try {
				// Any failure here, such as missing "data" or "type" or an unknown type, is caught
				// below and only logged. commandId then stays null for sendHttpRequest to reject.
				if (getRequest().optJSONObject("data").get("type") == null) {
					throw new Exception("通讯类型未声明");
				}
				// Each of the four known HttpType values maps to its own fixed command id; any
				// other value throws.
				type = getRequest().optJSONObject("data").getString("type");
				// 设置命令
				if (StringUtils.equals(type, Const.HttpType.QUERY.getValue())) {
					commandId = "81010002";
				} else if (StringUtils.equals(type, Const.HttpType.ORDER.getValue())) {
					commandId = "81010003";
				} else if (StringUtils.equals(type, Const.HttpType.PAY.getValue())) {
					commandId = "81010001";
				} else if (StringUtils.equals(type, Const.HttpType.INFO.getValue())) {
					commandId = "81010004";
				}else{
					throw new Exception("未知通讯类型");
				}
				// The whole "data" object, including "type", is forwarded as the request body
				// text.
				requestString = getRequest().optJSONObject("data").toString();
				MyLog.i("通讯报文:",requestString);
			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getCommandId() {
			return commandId;
		}

		public void setCommandId(String commandId) {
			this.commandId = commandId;
		}

		public String getRequestString() {
			return requestString;
		}

		public void setRequestString(String requestString) {
			this.requestString = requestString;
		}

	}
}
