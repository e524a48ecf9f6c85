/*
 * Process-wide singleton that forwards every dialog request to the IDialog it was given when first
 * created.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;
import android.view.View;

import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.view.IDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对话框管理, 转交给宿主应用提供的 IDialog.
 */
public class DynamicDialogManager implements IDynamicManager {

    private static DynamicDialogManager instance;

    private IDialog dialog;

    private DynamicDialogManager(IDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only the first call creates the instance; later calls ignore their dialog argument and
     * return the existing one.
     */
    public synchronized static DynamicDialogManager getInstance(IDialog dialog) {
        if (instance == null) {
            instance = new DynamicDialogManager(dialog);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(IDialog) has run, so callers such as AbsBizWebView depend on
     * that setup happening first.
     */
    public synchronized static DynamicDialogManager getInstance() {
        return instance;
    }

    /**
     * Nothing to set up or release; all dialog state lives in the IDialog.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    public void showHint(Context context, String message) {
        // Every forwarding method uses dialog as it was given, so a manager created with a null
        // IDialog throws NullPointerException on first use.
        dialog.showHint(context, message);
    }

    public void showLoading(Context context, int resId, boolean isBlackNeed) {
        dialog.showLoading(context, resId, isBlackNeed);
    }

    public void updateLoading(Context context, int resId, String loadMessage) {
        dialog.updateLoading(context, resId, loadMessage);
    }

    public void cancelLoading() {
        dialog.cancelLoading();
    }

    public void showDialogWithTitle(Context context, boolean isCallBack, String title, String message,
                                    String[] btnNames, AtomicInteger rst, Runnable run) {
        dialog.showDialogWithTitle(context, isCallBack, title, message, btnNames, rst, run);
    }

    public void showSelect(Context context, View parent, String[] allItems, AbsBizWebView.CallWeb callWeb) {
        dialog.showSelect(context, parent, allItems, callWeb);
    }
}
