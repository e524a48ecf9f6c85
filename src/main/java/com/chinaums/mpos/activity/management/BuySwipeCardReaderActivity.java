/*
 * Shows where to buy a card reader: initActivity sets the layout and title, the back icon finishes
 * the activity, the call row dials the customer service number from resources except on the pad
 * build, and textClickEmall opens the shop address shown on screen in a browser chooser.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;

public class BuySwipeCardReaderActivity extends AutoOrientationActivity
{
	@AbIocView(id = R.id.buy_emall)
	private TextView buyEmall;
	@AbIocView(click = "btnClickCallCustomerService", id = R.id.linear_buy)
	private LinearLayout linearAboutUs;

	@AbIocView(id = R.id.text_call_number)
	private TextView textCallNumber;

	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@AbIocView(click = "btnClickBuyBack", id = R.id.head_back)
	private ImageView headBack;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_buy_swipe_card_reader);
		headTitle.setText(R.string.buycard_title);

	}

	// 关闭activity
	public void btnClickBuyBack(View v){
		finish();
	}
	
	/** 点击拨打客服电话 */
	public void btnClickCallCustomerService(View v) {
		// On the pad build the tap does nothing.
		if (!Env.isPadVersion) {
			Common.giveACall(this,getResources().getString(R.string.umsPhoneNum));
		}
	}
	
	public void textClickEmall(View v){
		Intent it = new Intent(Intent.ACTION_VIEW);
		// 需要带协议头，否则浏览器无法处理
		it.setData(Uri.parse("http://www."+buyEmall.getText().toString().trim()));
		it = Intent.createChooser(it,null);
		startActivity(it);
		
	}

}
