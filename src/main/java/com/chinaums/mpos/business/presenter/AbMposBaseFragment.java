/*
 * Empty fragment base over FragmentPresenter, giving the business fragments one shared superclass.
 */
package com.chinaums.mpos.business.presenter;

import com.chinaums.mpos.mvp.fw.delegate.BaseViewDelegate;
import com.chinaums.mpos.mvp.fw.presenter.FragmentPresenter;

public abstract class AbMposBaseFragment<V extends BaseViewDelegate> extends FragmentPresenter<V> {

}
