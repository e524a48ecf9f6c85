/*
 * Builds a POST request that does not go through a function code: getFunctionCode returns null.
 * Instead, getRequestParam sends the request's own JSON as a stream to the URL held in the dynamic
 * configuration property bcs.bizlist.url.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.dynamic.manager.DynamicConfigManager;
import com.chinaums.dynamic.net.HttpTransporter;
import com.chinaums.dynamic.net.base.IHttpRequest;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;

/**
 * 获取应用列表的请求定义。
 */
public class BizAppListAction
{
    public static class Request extends BaseRequest implements IHttpRequest
    {
        public final String sysCode;
        public final String cusCode;
        public final String clientReleaseState;
        public final String clientType;
        public final String clientVersion;
        public String casherId;
        public String userCode;

        /**
         * Fills the final fields once: sysCode is fixed at "03", and the release type, OS type and
         * app version come from ConfigManager at construction. casherId and userCode stay mutable
         * for the caller.
         */
        public Request()
        {
            sysCode = "03";
            cusCode = "";
            clientReleaseState = ConfigManager.getReleaseType();
            clientType = ConfigManager.getOSType();
            clientVersion = ConfigManager.getAppVersion();
        }

        @Override
        public String getFunctionCode()
        {
            return null;
        }

        @Override
        public HttpTransporter.RequestParam getRequestParam()
        {
            String paramStr = toJsonString();

            return new HttpTransporter.RequestParam(
                    DynamicConfigManager.getProperty("bcs.bizlist.url"),
                    paramStr, null, HttpTransporter.ContentType.Stream, HttpTransporter.RequestMethod.Post);
        }

    }
}
