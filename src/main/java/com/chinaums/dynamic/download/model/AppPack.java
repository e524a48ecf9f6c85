package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;
import com.chinaums.dynamic.util.JsonUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONObject;

public abstract class AppPack extends BizPack {

    private String activityName;
    private String activityPackage;

    /**
     * <pre>
     * 从配置参数中读取androidPackage和androidEntry.
     * </pre>
     *
     * @return
     * @throws Exception
     */
    @Override
    protected boolean initPack() throws Exception {
        String params = getBizParams();

        if (Common.isBlank(params)) {
            throw new Exception(getBizName() + "的配置参数为空.");
        }

        JSONObject paramsObj = JsonUtil.convert2Json(params);
        if (paramsObj == null) {
            throw new Exception(getBizName() + "的配置参数错误,没有办法转换.");
        }

        // optString returns an empty string for a missing key, so the blank check below catches
        // absent keys as well as empty values.
        activityPackage = paramsObj.optString("androidPackage");
        activityName = paramsObj.optString("androidEntry");

        if (Common.isBlank(activityPackage) || Common.isBlank(activityName)) {
            throw new Exception(getBizName() + "的配置参数错误,没有获得主要参数.");
        }

        // initCustom's result becomes initPack's result, so a subclass returning false marks the
        // whole initialization as unsuccessful.
        return initCustom();
    }

    /**
     * 初始化实例的子类首先去实现的方法.
     * 
     * @return
     * @throws Exception
     */
    protected abstract boolean initCustom() throws Exception;

    /**
     * <pre>
     * 重写父类解压方法.
     * </pre>
     *
     * @return
     * @throws Exception
     */
    @Override
    protected boolean unzip() throws Exception {
        // No extraction is done; returning true lets prepareByAssets in BasePack pass its unzip
        // step for these packs.
        return true;
    }

    @Override
    public Class<?>[] getDependentClasses() throws Exception {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * <pre>
     * native调用动态应用的地址.
     * </pre>
     *
     * @param param 传入到动态应用的参数
     * @return
     * @see com.chinaums.dynamic.download.model.BasePack#getOpenUrl(java.lang.String)
     */
    @Override
    public String getOpenUrl(String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("activityPackage", activityPackage);
            json.put("activityName", activityName);

            // The JSON, such as {"activityPackage":"p","activityName":"p.Main"}, is passed through
            // DataUtil.encryptBase64 and appended as the single param value; the param argument is
            // not used.
            return "ums://page/dynamicApp?param=" + DataUtil.encryptBase64(json.toString());
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
        // Reached only when building or encoding the JSON throws, so callers must handle a null
        // URL.
        return null;
    }

    public final String getActivityPackage() {
        return activityPackage;
    }

    public final String getActivityName() {
        return activityName;
    }

}
