/*
 * Runs a card payment requested by a third-party H5 page. It reads the order from the page's
 * request JSON and, when the request carries a sign, has the server check it. It then validates
 * merchant number, terminal number, amount and token, books the order through either the local
 * acquire interface or the third-party booking interface, and opens BoxSwipeActivity for the card.
 * Results, including validation and network failures, are packed into PagePayWebResponeModel and
 * passed to callWebWithSign, which has the server sign the response JSON when a sign was present.
 * The needSignVerify flag links these steps: initByRequest sets it, and execute and
 * callWebWithSign read it, so the request model must be parsed before execute runs.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.SaleSlipResult;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AcquireOrderAction;
import com.chinaums.mpos.net.action.SignVerifyAction;
import com.chinaums.mpos.net.action.ThirdPartyBookOrderAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.validation.Validate;
import com.chinaums.mpos.validation.rules.EqualLengthRule;
import com.chinaums.mpos.validation.rules.NotEmptyRule;
import com.chinaums.mpos.validation.rules.PositiveNumberRule;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方H5页面支付的流程处理类<br>
 * 1.H5提供的商户号,终端号与本地商户号,终端号匹配时,调用本地下单接口<br>
 * 2.不匹配时,调用远程下单接口<br>
 * 3.下单成功后,启动刷卡支付界面<br>
 */
public class PagePayProcessor extends AbsStdDynamicProcessor{
    public static final String TAG = PagePayProcessor.class.getSimpleName();
    /**
     * Set by PagePayWebRequestModel.initByRequest to whether the page's data object has a sign
     * key. execute reads it to decide whether to verify the incoming request first, and
     * callWebWithSign reads it to decide whether to get the outgoing response signed. It lives on
     * the processor rather than on the request model, so if parsing throws before the sign check,
     * it keeps whatever value the previous request left.
     */
    private boolean needSignVerify = false;
    /**
     * Work is posted to the model's Handler, so the loading dialog and the first network call
     * start from that handler's thread. The dialog shown here stays up across the whole chain. It
     * is dismissed in callWebWithSign, or right after the card screen is launched.
     */
    @Override
    protected void execute(final DynamicWebModel model) throws Exception {
        Handler handler = model.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showLoading(model.getActivity(), R.string.connectInternet, false);

                // The cast relies on the request model being the PagePayWebRequestModel that
                // makeNewWebRequestModel builds for this processor.
                final PagePayWebRequestModel requestModel = (PagePayWebRequestModel)model.getRequestModel();
                if(needSignVerify){
                    SignVerifyAction.SignVerifyRequest request = new SignVerifyAction.SignVerifyRequest();
                    String joStr = "";
                    // The verification payload holds six order fields, with amount put as a
                    // string, so 100 becomes "100". It is sent together with the page's sign in
                    // Decrypt mode. If building the JSON throws, the error is logged and signValue
                    // stays the empty string.
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("token", requestModel.getToken());
                        jo.put("merOrderId", requestModel.getMerOrderId());
                        jo.put("billsMID", requestModel.getBillsMID());
                        jo.put("billsTID", requestModel.getBillsTID());
                        jo.put("notifyUrl", requestModel.getNotifyUrl());
                        jo.put("amount", "" + requestModel.getAmount());
                        joStr = jo.toString();
                    } catch (JSONException e1) {
                        MyLog.e("json error", e1);
                    }
                    request.signValue = joStr;
                    request.signModel = "Decrypt";
                    request.sign = requestModel.getSign();
                    request.billsMID = requestModel.getBillsMID();
                    request.billsTID = requestModel.getBillsTID();
                    // Only a successful verification goes on to validation and booking. On error
                    // or timeout the flow ends here and the failure is reported through
                    // callWebWithSign, which, because needSignVerify is true on this path, makes a
                    // second server call to sign that failure response.
                    NetManager.requestServer(model.getActivity(), request, NetManager.TIMEOUT.NORMAL, SignVerifyAction.SignVerifyResponse.class, false, false, new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            sendBookOrderRequest(model);
                        }

                        @Override
                        public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                            DialogUtil.showHint(model.getActivity(), errorMsg);
                            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                            responeModel.setPayStatus("fail");
                            responeModel.setResultInfo(errorMsg);
                            // 0001 is the errorCode for every failure this processor reports.
                            // Responses built in onCallback never set it, so it is null there.
                            responeModel.setErrorCode("0001");
                            model.setResponseModel(responeModel);
                            callWebWithSign(model);
                        }

                        @Override
                        public void onTimeout(Context context) {
                            DialogUtil.showHint(model.getActivity(), R.string.connect_timeout);
                            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                            // The page gets payStatus timeout rather than fail, and resultInfo
                            // carries the same localized connect_timeout text shown in the hint.
                            responeModel.setPayStatus("timeout");
                            responeModel.setResultInfo(model.getActivity().getResources().getString(R.string.connect_timeout));
                            responeModel.setErrorCode("0001");
                            model.setResponseModel(responeModel);
                            callWebWithSign(model);
                        }
                    });
                }else {
                    // Without a sign key the request goes straight to validation and booking.
                    sendBookOrderRequest(model);
                }


            }
        });
    }

    /**
     * Validates the order, then picks the booking path. The checks are reported in a fixed order:
     * merchant number, terminal number, amount, then token. Only the first failure is sent back,
     * with errorCode 0001 and that validator's error text, and nothing is booked in that case.
     */
    private void sendBookOrderRequest(DynamicWebModel model) {
        PagePayWebRequestModel requestModel = (PagePayWebRequestModel)model.getRequestModel();
        String localBillsMID = ""; //本地商户号
        String localBillsTID = ""; //本地终端号
        // With no merchant session, both local numbers are empty strings. The comparison further
        // down then picks the local path only if the page's numbers are empty too.
        if (SessionManager.getMerchantInfo() == null) localBillsMID = "";
        else localBillsMID = SessionManager.getMerchantInfo().merchantId;
        if (SessionManager.getMerchantInfo() == null) localBillsTID = "";
        else localBillsTID = SessionManager.getMerchantInfo().termId;
        // The merchant number must be 15 characters long and the terminal number 8. The second
        // constructor argument is the display label for each field.
        Validate<String> billsMIDCheck = new Validate<String>(requestModel.getBillsMID(), "商户号");
        billsMIDCheck.addRule(new NotEmptyRule()).addRule(new EqualLengthRule(15));
        Validate<String> billsTIDCheck = new Validate<String>(requestModel.getBillsTID(), "终端号");
        billsTIDCheck.addRule(new NotEmptyRule()).addRule(new EqualLengthRule(8));
        // amount is an int, so its string form is never empty: 0 becomes "0" and -5 becomes "-5".
        // PositiveNumberRule alone decides whether the amount passes.
        Validate<String> amountCheck = new Validate<String>(""+requestModel.getAmount(), "金额");
        amountCheck.addRule(new NotEmptyRule()).addRule(new PositiveNumberRule());
        Validate<String> tokenCheck = new Validate<String>(requestModel.getToken(), "token");
        tokenCheck.addRule(new NotEmptyRule());
        // The token result is computed up front but used only after the other three checks pass. A
        // bad token is therefore reported only when MID, TID and amount are all valid.
        boolean isTokenCheckSuccess = tokenCheck.validate();

        if(!billsMIDCheck.validate()){
            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
            responeModel.setPayStatus("fail");
            responeModel.setResultInfo(billsMIDCheck.getErrors());
            responeModel.setErrorCode("0001");
            model.setResponseModel(responeModel);
            callWebWithSign(model);
        }else if(!billsTIDCheck.validate()){
            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
            responeModel.setPayStatus("fail");
            responeModel.setResultInfo(billsTIDCheck.getErrors());
            responeModel.setErrorCode("0001");
            model.setResponseModel(responeModel);
            callWebWithSign(model);
        }else if(!amountCheck.validate()){
            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
            responeModel.setPayStatus("fail");
            responeModel.setResultInfo(amountCheck.getErrors());
            responeModel.setErrorCode("0001");
            model.setResponseModel(responeModel);
            callWebWithSign(model);
        }else if(isTokenCheckSuccess && (!isTokenCheckSuccess || requestModel.getToken().equals(SessionManager.getThirhPartyToken()))){
            if(requestModel.getBillsMID().equals(localBillsMID) && requestModel.getBillsTID().equals(localBillsTID)){
                bookOrderOnLocalMerchantId(model);
            }else {
                bookOrderOnRemoteMerchantId(model);
            }
        }else {
            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
            responeModel.setPayStatus("fail");
            // This branch covers both token failures. An invalid token reports the validator's
            // errors. A well-formed token that differs from the session token gets a fixed message
            // instead.
            if(!isTokenCheckSuccess){
                responeModel.setResultInfo(tokenCheck.getErrors());
            }else {
                responeModel.setResultInfo("token有误，请确认！");
            }

            responeModel.setErrorCode("0001");
            model.setResponseModel(responeModel);
            callWebWithSign(model);
        }
    }

    /**
     * Books through the third-party order interface for a MID/TID that are not this session's own.
     * operator is the cashier's ID number, or an empty string when there is no cashier. On success
     * the card screen is started before the loading dialog is dismissed. Error and timeout report
     * fail or timeout with errorCode 0001 and a fixed timeout text.
     */
    private void bookOrderOnRemoteMerchantId(final DynamicWebModel model) {
        final PagePayWebRequestModel requestModel = (PagePayWebRequestModel)model.getRequestModel();
        ThirdPartyBookOrderAction.Request request = new ThirdPartyBookOrderAction.Request();
        request.amount = String.valueOf(requestModel.getAmount());
        request.billsMID = requestModel.getBillsMID();
        request.billsTID = requestModel.getBillsTID();
        request.merOrderId = requestModel.getMerOrderId();
        request.merOrderDesc = requestModel.getMerOrderDesc();
        request.operator = SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo();
        request.notifyUrl = requestModel.getNotifyUrl();
        NetManager.requestServer(model.getActivity(), request, NetManager.TIMEOUT.NORMAL, ThirdPartyBookOrderAction.Response.class, false, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                ThirdPartyBookOrderAction.Response respData = (ThirdPartyBookOrderAction.Response) resp;
                gotoPayAcitityOnRemoteMercId(model, respData, requestModel);
                DialogUtil.cancelLoading();
            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                responeModel.setPayStatus("fail");
                responeModel.setErrorCode("0001");
                responeModel.setResultInfo(errorMsg);
                model.setResponseModel(responeModel);
                callWebWithSign(model);
            }

            @Override
            public void onTimeout(Context context) {
                PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                responeModel.setPayStatus("timeout");
                responeModel.setResultInfo("支付超时");
                responeModel.setErrorCode("0001");
                model.setResponseModel(responeModel);
                callWebWithSign(model);
            }
        });
    }

    /**
     * Books through the acquire order interface for this session's own merchant and terminal.
     * remark is the order description with newline characters removed, so "A\nB" becomes "AB". It
     * is an empty string when StringUtil reports the description empty. employee is left unset
     * when no cashier is logged in.
     */
    private void bookOrderOnLocalMerchantId(final DynamicWebModel model) {
        final PagePayWebRequestModel requestModel = (PagePayWebRequestModel)model.getRequestModel();
        final AcquireOrderAction.Request bookOrderRequest = new AcquireOrderAction.Request();
        bookOrderRequest.amount = String.valueOf(requestModel.getAmount());
        if (SessionManager.getCasher() != null) {
            bookOrderRequest.employee = SessionManager.getCasher().getCasherIdNo();
        }
        if (StringUtil.isEmpty(requestModel.getMerOrderDesc())) {
            bookOrderRequest.remark = "";
        } else {
            String memoContent = requestModel.getMerOrderDesc().replace("\n", "");
            bookOrderRequest.remark = memoContent;
        }
        bookOrderRequest.merOrderId = requestModel.getMerOrderId();

        NetManager.requestServer(model.getActivity(), bookOrderRequest, NetManager.TIMEOUT.NORMAL, AcquireOrderAction.Response.class, false, false, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                AcquireOrderAction.Response respData = (AcquireOrderAction.Response) resp;
                // The TransactionInfo is the card screen's input for this local path. It uses
                // message type 21000500 and transaction type 1, takes the orderId from the booking
                // response, and takes sale-slip support from the page's needSalesSlipType.
                TransactionInfo ti = new TransactionInfo();
                ti.orderId = respData.orderId;
                if (StringUtil.isEmpty(requestModel.getMerOrderDesc())) {
                    ti.remark = "";
                } else {
                    String memoContent = requestModel.getMerOrderDesc().replace("\n", "");
                    ti.remark = memoContent;
                }
                ti.VoucherType = 1;
                ti.msgType = "21000500";
                ti.title = model.getActivity().getResources().getString(R.string.bankcard_aquire);
                ti.transactionType = 1;
                ti.supportICCard = true;
                ti.supportReversal = true;
                ti.supportOffline = false;
                ti.supportDowngrade = false;
                ti.needPayResult = false;// 不需要支付返回结果
                ti.supportSaleSlip = requestModel.isNeedSalesSlipType();
                ti.processorType = 1012;//订单处理类型
                ti.hint = model.getActivity().getResources().getString(R.string.get_track_swipe_hint);

                Intent intent = new Intent(model.getActivity(), BoxSwipeActivity.class);
                intent.putExtra("TransactionInfo", ti);
                // The request code 1012 is the same value getType returns and the processorType
                // set just above. The loading dialog is dismissed only after the activity has been
                // started.
                model.getActivity().startActivityForResult(intent, 1012);
                DialogUtil.cancelLoading();
            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                // Failures here mirror the remote path: fail with the server message, or timeout
                // with a fixed text, both with errorCode 0001.
                PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                responeModel.setPayStatus("fail");
                responeModel.setErrorCode("0001");
                responeModel.setResultInfo(errorMsg);
                model.setResponseModel(responeModel);
                callWebWithSign(model);
            }

            @Override
            public void onTimeout(Context context) {
                PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
                responeModel.setPayStatus("timeout");
                responeModel.setResultInfo("支付超时");
                responeModel.setErrorCode("0001");
                model.setResponseModel(responeModel);
                callWebWithSign(model);
            }
        });
    }

    /**
     * 1012 also serves as the card screen's request code and as the processorType set on each
     * TransactionInfo built here.
     */
    @Override
    public int getType() {
        return 1012;
    }

    /**
     * The model is built from the raw request JSON. Its initByRequest, besides filling the order
     * fields, sets the outer needSignVerify.
     */
    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        return new PagePayWebRequestModel(dynamicWebModel.getRequestObj());
    }

    private Map<String, Object> createResponseMap(PagePayResponse pagePayResponse,
                                                  String payCallResultStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        Gson gson = new Gson();
        try {
            String payResponseStr = gson.toJson(pagePayResponse.getPayResult());
            String saleSlipResultStr = gson.toJson(pagePayResponse.getSaleSlipResult());
            if (payResponseStr != null) {
                JSONObject payResponseJson = new JSONObject(payResponseStr);
                payResponseJson.put("callResultStatus", payCallResultStatus);
                String billsMercName = payResponseJson.optString("billsMercName", "");
                map.put("billsMercName", billsMercName);

                map.put("payResult", payResponseJson);
            }
            if (saleSlipResultStr != null) {
                JSONObject saleSlipResultJson = new JSONObject(saleSlipResultStr);
                map.put("saleSlipResult", saleSlipResultJson);
            }
        } catch (JSONException e) {
            MyLog.e("", e.toString());
        }
        return map;
    }

    /**
     * Turns the card screen's result Intent into the page response; a null Intent produces no
     * response at all. RESULT_OK maps to success. RESULT_CANCELED maps to success when the
     * NO_ELECTRIC extra is true; otherwise it maps to cancel, after showing ti.resultDesc when
     * Common.hasValue accepts it. 1000 maps to fail, after showing the PayResponse error. Any
     * other code leaves payStatus null.
     */
    @Override
    public void onCallback(final DynamicWebModel model, int resultCode, Intent data) throws Exception
    {
        if(data != null)
        {
            TransactionInfo ti = (TransactionInfo) data.getParcelableExtra("TransactionInfo");
            SaleSlipResult saleSlipResult = getSaleSlipResult(data);
            PagePayResponse pagePayResponse = new PagePayResponse();
            pagePayResponse.setSaleSlipResult(saleSlipResult);
            PagePayWebResponeModel responeModel = new PagePayWebResponeModel();
            switch(resultCode)
            {
                case Activity.RESULT_OK:
                    responeModel.setPayStatus("success");
                    break;
                case Activity.RESULT_CANCELED:
                    if(data.getBooleanExtra("NO_ELECTRIC", false))
                    {
                        responeModel.setPayStatus("success");
                    }
                    else
                    {
                        String desc = ti.resultDesc;
                        if(Common.hasValue(desc))
                        {
                            DialogUtil.showHint(model.getActivity(), desc);
                        }
                        responeModel.setPayStatus("cancel");
                    }
                    break;
                case 1000:
                    PayResponse response = ti.payResponse;
                    if(response != null && response.hasError())
                    {
                        DialogUtil.showHint(model.getActivity(), response.getErrorMsg());
                    }
                    responeModel.setPayStatus("fail");
                    break;
            }

            if(ti.supportSaleSlip)
            {
            }
            // Transaction details are copied only when the screen attached a PayResponse.
            // Otherwise the response carries just payStatus and deviceId, and the other fields
            // stay null.
            if(ti.payResponse != null)
            {
            responeModel.setResultInfo(ti.payResponse.errInfo);
            responeModel.setOperator(ti.payResponse.operator);
            responeModel.setAuthNo(ti.payResponse.authNo);
            responeModel.setAcqNo(ti.payResponse.acqNo);
            responeModel.setIssNo(ti.payResponse.issNo);
            responeModel.setMerOrderId(ti.payResponse.merOrderId);
            responeModel.setOrderId(ti.payResponse.orderId);
            responeModel.setpAccount(ti.payResponse.pAccount);
            responeModel.setAmount(ti.payResponse.amount);
            responeModel.setVoucherNo(ti.payResponse.voucherNo);
            responeModel.setVoucherDate(ti.payResponse.voucherDate);
            responeModel.setVoucherTime(ti.payResponse.voucherTime);
            responeModel.setLiqDate(ti.payResponse.liqDate);
            responeModel.setServiceCode(ti.payResponse.serviceCode);
            responeModel.setRefId(ti.payResponse.refId);
            responeModel.setCurrencyCode(ti.payResponse.currencyCode);
            responeModel.setBatchNo(ti.payResponse.batchNo);
            responeModel.setBillsMID(ti.payResponse.billsMID);
            responeModel.setBillsMercName(ti.payResponse.billsMercName);
            responeModel.setBillsTID(ti.payResponse.billsTID);
            responeModel.setTxnType(ti.payResponse.txnType);
            responeModel.setDealDate(ti.payResponse.dealDate);
            }
            // deviceId is added on every path that reaches here, cancel included. callWebWithSign
            // then hands the response to callWeb and dismisses the loading dialog.
            responeModel.setDeviceId(SessionManager.getDeviceId());
            model.setResponseModel(responeModel);
            callWebWithSign(model);
        }
    }

    /**
     * A missing extra yields null. So does any exception while reading or casting it, for example
     * a Parcelable of another type; the exception is logged.
     */
    private SaleSlipResult getSaleSlipResult(Intent data) {
        SaleSlipResult saleSlipResult = null;
        try {
            saleSlipResult = (SaleSlipResult)data.getParcelableExtra("SaleSlipResult");
        } catch (Exception e) {
            MyLog.e("", e);
        }
        return saleSlipResult;
    }

    /**
     * Pairs a PayResponse with a SaleSlipResult in a single holder.
     */
    private class PagePayResponse {
        private PayResponse payResult;
        private SaleSlipResult saleSlipResult;


        public PayResponse getPayResult() {
            return payResult;
        }

        public void setPayResult(PayResponse payResult) {
            this.payResult = payResult;
        }

        public SaleSlipResult getSaleSlipResult() {
            return saleSlipResult;
        }

        public void setSaleSlipResult(SaleSlipResult saleSlipResult) {
            this.saleSlipResult = saleSlipResult;
        }
    }

    /**
     * Response returned to the H5 page. Every field is a string, and getResponseData writes each
     * one into the base class's JSON.
     */
    private class PagePayWebResponeModel extends AbsWebResponseModel {
        private String payStatus;
        private String printStatus;
        private String resultInfo;
        private String operator;
        private String authNo;
        private String acqNo;
        private String issNo;
        private String merOrderId;
        private String orderId;
        private String pAccount;
        private String amount;
        private String voucherNo;
        private String voucherDate;
        private String voucherTime;
        private String liqDate;
        private String serviceCode;
        private String refId;
        private String currencyCode;
        private String batchNo;
        private String billsMID;
        private String billsMercName;
        private String billsTID;
        private String txnType;
        private String dealDate;
        private String deviceId;
        private String errorCode;
        
        public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public void setPrintStatus(String printStatus) {
            this.printStatus = printStatus;
        }

        public void setResultInfo(String resultInfo) {
            this.resultInfo = resultInfo;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setAuthNo(String authNo) {
            this.authNo = authNo;
        }

        public void setAcqNo(String acqNo) {
            this.acqNo = acqNo;
        }

        public void setIssNo(String issNo) {
            this.issNo = issNo;
        }

        public void setMerOrderId(String merOrderId) {
            this.merOrderId = merOrderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setpAccount(String pAccount) {
            this.pAccount = pAccount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setVoucherNo(String voucherNo) {
            this.voucherNo = voucherNo;
        }

        public void setVoucherDate(String voucherDate) {
            this.voucherDate = voucherDate;
        }

        public void setVoucherTime(String voucherTime) {
            this.voucherTime = voucherTime;
        }

        public void setLiqDate(String liqDate) {
            this.liqDate = liqDate;
        }

        public void setServiceCode(String serviceCode) {
            this.serviceCode = serviceCode;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public void setBillsMID(String billsMID) {
            this.billsMID = billsMID;
        }

        public void setBillsMercName(String billsMercName) {
            this.billsMercName = billsMercName;
        }

        public void setBillsTID(String billsTID) {
            this.billsTID = billsTID;
        }

        public void setTxnType(String txnType) {
            this.txnType = txnType;
        }

        public void setDealDate(String dealDate) {
            this.dealDate = dealDate;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Each field is put into the JSONObject from getResponse(), and that same object is
         * returned. org.json's put with a null value removes the key, so unset fields, payStatus
         * from an unmapped result code for example, are left out rather than written as null. On
         * JSONException the method returns null.
         */
        @Override
        public JSONObject getResponseData() {
            JSONObject object = null;
            try {
                getResponse().put("payStatus", payStatus);
                getResponse().put("printStatus", printStatus);
                getResponse().put("resultInfo", resultInfo);
                getResponse().put("errorCode", errorCode);
                getResponse().put("operator", operator);
                getResponse().put("authNo", authNo);
                getResponse().put("acqNo", acqNo);
                getResponse().put("issNo", issNo);
                getResponse().put("merOrderId", merOrderId);
                getResponse().put("orderId", orderId);
                getResponse().put("pAccount", pAccount);
                getResponse().put("amount", amount);
                getResponse().put("voucherNo", voucherNo);
                getResponse().put("voucherDate", voucherDate);
                getResponse().put("voucherTime", voucherTime);
                getResponse().put("liqDate", liqDate);
                getResponse().put("serviceCode", serviceCode);
                getResponse().put("refId", refId);
                getResponse().put("currencyCode", currencyCode);
                getResponse().put("batchNo", batchNo);
                getResponse().put("billsMID", billsMID);
                getResponse().put("billsMercName", billsMercName);
                getResponse().put("billsTID", billsTID);
                getResponse().put("txnType", txnType);
                getResponse().put("dealDate", dealDate);
                getResponse().put("deviceId", deviceId);
                object = getResponse();
            } catch (JSONException e) {

            }
            return object;
        }

        /**
         * Lists every field except errorCode.
         */
        @Override
        public String toString() {
            return "PagePayWebResponeModel [payStatus=" + payStatus
                    + ", printStatus=" + printStatus + ", resultInfo="
                    + resultInfo + ", operator=" + operator + ", authNo="
                    + authNo + ", acqNo=" + acqNo + ", issNo=" + issNo
                    + ", merOrderId=" + merOrderId + ", orderId=" + orderId
                    + ", pAccount=" + pAccount + ", amount=" + amount
                    + ", voucherNo=" + voucherNo + ", voucherDate="
                    + voucherDate + ", voucherTime=" + voucherTime
                    + ", liqDate=" + liqDate + ", serviceCode=" + serviceCode
                    + ", refId=" + refId + ", currencyCode=" + currencyCode
                    + ", batchNo=" + batchNo + ", billsMID=" + billsMID
                    + ", billsMercName=" + billsMercName + ", billsTID="
                    + billsTID + ", txnType=" + txnType + ", dealDate="
                    + dealDate + ", deviceId=" + deviceId + "]";
        }
    }

    /**
     * Parsed form of the page's request. Every field is read from the request's data object.
     */
    private class PagePayWebRequestModel extends AbsWebRequestModel {
        private String token;
        private String merOrderId;
        private String merOrderDesc;
        private String billsMID;
        private String billsTID;
        /**
         * Read with optInt, so a missing or non-numeric amount becomes 0, and a numeric string
         * such as "100" becomes 100.
         */
        private int amount;
        private boolean needSalesSlipType;
        private String notifyUrl;
        private String sign;

        public String getToken() {
            return token;
        }

        public String getMerOrderId() {
            return merOrderId;
        }

        public String getMerOrderDesc() {
            return merOrderDesc;
        }

        public String getBillsMID() {
            return billsMID;
        }

        public String getBillsTID() {
            return billsTID;
        }

        public int getAmount() {
            return amount;
        }

        public boolean isNeedSalesSlipType() {
            return needSalesSlipType;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getSign() {
            return sign;
        }

        public PagePayWebRequestModel(JSONObject request) {
            super(request);
        }

        /**
         * optString returns an empty string for a missing key, so after a full parse the string
         * fields are never null. If the request has no data object, optJSONObject returns null and
         * the first access throws. The exception is logged, the fields keep their defaults (null
         * strings, 0, false), and needSignVerify keeps its earlier value.
         */
        @Override
        protected void initByRequest() {
            try {
                token = getRequest().optJSONObject("data").optString("token");
                merOrderId = getRequest().optJSONObject("data").optString("merOrderId");
                merOrderDesc = getRequest().optJSONObject("data").optString("merOrderDesc");
                billsMID = getRequest().optJSONObject("data").optString("billsMID");
                billsTID = getRequest().optJSONObject("data").optString("billsTID");
                amount = getRequest().optJSONObject("data").optInt("amount");
                if(getRequest().optJSONObject("data").has("needSalesSlipType")){
                    needSalesSlipType = getRequest().optJSONObject("data").optBoolean("needSalesSlipType");
                }else {
                    needSalesSlipType = false;
                }
                // Only the presence of sign matters. Even an empty sign value turns on both the
                // Decrypt check in execute and the Encrypt signing in callWebWithSign.
                if(getRequest().optJSONObject("data").has("sign")){
                    needSignVerify = true;
                }else{
                    needSignVerify = false;
                }
                notifyUrl = getRequest().optJSONObject("data").optString("notifyUrl");
                sign = getRequest().optJSONObject("data").optString("sign");
            } catch (Exception e) {
                MyLog.e("", e);
            }
        }
    }

    /**
     * Builds the card screen input for an order booked through the third-party interface. It uses
     * message type 21000540 and transaction type 9 and carries the page's amount, MID and TID.
     * Sale slip is off whatever needSalesSlipType says. The caller dismisses the loading dialog
     * after this returns.
     */
    private void gotoPayAcitityOnRemoteMercId(DynamicWebModel model, ThirdPartyBookOrderAction.Response orderInfo, PagePayWebRequestModel requestModel) {
        TransactionInfo ti = new TransactionInfo();
        ti.orderId = orderInfo.orderId;
        ti.remark = "";
        ti.VoucherType = 1;
        ti.msgType = "21000540";
        ti.title = model.getActivity().getResources().getString(R.string.bankcard_aquire);
        ti.amount = requestModel.getAmount();
        ti.transactionType = 9;
        ti.supportICCard = true;
        ti.supportReversal = true;
        ti.supportOffline = false;
        ti.supportDowngrade = false;
        ti.supportSaleSlip = false;
        ti.needPayResult = false;
        ti.hint = model.getActivity().getResources().getString(R.string.get_track_swipe_hint);
        ti.billsMID = requestModel.getBillsMID();
        ti.billsTID = requestModel.getBillsTID();
        ti.processorType = 1012;
        Intent intent = new Intent(model.getActivity(), BoxSwipeActivity.class);
        intent.putExtra("TransactionInfo", ti);
        model.getActivity().startActivityForResult(intent, 1012);
    }

    /**
     * Delivers the response model to the page, first getting it signed when the request had a
     * sign. The response JSON is sent in Encrypt mode with the page's MID and TID. On success the
     * returned sign is added to that JSON. On error or timeout a hint is shown and the unsigned
     * response still goes out. When signing is needed the method returns true regardless of
     * callWeb's result; otherwise it returns callWeb's own result.
     */
    private boolean callWebWithSign(final DynamicWebModel model){
        PagePayWebRequestModel requestModel = (PagePayWebRequestModel)model.getRequestModel();
        boolean result = true;
        if(needSignVerify){
            SignVerifyAction.SignVerifyRequest request = new SignVerifyAction.SignVerifyRequest();
            request.signValue = model.getResponseModel().getResponseData().toString();
            request.signModel = "Encrypt";
            request.billsMID = requestModel.getBillsMID();
            request.billsTID = requestModel.getBillsTID();
            NetManager.requestServer(model.getActivity(), request, NetManager.TIMEOUT.NORMAL, SignVerifyAction.SignVerifyResponse.class, true, false, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse resp) {
                    try{
                        String signStr = ((SignVerifyAction.SignVerifyResponse)resp).sign;
                        // Any failure reading or storing the sign is swallowed, so the page then
                        // gets the response without a sign key.
                        model.getResponseModel().getResponseData().put("sign", signStr);
                    }catch (Exception e){

                    }
                    callWeb(model);
                    // In every branch the loading dialog is dismissed only after callWeb has been
                    // called.
                    DialogUtil.cancelLoading();
                }

                @Override
                public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                    DialogUtil.showHint(model.getActivity(), errorMsg);
                    callWeb(model);
                    DialogUtil.cancelLoading();
                }

                @Override
                public void onTimeout(Context context) {
                    DialogUtil.showHint(model.getActivity(), R.string.connect_timeout);
                    callWeb(model);
                    DialogUtil.cancelLoading();
                }
            });
        }else{
            result = callWeb(model);
            DialogUtil.cancelLoading();
        }

        return result;
    }
}
