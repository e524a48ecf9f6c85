/*
 * Copies the help page title resource id and URL from the starting intent into the bean.
 */
package com.chinaums.mpos.business.model;

import android.content.Intent;

import com.chinaums.mpos.business.bean.HelpBean;

public class HelpModel extends AbMposModel<HelpBean> {
    @Override
    protected Class<HelpBean> getBeanClass() {
        return HelpBean.class;
    }

    //抽象intent数据到bean
    public void savePageTitleRes(Intent intent) {
        // A missing extra gives 0, which is not a valid resource id.
        int pageTitleId = intent.getIntExtra("title",0);
        mBean.setPageTitleRes(pageTitleId);
    }

    public void savePageUrl(Intent intent) {
        // A missing extra gives a null URL.
        String url = intent.getStringExtra("url");
        mBean.setPageUrl(url);
    }

}
