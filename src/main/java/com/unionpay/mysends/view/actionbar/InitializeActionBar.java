/*
 * Sets up an activity's ActionBar with one of two custom layouts and returns an ActionBarViewModel
 * over the views the caller fills in. Both methods follow the same order: clear the title, enable
 * the custom view, hide the home icon, set the layout, then pick the back icon and title
 * background from Constans.customerSource.
 */
package com.unionpay.mysends.view.actionbar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;

/**
 * 初始化ActionBar
 */
public final class InitializeActionBar {

	/**
	 * Private, so the class is reached only through its static methods.
	 */
	private InitializeActionBar() {
	}

	@SuppressLint("NewApi")
	public static ActionBarViewModel initActionRightImage(Activity activity) {
		// The activity's theme must provide an action bar: getActionBar returns null otherwise,
		// and the result is used here without a check.
		ActionBar actionBar = activity.getActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_image);
		View actionView = actionBar.getCustomView();

		RelativeLayout back = (RelativeLayout) actionView.findViewById(R.id.rl_actionbar_back);// 返回按钮
		// A customerSource of "02" shows the alternate back icon and recolours the title bar;
		// every other value shows the default icon. customerSource must be non-null, since equals
		// is called on it.
		if (Constans.customerSource.equals("02")) {
			actionView.findViewById(R.id.iv_syt_back_actionbar).setVisibility(View.VISIBLE);
			actionView.findViewById(R.id.rl_title).setBackgroundResource(R.color.syt_title_background);// 标题栏背景
		} else {
			actionView.findViewById(R.id.iv_back_actionbar).setVisibility(View.VISIBLE);

		}

		TextView actionBarCentre = (TextView) actionView.findViewById(R.id.tv_content_actionbar);// 标题文字
		ImageView actionBarRight = (ImageView) actionView.findViewById(R.id.iv_right_image_actionbar);// 标题右边图片

		// Uses the (back, centre, right image) constructor, so actionBarRightText stays null.
		ActionBarViewModel actionBarView = new ActionBarViewModel(back,
				actionBarCentre, actionBarRight);
		return actionBarView;
	}

	/**
	 * 右边是文字的actionbar
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public static ActionBarViewModel initActionRightText(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_right_text);

		View actionView = actionBar.getCustomView();

		RelativeLayout goback = (RelativeLayout) actionView.findViewById(R.id.rl_back_actionbar_right_text);// 返回按钮
		if (Constans.customerSource.equals("02")) {
			actionView.findViewById(R.id.iv_back_syt_actionbar_right_text).setVisibility(View.VISIBLE);
			actionView.findViewById(R.id.rl_title_actionbar_right_text).setBackgroundResource(R.color.syt_title_background);// 标题栏背景
		} else {
			actionView.findViewById(R.id.iv_back_actionbar_right_text).setVisibility(View.VISIBLE);

		}

		TextView actionBarCentre = (TextView) actionView.findViewById(R.id.tv_conten_actionbar_right_text);// 标题文字
		TextView actionBarRightText = (TextView) actionView.findViewById(R.id.tv_right_conten_actionbar_right_text);// 标题右边文字

		// The model carries the right TextView instead of an image, so actionBarRight stays null.
		ActionBarViewModel actionBarView = new ActionBarViewModel(goback, actionBarCentre, actionBarRightText);
		return actionBarView;
	}
}
