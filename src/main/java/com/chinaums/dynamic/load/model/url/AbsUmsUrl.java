/*
 * Parses a ums address once, when it is built. The Base64 JSON after "param=" becomes data and
 * sets the two display flags, and then the subclass hook reads its own part of the address.
 * Subclasses expose the address to load through getUmsUrl, and the setters can later override the
 * flags.
 */
package com.chinaums.dynamic.load.model.url;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONObject;

/**
 * 动态化地址对象. 地址查询串中的 param 为 Base64 编码的 JSON 数据, 其中的 isFullscreen、
 * isShowBottomToolbar 决定页面的显示方式.
 */
public abstract class AbsUmsUrl {

    private final String url;

    /**
     * Stays an empty object when the address has no param or the param fails to decode, so getData
     * never returns null.
     */
    private JSONObject data = new JSONObject();

    private boolean isFullscreen = false;

    private boolean isShowBottomToolbar = false;

    public AbsUmsUrl(String umsUrl) {
        this.url = umsUrl;
        initData();
        // Runs inside this constructor, before subclass field initializers run. Any field it
        // assigns must have no initializer, or that initializer resets it once this constructor
        // returns.
        initByCustome();
    }

    private void initData() {
        try {
            int index = url.indexOf("param=");
            if (index < 0) {
                return;
            }
            // Takes the text up to the next "&": "a?param=abc&b=1" gives "abc".
            String param = url.substring(index + "param=".length()).split("&")[0];
            if (Common.hasValue(param)) {
                data = new JSONObject(DataUtil.decryptBase64(param));
                isFullscreen = data.optBoolean(DynamicConst.DynamicUmsUrlParam.PARAM_IS_FULL_SCREEN, false);
                isShowBottomToolbar = data.optBoolean(DynamicConst.DynamicUmsUrlParam.PARAM_IS_SHOW_BOTTOM_TOOLBAR,
                        false);
            }
        } catch (Exception e) {
            MyDynBizLog.e("地址参数不是动态化数据:" + url, e);
        }
    }

    /**
     * 子类解析自己的地址信息.
     */
    protected abstract void initByCustome();

    /**
     * 可直接加载或再次解析的地址.
     */
    public abstract String getUmsUrl();

    public final String getUrl() {
        return url;
    }

    public final JSONObject getData() {
        return data;
    }

    public final boolean isFullscreen() {
        return isFullscreen;
    }

    public final void setIsFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    public final boolean isShowBottomToolbar() {
        return isShowBottomToolbar;
    }

    public final void setIsShowBottomToolbar(boolean isShowBottomToolbar) {
        this.isShowBottomToolbar = isShowBottomToolbar;
    }
}
