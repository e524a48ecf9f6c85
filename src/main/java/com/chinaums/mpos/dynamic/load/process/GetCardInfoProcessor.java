/*
 * Looks up bank card details on the server for a web-page call and reports the outcome back to the
 * page. makeNewWebRequestModel builds a GetCardInfoRequestModel from the request's "data" object.
 * execute then posts work to the model's handler, which checks that at least one of card number,
 * trackKsn, track2DataKsn or boxSid is non-blank and passes the model to queryBankCardInfo. That
 * method sends a QueryBankCardAction request through NetManager, and each of its three callbacks
 * stores a response model and calls callWeb. The page tells the outcomes apart by errCode and by
 * callResultStatus, which is "success", "error" or "timeout".
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Context;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.common.util.JsonUtil;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCardInfoProcessor extends AbsStdDynamicProcessor {

    @Override
    public int getType() {
        return 4231;
    }

    @Override
    protected void execute(final DynamicWebModel model) throws Exception {
        // The outer try only covers posting the Runnable. Anything thrown later on the handler's
        // thread is caught by the inner try in run, so both paths end in apiRunExceptionCallBack.
        try {
            model.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        GetCardInfoRequestModel requestModel = (GetCardInfoRequestModel) model.getRequestModel();
                        // The check is repeated here because initByRequest only logs its own
                        // validation failure, so a request with all four fields blank still
                        // reaches this point; here it becomes an API error reported to the page.
                        if (Common.isBlank(requestModel.getCardNumber()) && Common.isBlank(requestModel.getTrackKsn())
                                && Common.isBlank(requestModel.getTrack2DataKsn()) && Common.isBlank(requestModel.getBoxSid())) {
                            throw new Exception("API运行参数不全");
                        }
                        queryBankCardInfo(requestModel, model);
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
     * 向服务器查询银行卡信息，结果回调给前端
     * 
     * @param getCardInfoRequestModel
     * @param model
     * @throws Exception
     */
    private void queryBankCardInfo(GetCardInfoRequestModel getCardInfoRequestModel,
            final DynamicWebModel model) throws Exception {
        try {
            // Maps the web fields onto the server request: boxSid goes to boxId and cardNumber to
            // account, while both Ksn fields keep their names; blank or null fields are passed on
            // as they are.
            QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
            bankcardRequest.track2DataKsn = getCardInfoRequestModel.getTrack2DataKsn();
            bankcardRequest.trackKsn = getCardInfoRequestModel.getTrackKsn();
            bankcardRequest.boxId = getCardInfoRequestModel.getBoxSid();
            bankcardRequest.account = getCardInfoRequestModel.getCardNumber();

            NetManager.requestServer(model.getActivity(), bankcardRequest, NetManager.TIMEOUT.NORMAL,
                    QueryBankCardAction.Response.class, new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            // The response's account field is returned to the page under the key
                            // cardNumber, together with bankName and cardType.
                            QueryBankCardAction.Response respData = (QueryBankCardAction.Response) resp;
                            setWebResponseModel(model,
                                    new DefaultWebResponseModel(
                                            createResponseMap(respData.account, respData.bankName, respData.cardType)));
                            callWeb(model);
                        }

                        @Override
                        public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                            // On error the whole server response is serialized with Gson and
                            // turned into a JSONObject, then errCode, errInfo and callResultStatus
                            // overwrite any keys of the same name. If a JSONException occurs, it
                            // is only printed and callWeb is not reached.
                            QueryBankCardAction.Response respData = (QueryBankCardAction.Response) resp;
                            Gson gson = new Gson();
                            try {
                                String httpRespData = gson.toJson(respData);
                                JSONObject retJson = JsonUtil.getJsonObject(httpRespData);
                                retJson.put("errCode", errorCode);
                                retJson.put("errInfo", errorMsg);
                                retJson.put("callResultStatus", "error");
                                setWebResponseModel(model, new DefaultWebResponseModel(retJson));
                                callWeb(model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTimeout(Context context) {
                            // A timeout has no server body, so a fresh object carries errCode
                            // "0001" and the localized connect_timeout text.
                            JSONObject retJson = new JSONObject();
                            try {
                                retJson.put("errCode", "0001");
                                retJson.put("errInfo", context.getString(R.string.connect_timeout));
                                retJson.put("callResultStatus", "timeout");
                                setWebResponseModel(model, new DefaultWebResponseModel(retJson));
                                callWeb(model);
                            } catch (Exception e) {
                                MyLog.e("", e);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or sending the request is logged and rethrown with only
            // its message, which run catches and hands to apiRunExceptionCallBack.
            MyLog.e("", e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 构建返回给前端的银行卡信息的map
     */
    private Map<String, Object> createResponseMap(String cardNumber, String bankName, String cardType) {
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("cardNumber", cardNumber);
        responseMap.put("bankName", bankName);
        responseMap.put("cardType", cardType);
        responseMap.put("errCode", "0000");
        responseMap.put("errInfo", "");
        responseMap.put("callResultStatus", "success");
        return responseMap;
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
        return new GetCardInfoRequestModel(model.getRequestObj());
    }

    /**
     * Holds the four optional lookup fields read from the "data" object of the web request; the
     * raw JSONObject is handed to the base class.
     */
    private class GetCardInfoRequestModel extends AbsWebRequestModel {
        private String cardNumber;
        private String trackKsn;
        private String track2DataKsn;
        private String boxSid;

        public GetCardInfoRequestModel(JSONObject request) {
            super(request);
        }

        @Override
        protected void initByRequest() {
            try {
                // Each key is read only when present, so absent keys leave their fields null. If
                // "data" itself is missing, paramsObject is null and the resulting exception lands
                // in the catch below, leaving all four fields null.
                JSONObject paramsObject = this.getRequest().optJSONObject("data");
                if (paramsObject.has("cardNumber")) {
                    cardNumber = this.getRequest().optJSONObject("data").getString("cardNumber");
                }

                if (paramsObject.has("trackKsn")) {
                    trackKsn = this.getRequest().optJSONObject("data").getString("trackKsn");
                }

                if (paramsObject.has("track2DataKsn")) {
                    track2DataKsn = this.getRequest().optJSONObject("data").getString("track2DataKsn");
                }

                if (paramsObject.has("boxSid")) {
                    boxSid = this.getRequest().optJSONObject("data").getString("boxSid");
                }

                if (Common.isBlank(cardNumber) && Common.isBlank(trackKsn) && Common.isBlank(track2DataKsn)
                        && Common.isBlank(boxSid)) {
                    throw new Exception("API运行参数不全");
                }
            } catch (Exception e) {
                // Exceptions, including the all-blank case, are only logged here and do not
                // propagate, which is why execute checks the fields again.
                MyLog.e("", e);
            }
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getTrackKsn() {
            return trackKsn;
        }

        public void setTrackKsn(String trackKsn) {
            this.trackKsn = trackKsn;
        }

        public String getTrack2DataKsn() {
            return track2DataKsn;
        }

        public void setTrack2DataKsn(String track2DataKsn) {
            this.track2DataKsn = track2DataKsn;
        }

        public String getBoxSid() {
            return boxSid;
        }

        public void setBoxSid(String boxSid) {
            this.boxSid = boxSid;
        }
    }

    @Override
    public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {

    }

}
