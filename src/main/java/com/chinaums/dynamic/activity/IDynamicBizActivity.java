/*
 * Contract for a dynamic business page: react to web view loading states, lay out full screen and
 * bottom toolbar, and set its title.
 */
package com.chinaums.dynamic.activity;

import com.chinaums.dynamic.cons.DynamicWebviewLoadingState;

/**
 * 动态化页面接口类
 * 
 */
public interface IDynamicBizActivity {

    public void changedViewByLoadingState(DynamicWebviewLoadingState webviewState);

    public void initView(boolean isFullScreen, boolean isShowBottomToolbar);

    public void setTitleText(String titleText);
}
