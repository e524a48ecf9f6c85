/*
 * Reads the whole history record stored under one key and returns it to the web page as a list of
 * subKey/subValue pairs. The inner request model reads key from the request's "data" object.
 * execute casts the request model and calls fetchLocalHistoryData, which loads and parses the
 * stored string, wraps the JSON in the response model and calls callWeb. The conversion into the
 * list form happens only when getResponseData is called. Failures go to apiRunExceptionCallBack
 * instead of a normal response.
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchHistoryDataProcessor extends AbsStdDynamicProcessor {

    @Override
    public void onCallback(DynamicWebModel dynamicWebModel, int resultCode, Intent intent) throws Exception {

    }

    @Override
    public int getType() {
        return 4241;
    }

    @Override
    protected void execute(DynamicWebModel dynamicWebModel) throws Exception {
        FetchHistoryDataRequestModel requestModel = null;
        try {
            // A model of any other type fails this cast and is reported through
            // apiRunExceptionCallBack.
            requestModel = (FetchHistoryDataRequestModel) dynamicWebModel.getRequestModel();

            fetchLocalHistoryData(dynamicWebModel, requestModel);
        } catch (Exception e) {
            apiRunExceptionCallBack(dynamicWebModel, e);
        }
    }

    /**
     * 根据key，从本地加载历史记录
     * @param dynamicWebModel
     * @param historyDataModel
     */
    private void fetchLocalHistoryData(DynamicWebModel dynamicWebModel, FetchHistoryDataRequestModel historyDataModel) {
        // No blank check here. A missing record is rejected below and reported through
        // apiRunExceptionCallBack.
        try {
            String historyDataStr = HistoryDataManager.getHistoryStringData(historyDataModel.getKey());
            JSONObject jsonObject = JsonUtil.getJsonObject(historyDataStr);
            // A null parse result is treated as having no record for this key.
            if (jsonObject == null) {
                throw new Exception("历史记录不存在");
            }

            // The raw stored object is handed over unchanged; getResponseData builds the reply
            // from it.
            setWebResponseModel(dynamicWebModel, new FetchHistoryDataResponseModel(jsonObject));
            callWeb(dynamicWebModel);
        } catch (Exception e) {
            apiRunExceptionCallBack(dynamicWebModel, e);
        }
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        return new FetchHistoryDataRequestModel(dynamicWebModel.getRequestObj());
    }

    private class FetchHistoryDataResponseModel extends AbsWebResponseModel {
        private Map<String, Object> results = new HashMap<>();
        private JSONObject jsonObject;

        public FetchHistoryDataResponseModel(JSONObject jsonObject) throws Exception {
            this.jsonObject = jsonObject;
        }

        @Override
        public JSONObject getResponseData() {
            try {
                // The converted object replaces the stored one; if conversion fails, the trace is
                // printed and the unconverted object is returned.
                jsonObject = jsonToArrayJson(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        /**
         * Example: {"a":"1","b":"2"} becomes
         * {"errCode":"0000","errInfo":"成功","callResultStatus":"success","values":[{"subKey":"a","subValue":"1"},{"subKey":"b","subValue":"2"}]},
         * in the order keys() yields them.
         */
        protected JSONObject jsonToArrayJson(JSONObject jsonObject) throws Exception {
            if (jsonObject == null) {
                throw new Exception("历史记录不存在");
            }

            List<HistoryVO> values = new ArrayList<>();
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                HistoryVO historyVO = new HistoryVO();
                historyVO.setSubKey(key);
                // getString turns non-string values such as numbers into their text form.
                historyVO.setSubValue(jsonObject.getString(key));
                values.add(historyVO);
            }

            JSONObject retJson = new JSONObject();
            retJson.put("errCode", "0000");
            retJson.put("errInfo", "成功");
            retJson.put("callResultStatus", "success");
            // Gson writes each HistoryVO with its field names, so the page receives objects with
            // subKey and subValue properties.
            retJson.put("values", new JSONArray(new Gson().toJson(values)));
            return retJson;
        }

        /**
         * Pair of one entry name and its text value, shaped for Gson serialization.
         */
        class HistoryVO {
            private String subKey;
            private String subValue;

            public String getSubKey() {
                return subKey;
            }

            public void setSubKey(String subKey) {
                this.subKey = subKey;
            }

            public String getSubValue() {
                return subValue;
            }

            public void setSubValue(String subValue) {
                this.subValue = subValue;
            }
        }
    }


    private class FetchHistoryDataRequestModel extends AbsWebRequestModel {
        private String key;

        public FetchHistoryDataRequestModel(JSONObject json) {
            super(json);
        }

        @Override
        protected void initByRequest() {
            try {
                // A missing "data" object or field throws here and is only logged, leaving key
                // null for the lookup.
                this.key = getRequest().optJSONObject("data").getString("key");

                if(Common.isBlank(this.key)){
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
    }
}
