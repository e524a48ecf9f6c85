/*
 * Builds an explicit Intent for an Activity named in the decoded param data; that Activity may
 * belong to another package.
 */
package com.chinaums.dynamic.load.model.url;

import android.content.Intent;

import com.chinaums.dynamic.exception.NotUmsNativeUrlException;
import com.chinaums.dynamic.util.Common;

/**
 * App业务的地址 ums://page/dynamicApp?param={base64}, 数据中的 activityPackage、activityName
 * 指定要打开的Activity(可在其他应用中).
 */
public class UmsUrlRemoteNativeBiz extends AbsUmsUrlNativeBiz {

    public UmsUrlRemoteNativeBiz(String umsUrl) {
        super(umsUrl);
    }

    @Override
    public Intent getOpenActivityIntent() throws Exception {
        String activityPackage = getData().optString("activityPackage");
        String activityName = getData().optString("activityName");
        // optString yields an empty string for an absent key, so a missing field fails this check
        // and throws.
        if (Common.isBlank(activityPackage) || Common.isBlank(activityName)) {
            throw new NotUmsNativeUrlException("没有要打开的应用.");
        }
        Intent intent = new Intent();
        intent.setClassName(activityPackage, activityName);
        // The target Activity receives the decoded JSON text under "param".
        intent.putExtra("param", getData().toString());
        return intent;
    }
}
