/*
 * Activity base that builds its view delegate in the constructor. onCreate then inflates the
 * layout, installs it as the content and dresses the action bar, in that order.
 */
package com.chinaums.mpos.mvp.fw.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.chinaums.mpos.mvp.fw.delegate.IViewDelegate;

/**
 * Presenter 为 Activity：创建视图代理，由代理加载布局并设置标题栏
 */
public abstract class ActivityPresenter<T extends IViewDelegate> extends Activity {
	protected T mViewDelegate;

	/**
	 * 子类返回视图代理的类，需有无参构造方法
	 */
	protected abstract Class<T> getViewDelegateClass();

	public ActivityPresenter() {
		try {
			// This runs while the object is being constructed, so getViewDelegateClass must not
			// read subclass fields, which are not yet initialized.
			mViewDelegate = getViewDelegateClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("view delegate创建错误", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewDelegate.initLayout(getLayoutInflater(), null, savedInstanceState);
		setContentView(mViewDelegate.getRootView());
		// Runs after setContentView so the action bar exists for the custom header.
		mViewDelegate.dressUpActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A menu id of 0 means the screen has no options menu.
		if (mViewDelegate.getOptionsMenuId() != 0) {
			getMenuInflater().inflate(mViewDelegate.getOptionsMenuId(), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
