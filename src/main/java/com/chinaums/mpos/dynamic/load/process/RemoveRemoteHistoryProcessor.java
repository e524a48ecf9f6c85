/*
 * Serves a web page's request to delete remotely stored history by data type and/or record number,
 * in the same way the query processor works. initByRequest reads "data.dataType" and "data.dataNo"
 * and sets operType to the DEL storage value only when they pass its checks. sendHttpRequest then
 * rejects the request if operType is still null. Otherwise it sends a RemoteHistoryDataAction
 * request, and the success, error and timeout callbacks each return a JSON result with
 * callResultStatus through setWebResponseModel and callWeb.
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
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.RemoteHistoryDataAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RemoveRemoteHistoryProcessor extends AbsStdDynamicProcessor {
	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
	}

	@Override
	public int getType() {
		// Distinct from the query processor's 4244 and the pay processor's 1012.
		return 4246;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {

		try {
			// Both a failure to post and a failure inside run are reported to the page through
			// apiRunExceptionCallBack.
			model.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						RemoveRemoteHistoryRequestModel requestModel = (RemoveRemoteHistoryRequestModel) model
								.getRequestModel();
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

	private void sendHttpRequest(RemoveRemoteHistoryRequestModel httpRequestModel, final DynamicWebModel model)
			throws Exception {

		try {

			// A null operType means initByRequest stopped early. That covers a missing "data"
			// object, a missing key, and both values blank, so this one check rejects all of those
			// cases.
			if (httpRequestModel.getOperType() == null) {
				throw new Exception("API运行参数不全");
			}
			RemoteHistoryDataAction.Request httpRequest = new RemoteHistoryDataAction.Request();
			httpRequest.dataType = httpRequestModel.getDataType();
			// dataNo is sent together with dataType; either one may be blank as long as the other
			// is not.
			httpRequest.dataNo = httpRequestModel.getDataNo();
			httpRequest.operType = httpRequestModel.getOperType();

			NetManager.requestServer(model.getActivity(), httpRequest, NetManager.TIMEOUT.NORMAL,
					RemoteHistoryDataAction.DeleteResponse.class, new DefaultRequestCallback() {

						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							try {

								RemoteHistoryDataAction.DeleteResponse respData = (RemoteHistoryDataAction.DeleteResponse) resp;
								Gson gson = new Gson();
								// The serialized delete response gets errInfo "" and status
								// "success", overwriting any same-named fields.
								String httpRespData = gson.toJson(respData);
								JSONObject retJson = JsonUtil.getJsonObject(httpRespData);
								retJson.put("errInfo", "");
								retJson.put("callResultStatus", "success");

								setWebResponseModel(model,
										new RemoveRemoteHistoryProcessor.DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (Exception e) {
								// An exception here is only logged, so the page receives no reply.
								MyLog.e("", e);
							}

						}

						@Override
						public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {

							RemoteHistoryDataAction.DeleteResponse respData = (RemoteHistoryDataAction.DeleteResponse) resp;
							Gson gson = new Gson();
							try {
								String httpRespData = gson.toJson(respData);
								JSONObject retJson = JsonUtil.getJsonObject(httpRespData);
								// The callback's code and message replace any errCode and errInfo
								// in the serialized body.
								retJson.put("errCode", errorCode);
								retJson.put("errInfo", errorMsg);
								retJson.put("callResultStatus", "error");
								setWebResponseModel(model,
										new RemoveRemoteHistoryProcessor.DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onTimeout(Context context) {
							// No response body exists on timeout, so a fresh object with code
							// "0001" and the localized timeout message is sent.
							JSONObject retJson = new JSONObject();
							try {
								retJson.put("errCode", "0001");
								retJson.put("errInfo", context.getString(R.string.connect_timeout));
								retJson.put("callResultStatus", "timeout");
								setWebResponseModel(model,
										new RemoveRemoteHistoryProcessor.DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (Exception e) {
								MyLog.e("", e);
							}
						}
					});
		} catch (Exception e) {
			MyLog.e("", e);
			// Rethrowing lets run's catch pass the message to apiRunExceptionCallBack.
			throw new Exception(e.getMessage());
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new RemoveRemoteHistoryRequestModel(model.getRequestObj());
	}

	// 请求数据封装
	private class RemoveRemoteHistoryRequestModel extends AbsWebRequestModel {

		private String dataType;
		private String dataNo;
		private String operType;

		public RemoveRemoteHistoryRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {

			try {
				// getString requires both keys to be present. For example, {"dataType":"a"} with
				// no dataNo throws at the next line, and operType stays null. By contrast,
				// {"dataType":"","dataNo":"7"} passes, because only both values being blank is
				// rejected.
				dataType = getRequest().optJSONObject("data").getString("dataType");
				dataNo = getRequest().optJSONObject("data").getString("dataNo");

				if (Common.isBlank(dataType) && Common.isBlank(dataNo)) {
					throw new Exception("API运行参数不全");
				}
				// Set last, so operType is non-null only after both reads and the blank check have
				// succeeded.
				operType = Const.GeneralStorage.DEL.getValue();
			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}

		public String getDataNo() {
			return dataNo;
		}

		public void setDataNo(String dataNo) {
			this.dataNo = dataNo;
		}

		public String getOperType() {
			return operType;
		}

		public void setOperType(String operType) {
			this.operType = operType;
		}
	}

}
