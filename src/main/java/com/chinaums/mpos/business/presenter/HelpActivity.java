/*
 * Opens a help page whose title resource and URL come from the launching intent: both are copied
 * into the model first, then read back from its bean to set the title and load the URL.
 */
package com.chinaums.mpos.business.presenter;

import android.os.Bundle;

import com.chinaums.mpos.business.delegate.HelpViewDelegate;
import com.chinaums.mpos.business.model.HelpModel;

public class HelpActivity extends AbBindActivity<HelpViewDelegate, HelpModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values must be saved before the bean is read below.
        mDataModel.savePageTitleRes(getIntent());
        mDataModel.savePageUrl(getIntent());
        mViewDelegate.setTitleText(mDataModel.getBean().getPageTitleRes());
        mViewDelegate.loadWebUrl(mDataModel.getBean().getPageUrl());
    }

    @Override
    protected Class<HelpModel> getDataModelClass() {
        return HelpModel.class;
    }

    @Override
    protected void exitCurrentPage(String exitCode, String exitMsg, Bundle exitInfo) {

    }

    @Override
    protected Class<HelpViewDelegate> getViewDelegateClass() {
        return HelpViewDelegate.class;
    }
}
