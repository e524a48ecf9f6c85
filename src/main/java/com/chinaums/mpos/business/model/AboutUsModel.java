/*
 * Ties the about-us screen model to its bean type and adds no logic.
 */
package com.chinaums.mpos.business.model;

import com.chinaums.mpos.business.bean.AboutUsBean;

public class AboutUsModel extends AbMposModel<AboutUsBean> {

    @Override
    protected Class<AboutUsBean> getBeanClass() {
        return AboutUsBean.class;
    }
}
