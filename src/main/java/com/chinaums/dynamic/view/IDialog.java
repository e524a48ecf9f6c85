/*
 * Dialog operations the host app implements: loading indicators, short hints, a titled dialog with
 * buttons, and a selection list that reports the chosen index back to a web view.
 */
package com.chinaums.dynamic.view;

import android.content.Context;
import android.view.View;

import com.chinaums.dynamic.load.view.AbsBizWebView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 宿主应用提供的对话框实现
 */
public interface IDialog {

    void updateLoading(Context context, int resId, String loadMessage);

    void showLoading(Context context, String message, boolean isBlackNeed);

    /**
     * Each hint and loading call comes in two forms, with literal text or with a string resource
     * id.
     */
    void showLoading(Context context, int resId, boolean isBlackNeed);

    void showHint(Context context, String message);

    void showHint(Context context, int resId);

    /**
     * rst 接收所按按钮的序号, run 在按下后执行.
     */
    void showDialogWithTitle(Context context, boolean isCallBack, String title, String message,
                             String[] btnNames, AtomicInteger rst, Runnable run);

    /**
     * Takes no Context, so the host alone tracks which loading indicator is open.
     */
    void cancelLoading();

    /**
     * 在 parent 上显示选项列表, 选中后以序号调用 callWeb.
     */
    void showSelect(Context context, View parent, String[] allItems, AbsBizWebView.CallWeb callWeb);
}
