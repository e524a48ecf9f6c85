/*
 * Base for the screen models: each subclass names its bean class, and the constructor creates one
 * bean of that class by reflection. The bean holds the screen state shared with the presenter and
 * also supplies the transaction info.
 */
package com.chinaums.mpos.business.model;

import com.chinaums.mpos.business.bean.AbMposBaseBean;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.mvp.fw.model.IModel;

/**
 * 表示层的基类
 * 表示层的Activity应该拥有一个Model,重要的业务逻辑应该分发给Model.
 */
public abstract class AbMposModel<T extends AbMposBaseBean> implements IModel {
    /**
     * 表示层与Presenter沟通的Bean
     */
    protected T mBean;

    public AbMposModel() {
        try {
            // getBeanClass runs inside the base constructor, before subclass fields are set, so it
            // must not depend on them; the bean class needs an accessible no-argument constructor.
            mBean = getBeanClass().newInstance();
        } catch (Exception e) {
            // 包装为运行时异常抛出
            throw new RuntimeException("bean代理创建错误", e);
        }
    }

    /**
     * 返回与Presenter沟通的Bean,保存了所有对表示层状态的描述
     */
    public T getBean() {
        return mBean;
    }

    /**
     * 子类应当返回自己的Bean类,
     * 通过类对象来创建Bean的对象
     */
    protected abstract Class<T> getBeanClass();

    /**
     * 获取交易信息
     */
    public TransactionInfo getTransactionInfo() {
        return mBean.getTransactionInfo();
    }
}
