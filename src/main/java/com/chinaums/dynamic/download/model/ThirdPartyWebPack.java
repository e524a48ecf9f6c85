/*
 * A third-party web app that needs no local files. refresh marks it available and tells the
 * listener, prepare finishes at once, and checkOriginalFile always returns true. getOpenUrl parses
 * param as JSON, takes its url field and appends each other key as a URL-encoded query pair.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.StringUtil;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 三方网页应用
 */
public class ThirdPartyWebPack extends BizPack {

    @Override
    public void refresh(ResourceManagerListener listener) throws Exception {
        changedShowState(true);

        //通知下层业务可用
        listener.onUpdated(this);
    }

    @Override
    public boolean checkOriginalFile() throws Exception {
        return true;
    }

    @Override
    public void prepare(ResourceManagerListener listener) throws Exception {
        onFinish(listener);
    }

    @Override
    public Class<?>[] getDependentClasses() throws Exception {
        return null;
    }

    @Override
    public String getOpenUrl(String param) {

        String url = null;
        try {
            JSONObject json = null;
            if (StringUtil.isNotBlank(param)) {
                json = new JSONObject(param);
            }

            // A blank param leaves json null, so getUrl returns an empty string; a parse or
            // encoding exception is logged and the method returns null.
            url = getUrl(json);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }

        return url;
    }

    /**
     * 取参数中的 url，并把其余键值对拼接为查询参数
     */
    private String getUrl(JSONObject json) throws Exception {
        String url = "";
        if (json == null || json.get("url") == null ||
            StringUtil.isBlank(json.getString("url"))) {
            return url;
        }

        url = json.getString("url");

        String urlParams = "";
        Iterator<?> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            if ("url".equals(key)) {
                continue;
            }

            // Values are URL-encoded, and the string keeps a trailing '&'.
            urlParams += (key + "=" + URLEncoder.encode(json.getString(key), "UTF-8") + "&");
        }

        if (!StringUtil.isBlank(urlParams)) {
            url += ((url.indexOf("?") == -1 ? "?" : "&") + urlParams);
        }

        return url;
    }
}
