/*
 * Shows an amount from the "amount" intent extra, formatted by Common.moneyTran, under a title and
 * two prompt texts that callers can replace by passing string resource ids. An id of 0 keeps the
 * layout text, or the default provisions title for the heading.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;

public class ProvisionsActivity extends AutoOrientationActivity {
	@AbIocView(id = R.id.head_back, click = "btnClick")
	private ImageView headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	@AbIocView(id = R.id.provisions_balance)
	private TextView provisionsBalance;
	@AbIocView(id = R.id.text_before_money)
	private TextView textBeforeMoney;
	@AbIocView(id = R.id.provision_prompt)
	private TextView provisionPrompt;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_provisions);
		Intent intent = getIntent();
		// Missing extras read as 0, which is why 0 is treated as "use the default".
		int title = intent.getIntExtra("title", 0);
		int prompt1 = intent.getIntExtra("prompt1", 0);
		int prompt2 = intent.getIntExtra("prompt2", 0);
		if (title != 0) {
			headTitle.setText(title);
		} else {
			headTitle.setText(R.string.provisions_title);
		}
		if (prompt1 != 0) {
			textBeforeMoney.setText(prompt1);
		}
		if (prompt2 != 0) {
			provisionPrompt.setText(prompt2);
		}
		provisionsBalance.setText(Common.moneyTran(getIntent().getStringExtra("amount"), 1));
	}

	/**
	 * Bound to the back image through its annotation and simply closes the screen.
	 */
	public void btnClick(View v) {
		finish();
	}
}
