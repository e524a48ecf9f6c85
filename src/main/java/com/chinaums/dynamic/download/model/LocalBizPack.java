package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;

public class LocalBizPack extends BizPack {

    private String path = "";

    public void setEntranceUrlPath(String path){
        this.path = path;
    }

    @Override
    public Class<?>[] getDependentClasses() throws Exception {
        return new Class<?>[]{SharePack.class};
    }

    @Override
    public String getOpenUrl(String param) {
        // Blank param gives an empty "param=" value; any other param is Base64-encoded by DataUtil
        // before it goes into the URL.
        String urlPath = "ums://biz/" + getBizCode() +  "/index.op?param=" + (Common.isBlank(param) ? "" :  DataUtil.encryptBase64(param));

        // 指定了入口路径时只用一次，用后清空
        if (path != null && !"".equals(path)) {
            urlPath = "ums://biz/" + getBizCode() +  "/" +path+"?param=" + (Common.isBlank(param) ? "" :  DataUtil.encryptBase64(param));
            // After this, later calls fall back to index.op until setEntranceUrlPath is called
            // again.
            path = "";
        }

        return urlPath;
    }

}
