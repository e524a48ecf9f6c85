/*
 * Reads two display flags from the query string of a remote web URL; the URL itself is returned
 * unchanged. Only the value "true", in any letter case, sets a flag. Other values or a missing
 * query leave the defaults.
 */
package com.chinaums.dynamic.load.model.url;

import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.StringUtil;

import java.net.URI;

/**
 * 远程web业务url转换对象<br/>
 * 
 */
public class UmsUrlRemoteWeb extends AbsUmsUrl {

    public UmsUrlRemoteWeb(String umsUrl) {
        super(umsUrl);
    }

    @Override
    protected void initByCustome() {
        try {
            if (!StringUtil.isBlank(getUmsUrl())) {
                // URI.getQuery() returns null when there is no query. The resulting exception is
                // caught below, so no flag is set.
                String[] params = new URI(getUmsUrl()).getQuery().split("&");
                for (String param : params) {
                    try {
                        if (param.startsWith("isFullscreen=")) {
                            // Example: "isFullscreen=TRUE" becomes "TRUE", lowercased to "true".
                            // Anything else never resets the flag to false.
                            if ("true".equals(param.replaceAll("isFullscreen=", "").toLowerCase())) {
                                setIsFullscreen(true);
                            }
                        } else if (param.startsWith("isShowBottomToolbar=")) {
                            if ("true".equals(param.replaceAll("isShowBottomToolbar=", "").toLowerCase())) {
                                setIsShowBottomToolbar(true);
                            }
                        }
                    } catch (Exception e) {
                        MyDynBizLog.e("", e);
                    }
                }
            }
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    @Override
    public String getUmsUrl() {
        // The raw input string, which is also what initByCustome parses.
        return getUrl();
    }
}
