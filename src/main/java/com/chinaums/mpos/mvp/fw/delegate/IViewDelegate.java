/*
 * Contract for a view delegate that inflates its layout into a container, styles the action bar,
 * and exposes its root view plus resource ids for layout, title and options menu.
 */
package com.chinaums.mpos.mvp.fw.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IViewDelegate {

    View getRootView();

    int getRootLayoutId();

    int getPageTitleId();

    int getOptionsMenuId();

    void initLayout(LayoutInflater aInflater, ViewGroup aContainer,
                    Bundle aSavedInstanceState);

    void dressUpActionBar();
}
