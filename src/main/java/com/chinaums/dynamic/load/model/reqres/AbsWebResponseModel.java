/*
 * Base for response models: holds a response JSON object that is built from a map, taken as given,
 * or left empty. Subclasses supply the payload through getResponseData.
 */
package com.chinaums.dynamic.load.model.reqres;

import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 响应模型基类<br/>
 */
public abstract class AbsWebResponseModel implements IWebModel {
    
    /**
     * Starts as an empty object, so the no-arg constructor or a failed map conversion still leaves
     * getResponse non-null.
     */
    private JSONObject response = new JSONObject();
    
    protected AbsWebResponseModel(){
    }
    /**
     * 
     * 根据响应数据变量表获取答应模型对象，Map转JSONObject对象
     * @param responseData 答应数据变量表
     */
    public AbsWebResponseModel(Map<String, Object> responseData){
        try{
            // If the conversion throws, the error is only logged and the empty object from the
            // field initializer stays.
            response = new JSONObject(responseData);
        }catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }
    
    /**
     * 
     * 根据响应数据Json对象获取答应模型对象
     * @param responseJson 答应数据Json对象
     */
    public AbsWebResponseModel(JSONObject responseJson){
        try{
            // Keeps the given object itself rather than a copy, so later changes by the caller
            // show up in getResponse.
            response = responseJson;
        }catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    public JSONObject getResponse() {
        return this.response;
    }
    
    /**
     * 获取响应数据json
     * @return 响应数据json
     */
    public abstract JSONObject getResponseData();
}
