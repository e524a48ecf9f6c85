/*
 * Abstract request callback that leaves onSuccess to subclasses and shows failures as hint
 * dialogs: the server's error message on error, and the connect_timeout string on timeout.
 */
package com.chinaums.mpos.net;

import android.content.Context;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.DialogUtil;

abstract public class DefaultRequestCallback implements RequestCallback {
    public void onError(Context ctx, String errCode, String errMsg, BaseResponse resp) {
        DialogUtil.showHint(ctx, errMsg);
    }

    public void onTimeout(Context ctx) {
        DialogUtil.showHint(ctx, MyApplication.getResString(R.string.connect_timeout));
    }
}
