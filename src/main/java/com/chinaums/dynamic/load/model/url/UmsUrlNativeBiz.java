/*
 * Opens a page of this app by looking up its name in the page map supplied by the environment
 * manager.
 */
package com.chinaums.dynamic.load.model.url;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.dynamic.exception.NotUmsNativeUrlException;
import com.chinaums.dynamic.manager.DynamicEnvManager;

import java.util.Map;

/**
 * 本应用注册的native页面, 页面名到Activity的对应由宿主应用提供.
 */
public class UmsUrlNativeBiz extends AbsUmsUrlNativeBiz {

    public UmsUrlNativeBiz(String umsUrl) {
        super(umsUrl);
    }

    @Override
    public Intent getOpenActivityIntent() throws Exception {
        Map<String, Class<? extends Activity>> pageMap = DynamicEnvManager.getDynamicEnvContextProcess()
                .getDynamicOpenPageMap();
        // A missing map and an unregistered name both throw NotUmsNativeUrlException instead of
        // building an Intent.
        if (pageMap == null || pageMap.get(getPageName()) == null) {
            throw new NotUmsNativeUrlException("未注册的页面:" + getPageName());
        }
        Intent intent = new Intent();
        intent.setClassName(DynamicEnvManager.getPackeageName(), pageMap.get(getPageName()).getName());
        // Passes the decoded JSON text, not the Base64 form, under "param".
        intent.putExtra("param", getData().toString());
        return intent;
    }
}
