/*
 * Fragment counterpart of the bound activity base: the data model is created by reflection in the
 * constructor, so it exists before onViewCreated, and a failure to create it aborts construction
 * of the fragment.
 */
package com.chinaums.mpos.business.presenter;

import android.os.Bundle;
import android.view.View;

import com.chinaums.mpos.business.delegate.AbMposBaseViewDelegate;
import com.chinaums.mpos.business.model.AbMposModel;

/**
 * 绑定类型的Fragment的抽象类。
 * 数据模型创建失败时，抛出异常。
 *
 * @param <V> 视图代理类型
 * @param <D> 数据模型类型
 */
public abstract class AbBindFragment<V extends AbMposBaseViewDelegate, D extends AbMposModel>
        extends AbMposBaseFragment<V> {

    protected D mDataModel;

    protected abstract Class<D> getDataModelClass();

    public AbBindFragment() {
        // 构造方法中实例化DataModel，保证 DataModel 在 初始化时就不会为空
        try {
            // The returned class needs an accessible no-argument constructor; the cast to D is
            // unchecked.
            mDataModel = (D) getDataModelClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("data model创建错误", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
