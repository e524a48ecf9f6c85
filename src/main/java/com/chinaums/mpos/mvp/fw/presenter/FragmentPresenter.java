/*
 * Fragment base that builds its view delegate in the constructor. It asks for an options menu only
 * when the delegate names one and returns the delegate's inflated layout from onCreateView. Unlike
 * the activity version, it never calls dressUpActionBar.
 */
package com.chinaums.mpos.mvp.fw.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinaums.mpos.mvp.fw.delegate.IViewDelegate;

/**
 * Presenter 为 Fragment：创建视图代理，由代理加载布局
 */
public abstract class FragmentPresenter<T extends IViewDelegate> extends Fragment {
	protected T mViewDelegate;

	/**
	 * 子类返回视图代理的类，需有无参构造方法
	 */
	protected abstract Class<T> getViewDelegateClass();

	public FragmentPresenter() {
		try {
			// This runs during construction, so getViewDelegateClass must not depend on subclass
			// fields. The public no-argument constructor lets the system recreate the fragment.
			mViewDelegate = getViewDelegateClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("view delegate创建错误", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked; a menu id of 0
		// turns it off.
		setHasOptionsMenu(mViewDelegate.getOptionsMenuId() != 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is passed through so the delegate can resolve layout parameters against
		// it.
		mViewDelegate.initLayout(inflater, container, savedInstanceState);
		return mViewDelegate.getRootView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mViewDelegate.getOptionsMenuId() != 0) {
			inflater.inflate(mViewDelegate.getOptionsMenuId(), menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
}
