/*
 * Holds the view handles of a custom action bar: the back container, the centre title, and either
 * a right image or a right text view. Each constructor fills only the fields it takes, so every
 * other field stays null. InitializeActionBar uses the three-argument forms, and callers reach the
 * views through the getters or swap them through the setters.
 */
package com.unionpay.mysends.view.actionbar;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionBarViewModel {
	/**
	 * Null when the object was built by a constructor that takes only TextViews.
	 */
	private RelativeLayout back;
	private TextView actionBarCenter;
	private ImageView actionBarRight;
	private TextView actionBarRightText;
	
	public ActionBarViewModel(RelativeLayout goback,TextView actionBarCenter,TextView actionBarRightText){
		this.back = goback;
		this.actionBarCenter = actionBarCenter;
		this.actionBarRightText = actionBarRightText;
	}
	
	/**
	 * Differs from the constructor above only in the third argument's type, so a null third
	 * argument needs a cast to pick one.
	 */
	public ActionBarViewModel(RelativeLayout _back,TextView actionBarCenter,ImageView actionBarRight){
		this.back = _back;
		this.actionBarCenter = actionBarCenter;
		this.actionBarRight = actionBarRight;
	}
	
	public ActionBarViewModel(TextView actionBarCenter, TextView actionBarRightText) {
		this.actionBarCenter = actionBarCenter;
		this.actionBarRightText = actionBarRightText;
	}
	
	public ActionBarViewModel(TextView actionBarCenter) {
		this.actionBarCenter = actionBarCenter;
	}
	
	public ActionBarViewModel(RelativeLayout _back, TextView actionBarCenter) {
		this.back = _back;
		this.actionBarCenter = actionBarCenter;
	}
	
	public ActionBarViewModel(RelativeLayout _back, ImageView actionBarRight) {
		this.back = _back;
		this.actionBarRight = actionBarRight;
	}



	public RelativeLayout getBack() {
		return back;
	}

	public void setBack(RelativeLayout back) {
		this.back = back;
	}

	public TextView getActionBarCenter() {
		return actionBarCenter;
	}

	public void setActionBarCenter(TextView actionBarCenter) {
		this.actionBarCenter = actionBarCenter;
	}


	public ImageView getActionBarRight() {
		return actionBarRight;
	}

	public void setActionBarRight(ImageView actionBarRight) {
		this.actionBarRight = actionBarRight;
	}

	public TextView getActionBarRightText() {
		return actionBarRightText;
	}

	public void setActionBarRightText(TextView actionBarRightText) {
		this.actionBarRightText = actionBarRightText;
	}
	
	
	
	
	
}
