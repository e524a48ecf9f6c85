/*
 * Opens the barcode capture screen and returns the scanned code to the web page. execute calls
 * scanBarCode, which starts MipcaActivityCapture with request code 4011 (the value getType
 * returns) and asks it, through the resultCode extra, to finish with 999. onCallback treats 999 as
 * success and reads the code from the result extra. Any other code yields errCode 0001, status
 * error and an empty barCode.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.MyLog;
import com.google.zxing.client.activity.MipcaActivityCapture;

import java.util.HashMap;
import java.util.Map;

public class ScanBarCodeProcessor extends AbsStdDynamicProcessor {

    /**
     * Sent to the capture screen as the type extra.
     */
    private static String BARCODE_TYPE = "0";

    @Override
    public void onCallback(DynamicWebModel dynamicWebModel, int resultCode,
                           Intent data) throws Exception {
        // Built up front but filled only on the failure branch; success uses createResponseModel
        // instead.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        String barCode;
        switch (resultCode) {
            // 999 matches the resultCode extra set in scanBarCode.
            case 999:
                barCode = data.getStringExtra("result");
                dynamicWebModel.setResponseModel(createResponseModel(barCode));
                callWeb(dynamicWebModel);
                break;
            default:
                responseMap.put("errCode", "0001");
                responseMap.put("errInfo", "扫描失败");
                responseMap.put("callResultStatus", "error");
                responseMap.put("barCode", "");
                dynamicWebModel.setResponseModel(new DefaultWebResponseModel(
                        responseMap));
                callWeb(dynamicWebModel);
                break;
        }
    }

    @Override
    public int getType() {
        return 4011;
    }

    @Override
    protected void execute(DynamicWebModel dynamicWebModel) throws Exception {
        try {
            scanBarCode(dynamicWebModel);
        } catch (Exception e) {
            apiRunExceptionCallBack(dynamicWebModel, e);
        }
    }

    private void scanBarCode(DynamicWebModel dynamicWebModel) throws Exception {
        TransactionInfo ti = new TransactionInfo();
        // A TransactionInfo with transactionType 0 is passed along as the TransactionInfo extra.
        ti.transactionType = 0;
        try {
            Activity dynamicBizActivity = dynamicWebModel.getActivity();
            Intent intent = new Intent(dynamicBizActivity,
                    MipcaActivityCapture.class);
            intent.putExtra("TransactionInfo", ti);
            intent.putExtra("type", BARCODE_TYPE);
            intent.putExtra("resultCode", 999);
            dynamicBizActivity.startActivityForResult(intent,
                    4011);
        } catch (Exception e) {
            MyLog.e("", e);
            // Rethrown with only the message, so the catch in execute reports it through
            // apiRunExceptionCallBack.
            throw new Exception(e.getMessage());
        }
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        // No custom fields are parsed; the base request model is used as it is.
        AbsWebRequestModel requestModel = super.makeNewWebRequestModel(dynamicWebModel);
        return requestModel;
    }

    private AbsWebResponseModel createResponseModel(String barCode) {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("barCode", barCode);
        responseMap.put("errCode", "0000");
        responseMap.put("errInfo", "");
        responseMap.put("callResultStatus", "success");
        return new DefaultWebResponseModel(responseMap);
    }
}
