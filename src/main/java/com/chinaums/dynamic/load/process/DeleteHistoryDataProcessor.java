/*
 * Handles a web page request to delete one entry from a locally stored history record and always
 * answers the page. The inner request model reads key and subKey from the request's "data" object.
 * execute casts the request model and calls deleteLocalHistoryData, which loads the JSON string
 * stored under key through HistoryDataManager, removes subKey and writes the object back. Whatever
 * happens, the finally block builds a response with errCode, errInfo and callResultStatus and
 * calls callWeb, so success and failure reach the page in the same shape.
 */
package com.chinaums.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.manager.HistoryDataManager;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.JsonUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHistoryDataProcessor extends AbsStdDynamicProcessor {
    public DeleteHistoryDataProcessor() {
    }

    @Override
    public void onCallback(DynamicWebModel dynamicWebModel, int resultCode, Intent intent) throws Exception {

    }

    @Override
    public int getType() {
        return 4243;
    }

    @Override
    protected void execute(DynamicWebModel dynamicWebModel) throws Exception {
        // These defaults describe success; the catch block overwrites all three with error values
        // and the exception message.
        String errCode = "0000";
        String errInfo = "成功";
        String callResultStatus = "success";
        try {
            // A model of any other type fails this cast and is reported through the catch block
            // like any other failure.
            DeleteHistoryDataRequestModel requestModel = (DeleteHistoryDataRequestModel) dynamicWebModel.getRequestModel();

            deleteLocalHistoryData(requestModel);
        } catch (Exception e) {
            errCode = "0001";
            errInfo = e.getMessage();
            callResultStatus = "error";
            MyDynBizLog.e("", e);
        } finally {
            // Running in finally means the page gets exactly one response from this method,
            // whether the deletion succeeded or threw.
            setWebResponseModel(dynamicWebModel, new DeleteHistoryDataResponseModel(errCode, errInfo, callResultStatus));
            callWeb(dynamicWebModel);
        }
    }

    /**
     * Each failure is raised as an Exception whose message becomes errInfo in execute, so these
     * messages are what the page sees.
     */
    private void deleteLocalHistoryData(DeleteHistoryDataRequestModel requestModel) throws Exception {
        /**
         * step 1: get the jsonString stored under key from HistoryDataManager
         * step 2: create jsonObject by the jsonString
         * step 3: check if the subKey exists in the jsonObject, if not throw exception
         * step 4: remove the key-value by the subKey
         * step 5: put the jsonObject back into HistoryDataManager
         */
        String historyDataStr = HistoryDataManager.getHistoryStringData(requestModel.getKey());

        // A blank stored value means nothing is saved under this key, so there is nothing to
        // delete.
        if (Common.isBlank(historyDataStr)) {
            throw new Exception(requestModel.getKey() + "不存在历史记录");
        }

        JSONObject jsonObject = JsonUtil.getJsonObject(historyDataStr);

        // Example: stored {"a":"1","b":"2"} with subKey "a" is written back as {"b":"2"}; subKey
        // "c" throws and leaves storage untouched.
        if (!jsonObject.has(requestModel.getSubKey())) {
            throw new Exception(requestModel.getKey() + "记录不存在");
        } else {
            jsonObject.remove(requestModel.getSubKey());
        }

        // The whole object replaces the old value, so removing the last entry stores "{}" rather
        // than clearing the key.
        HistoryDataManager.setHistoryData(requestModel.getKey(), jsonObject.toString());
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        return new DeleteHistoryDataRequestModel(dynamicWebModel.getRequestObj());
    }

    /**
     * Carries the three status values that getResponseData turns into the JSON sent back to the
     * page.
     */
    private class DeleteHistoryDataResponseModel extends AbsWebResponseModel {
        private String errorCode;
        private String errorInfo;
        private String callResultStatus;

        public DeleteHistoryDataResponseModel(String errorCode, String errorInfo, String callResultStatus) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
            this.callResultStatus = callResultStatus;
        }

        @Override
        public JSONObject getResponseData() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("errCode", errorCode);
                jsonObject.put("errInfo", errorInfo);
                jsonObject.put("callResultStatus", callResultStatus);
            } catch (JSONException e) {
                MyDynBizLog.e("", e);
            }

            return jsonObject;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public String getCallResultStatus() {
            return callResultStatus;
        }

        public void setCallResultStatus(String callResultStatus) {
            this.callResultStatus = callResultStatus;
        }
    }

    private class DeleteHistoryDataRequestModel extends AbsWebRequestModel {
        private String key;
        private String subKey;

        public DeleteHistoryDataRequestModel(JSONObject json) {
            super(json);
        }

        @Override
        protected void initByRequest() {
            try {
                // A missing "data" object or field throws here and is only logged, so key or
                // subKey can stay null and the failure surfaces later in deleteLocalHistoryData.
                this.key = getRequest().optJSONObject("data").getString("key");
                this.subKey = getRequest().optJSONObject("data").getString("subKey");

                if (Common.isBlank(this.key) || Common.isBlank(this.subKey)) {
                    // Thrown only to reach the log below; the request is not rejected at this
                    // point.
                    throw new Exception("API运行参数不全");
                }
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSubKey() {
            return subKey;
        }

        public void setSubKey(String subKey) {
            this.subKey = subKey;
        }
    }
}
