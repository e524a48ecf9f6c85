/*
 * Base view delegate: it inflates the root layout, builds the custom action bar header and finds
 * child views by id through a cache. initLayout must run before getActivity, get or
 * setOnClickListener, because they all read rootView.
 */
package com.chinaums.mpos.mvp.fw.delegate;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinaums.mpos.R;

/**
 * 视图代理基类：加载根布局、按 id 查找并缓存控件、设置标题栏
 */
public abstract class BaseViewDelegate implements IViewDelegate {
	protected View rootView;
	protected ActionBar mActionBar;
	private final SparseArray<View> mViews = new SparseArray<View>();

	@Override
	public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the presenter decides where the view goes; ActivityPresenter
		// hands it to setContentView.
		rootView = inflater.inflate(getRootLayoutId(), container, false);
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * 使用自定义标题栏（activity_head：返回按钮 head_back、标题 head_title），标题为 getPageTitleId()
	 */
	@Override
	public void dressUpActionBar() {
		mActionBar = getActivity().getActionBar();
		// Activities without an action bar skip the custom header.
		if (mActionBar == null) {
			return;
		}
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.activity_head);
		// A title id of 0 leaves the header's own text in place.
		if (getPageTitleId() != 0) {
			((TextView) mActionBar.getCustomView().findViewById(R.id.head_title)).setText(getPageTitleId());
		}
	}

	public Activity getActivity() {
		return (Activity) rootView.getContext();
	}

	/**
	 * 根布局中 id 对应的控件，找到后缓存
	 */
	public View get(int id) {
		View view = mViews.get(id);
		// A lookup that finds nothing stores null, and a cached null counts as a miss, so the
		// search is repeated on the next call.
		if (view == null) {
			view = rootView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}

	public void setOnClickListener(View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			get(id).setOnClickListener(listener);
		}
	}
}
