/*
 * Asks for version update information under function code 20020001, sending product id, OS,
 * release type and the app version split into its three dot-separated parts. The Response reports
 * status through getErrorCode, and hasError never signals an error.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;

public class CheckVersionUpdateAction
{
    public static class Request extends BaseRequest
    {
        public String productId = ConfigManager.getProductId();
        public String clientOS = ConfigManager.getOSType();
        public String type = ConfigManager.getReleaseType();
        /**
         * Each of these three fields splits ConfigManager.getAppVersion() on literal dots; for
         * "2.3.1" they get "2", "3" and "1". A version with fewer than three parts throws
         * ArrayIndexOutOfBoundsException during construction.
         */
        public String majorVersion = ConfigManager.getAppVersion().split("\\.")[0];
        public String subVersion = ConfigManager.getAppVersion().split("\\.")[1];
        public String minVersion = ConfigManager.getAppVersion().split("\\.")[2];

        @Override
        public String getFunctionCode()
        {
            return "20020001";
        }
    }

    public static class Response extends BaseResponse
    {
        public String status;
        public String productId;
        public String type;
        public String clientOS;
        public String md5;
        public String majorVersion;
        public String subVersion;
        public String minVersion;
        public String downloadPath;
        public String versionInfo;

        @Override
        public boolean hasError()
        {
            return false;
        }

        @Override
        public String getErrorCode()
        {
            return status;
        }

        @Override
        public String getErrorMsg()
        {
            return "";
        }
    }
}
