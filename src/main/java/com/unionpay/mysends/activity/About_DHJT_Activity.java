/*
 * Shows the service agreement screen. onCreate sets a layout that holds the agreement text, titles
 * the action bar, and makes the bar's back control close the screen.
 */
package com.unionpay.mysends.activity;

import android.os.Bundle;
import android.view.View;

import com.unionpay.mysends.R;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

/**
 * 服务协议页面，协议正文在布局中
 */
public class About_DHJT_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_about_dhjt_activity);
		// The view model returned here gives access to the bar's center title and its back view,
		// which the next two steps use.
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(this);
		actionBarView.getActionBarCenter().setText("服务协议");
		actionBarView.getBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only finishes this activity, so the user returns to whichever screen
				// started it.
				finish();
			}
		});
	}
}
