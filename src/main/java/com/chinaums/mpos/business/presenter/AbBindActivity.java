/*
 * Builds the data model by reflection in the constructor, from the class a subclass returns, so
 * mDataModel is set before onCreate runs and any failure to create it aborts construction of the
 * activity.
 */
package com.chinaums.mpos.business.presenter;

import android.os.Bundle;

import com.chinaums.mpos.business.delegate.AbMposBaseViewDelegate;
import com.chinaums.mpos.business.model.AbMposModel;

/**
 * 绑定类型的Activity的抽象类。
 * 数据模型创建失败时，抛出异常。
 *
 * @param <V> 视图代理类型
 * @param <D> 数据模型类型
 */
public abstract class AbBindActivity<V extends AbMposBaseViewDelegate, D extends AbMposModel>
        extends AbMposBaseActivity<V> {

    protected D mDataModel;

    /**
     * Called from the base constructor before subclass fields are initialised, so it must not read
     * instance state.
     */
    protected abstract Class<D> getDataModelClass();

    public AbBindActivity() {
        // 构造方法中实例化DataModel，保证 DataModel 在 初始化时就不会为空
        try {
            mDataModel = (D) getDataModelClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("data model创建错误", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
