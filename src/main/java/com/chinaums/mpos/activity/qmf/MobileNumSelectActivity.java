/*
 * Shows a contact's name, then a pair of rows for each phone number, and returns the tapped number
 * to the caller. The caller passes "Name" and "Numbers" extras, and initActivity builds every row
 * through addItem. Each number row carries a Runnable that puts its number in the "Number" extra
 * and finishes. Back and the title-bar logo instead return an empty "Number", so every exit sets
 * result code 0 with a "Number" extra.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import java.util.ArrayList;

public class MobileNumSelectActivity extends AutoOrientationActivity{
	
	@AbIocView(id = R.id.mobileNum_select_layout)
	private LinearLayout mobileNumSelectLayout;
	
	@Override
	protected void initActivity(int orietation) {
		
		setAbContentView(R.layout.activity_mobile_number_select);// 设置布局文件
		
		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		// The header row gets a null action, so addItem attaches no click listener and the row
		// does nothing when tapped.
		addItem(mobileNumSelectLayout, R.drawable.gray_bg_shape, null, name + "\n", 0.096F, R.color.gray_787878);
		
		ArrayList<String> numbers = intent.getStringArrayListExtra("Numbers");
		
		for (final String number : numbers) {
			Common.CONMUNICATION_TYPE type = Common.getMobileType(number);
			// Label row showing the text from Common.getMobileType with its first 8 characters
			// dropped; it sits above the clickable number row added next.
			addItem(mobileNumSelectLayout, R.drawable.gray_bg_shape, null, type.getValue().substring(8), 0.0713F, R.color.gray_787878);
			addItem(mobileNumSelectLayout, R.drawable.gray_bg_dark, new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("Number", number);
					setResult(0, intent);
					finish();
				}
			}, number, 0.04137F, R.color.phone_text);
		}
		
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		
		abTitleBar.setTitleText(R.string.contacts);
		abTitleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.CENTER);
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.putExtra("Number", "");
				setResult(0, intent);
				finish();
			}
		});
	}
	
	/**
	 * Row height is a fraction of the screen height: with heightPixels 1920, weight 0.096 gives
	 * (int)184.32 = 184 pixels, and 0.04137 gives (int)79.43 = 79.
	 */
	private void addItem(LinearLayout container, int background, final Runnable action, String value, float weight, int color) {
		// The item is inflated without a parent, so the layout params below are set by hand rather
		// than taken from the XML.
		View v = getLayoutInflater().inflate(R.layout.mobile_select_item,null);
		LinearLayout linear = (LinearLayout) v.findViewById(R.id.mobile_select_item);
		//按屏幕高度比例设置条目高度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		MyLog.i("metrics.heightPixels#" + ((int)(dm.heightPixels * weight)));
		
		ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(dm.heightPixels * weight));
		para.height = (int)(dm.heightPixels * weight);
		linear.setLayoutParams(para);
		
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setBackgroundResource(background);
		
		TextView showValue = (TextView) linear.findViewById(R.id.item_content);
		showValue.setTextColor(getResources().getColorStateList(color));
		showValue.setText(value);
		
		if (action != null) {
			linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					action.run();
				}
			});
		}
		// The inflated root, not the inner row, joins the container, so rows appear in call order.
		container.addView(v);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("Number", "");
		setResult(0, intent);
		super.onBackPressed();
	}

}
