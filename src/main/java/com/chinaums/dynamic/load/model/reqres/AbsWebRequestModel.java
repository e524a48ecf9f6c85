/*
 * Base for request models: stores the request JSON, then immediately runs the subclass hook that
 * fills fields from it.
 */
package com.chinaums.dynamic.load.model.reqres;

import org.json.JSONObject;

/**
 * 请求模型基类<br/>
 */
public abstract class AbsWebRequestModel implements IWebModel {
    
    private final JSONObject request;

    public AbsWebRequestModel(JSONObject request) {
        this.request = request;
        
        // Called after the field is assigned, so the hook can read getRequest().
        initByRequest();
    }

    public JSONObject getRequest() {
        return this.request;
    }

    /**
     * 根据请求参数初始化本对象属性值
     */
	protected abstract void initByRequest();
}
