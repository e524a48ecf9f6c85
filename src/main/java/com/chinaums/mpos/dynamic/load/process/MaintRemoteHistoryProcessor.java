/*
 * Sends a maintenance operation on stored remote history data to the server on behalf of a web
 * page and returns the server's reply. makeNewWebRequestModel builds a
 * MaintRemoteHistoryRequestModel from the request's "data" object, and execute posts to the
 * model's handler, which passes that model to sendHttpRequest. sendHttpRequest copies the fields
 * into a RemoteHistoryDataAction request and hands it to NetManager. The success, error and
 * timeout callbacks each set a response model and call callWeb, with callResultStatus "success",
 * "error" or "timeout".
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护远程历史数据
 */
public class MaintRemoteHistoryProcessor extends AbsStdDynamicProcessor {
	@Override
	public int getType() {
		return 4245;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		try {
			// Work runs on the model's handler. Exceptions thrown inside run, including the one
			// rethrown by sendHttpRequest, are caught there and reported through
			// apiRunExceptionCallBack.
			model.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						MaintRemoteHistoryRequestModel requestModel = (MaintRemoteHistoryRequestModel) model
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

	/**
	 * 发送请求
	 * 
	 * @param httpRequestModel
	 * @param model
	 * @throws Exception
	 */
	private void sendHttpRequest(
			MaintRemoteHistoryRequestModel httpRequestModel,
			final DynamicWebModel model) throws Exception {
		try {
			// 发送请求
			if (httpRequestModel.getOperType() == null) {
				throw new Exception("API运行参数不全");
			}
			RemoteHistoryDataAction.Request httpRequest = new RemoteHistoryDataAction.Request();
			httpRequest.dataType = httpRequestModel.getDataType();
			httpRequest.dataNo = httpRequestModel.getDataNo();
			httpRequest.dataDetail = httpRequestModel.getDataDetail();
			httpRequest.insertModel = httpRequestModel.getInsertModel();
			httpRequest.operType = httpRequestModel.getOperType();

			NetManager.requestServer(model.getActivity(), httpRequest,
					NetManager.TIMEOUT.NORMAL,
					RemoteHistoryDataAction.MaintResponse.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,
								BaseResponse resp) {
							try {
								// The full server reply is serialized with Gson and only errInfo
								// and callResultStatus are added, so any errCode comes from the
								// serialized response itself. If an exception occurs, it is logged
								// and callWeb is not called.
								RemoteHistoryDataAction.MaintResponse respData = (RemoteHistoryDataAction.MaintResponse) resp;
								Gson gson = new Gson();
								String httpRespData = gson.toJson(respData);
								JSONObject retJson = JsonUtil
										.getJsonObject(httpRespData);

								retJson.put("errInfo", "");
								retJson.put("callResultStatus", "success");
								setWebResponseModel(model,
										new DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (Exception e) {
								MyLog.e("", e);
							}

						}

						@Override
						public void onError(Context context, String errorCode,
								String errorMsg, BaseResponse resp) {
							// Unlike onSuccess, this writes the callback's errorCode and errorMsg
							// over the serialized response. A JSONException is only printed, and
							// the page then gets no reply.
							RemoteHistoryDataAction.MaintResponse respData = (RemoteHistoryDataAction.MaintResponse) resp;

							Gson gson = new Gson();
							try {
								String httpRespData = gson.toJson(respData);
								JSONObject retJson = JsonUtil
										.getJsonObject(httpRespData);

								retJson.put("errCode", errorCode);
								retJson.put("errInfo", errorMsg);
								retJson.put("callResultStatus", "error");
								setWebResponseModel(model,
										new DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onTimeout(Context context) {
							// A timeout builds its reply from scratch, with errCode "0001" and the
							// localized connect_timeout text.
							JSONObject retJson = new JSONObject();
							try {
								retJson.put("errCode", "0001");
								retJson.put("errInfo",
										context.getString(R.string.connect_timeout));
								retJson.put("callResultStatus", "timeout");
								setWebResponseModel(model,
										new DefaultWebResponseModel(retJson));
								callWeb(model);
							} catch (Exception e) {
								MyLog.e("", e);
							}
						}
					});
		} catch (Exception e) {
			// Logged, then rethrown with only the message so that the Runnable's catch reports it
			// to the page.
			MyLog.e("", e);
			throw new Exception(e.getMessage());
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new MaintRemoteHistoryRequestModel(model.getRequestObj());
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data)
			throws Exception {

	}

	/**
	 * Parsed form of the maintenance request; every field except operType comes from the request's
	 * "data" object.
	 */
	private class MaintRemoteHistoryRequestModel extends AbsWebRequestModel {
		private String dataType;
		private String dataNo;
		private String dataDetail;
		private String insertModel;
		private String operType;

		public MaintRemoteHistoryRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			try {
				// dataType, dataDetail and insertModel use getString, which throws when a key is
				// absent, while dataNo uses optString and becomes an empty string. For example, a
				// request lacking insertModel jumps straight to the catch, and operType stays
				// null.
				JSONObject data = this.getRequest().optJSONObject("data");
				this.dataType = data.getString("dataType");
				this.dataNo = data.optString("dataNo");
				this.dataDetail = data.getString("dataDetail");
				this.insertModel = data.getString("insertModel");

				// Reached only when the three required keys exist; it rejects the case where all
				// four values are blank.
				if (Common.isBlank(dataType) && Common.isBlank(dataNo)
						&& Common.isBlank(dataDetail)
						&& Common.isBlank(insertModel)) {
					throw new Exception("API运行参数不全");
				}
				// The operation type is fixed to the MAINTEN value of Const.GeneralStorage and is
				// never taken from the page's request.
				this.operType = Const.GeneralStorage.MAINTEN.getValue();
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

		public String getDataDetail() {
			return dataDetail;
		}

		public void setDataDetail(String dataDetail) {
			this.dataDetail = dataDetail;
		}

		public String getInsertModel() {
			return insertModel;
		}

		public void setInsertModel(String insertModel) {
			this.insertModel = insertModel;
		}

		public String getOperType() {
			return operType;
		}

		public void setOperType(String operType) {
			this.operType = operType;
		}

	}

}
