/*
 * Presents a two-tile menu that leads to the recharge screen or the payment screen, and decides
 * from the session's merchant list whether the menu may be used. initActivity inflates the layout,
 * sizes both tiles from the screen width and then runs checkState. checkState either shows a
 * freeze dialog, shows a dialog that closes this screen, or leaves the menu usable. The tile
 * handlers are bound by method name through the AbIocView click attributes, so renaming
 * toAmountRecharge or toAgriculturalPayment means changing those annotations too.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AgriculturalPurchaseActivity extends AutoOrientationActivity {
	
	@AbIocView(id = R.id.layout_root)
	private LinearLayout layoutRoot;
    
	@AbIocView(id = R.id.layout_amount_recharge, click = "toAmountRecharge")
	private LinearLayout layoutAmountRecharge;
	
    @AbIocView(id = R.id.layout_agricultural_payment, click = "toAgriculturalPayment")
	private LinearLayout layoutAgriculturalPayment;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_agricultural_purchase);
		
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int padding = (int) this.getResources().getDimension(R.dimen.home_function_margin);
		// Three gaps (left, middle, right) leave room for two equal tiles. For example, 1080 px
		// wide with 20 px padding gives (1080 - 60) / 2 = 510 px per tile, and 510 * 0.93
		// truncates to 474 px high.
		int edgeWidth = (width - (padding * 3)) / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				edgeWidth, (int) (edgeWidth * 0.93));
		// Both tiles share one LayoutParams instance, so they always get the same size.
		layoutAmountRecharge.setLayoutParams(layoutParams);
		layoutAgriculturalPayment.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(layoutParams1);
		
		checkState();
	}
	
	@Override
    public void onPause(){
        super.onPause();
    }
	
	/**
	 * Frozen state only matters when a matching entry exists. A null list or a list with no
	 * matching entry ends in the dialog that finishes the activity.
	 */
	private void checkState(){
		boolean canAgriPayment = false;
		boolean isFrozen = false;// 商户是否已冻结
		List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo avsMerchantInfo : avsMerchantList) {
				if ("74".equals(avsMerchantInfo.merchantType)
						&& "2".equals(avsMerchantInfo.appSubTypeId)) {
					canAgriPayment = true;
					// Any matching entry whose state is not "1" marks the merchant frozen, even if
					// another matching entry has state "1".
					if (!"1".equals(avsMerchantInfo.merchantState)) { // 商户被冻结
						isFrozen = true;
					}
				}
			}
		}

		if (canAgriPayment && isFrozen) {
			DialogUtil.showFreezeDialog(this);
		} else {
			if (avsMerchantList != null) {
				for (AvsMerchantInfo avsMerchantInfo : avsMerchantList) {
					if ("74".equals(avsMerchantInfo.merchantType)
							&& "2".equals(avsMerchantInfo.appSubTypeId)) {
						canAgriPayment = true;
					}
				}
			}
			
			if(!canAgriPayment){
				// The Runnable runs from the dialog and closes this screen, so the menu cannot be
				// used without a matching merchant entry.
				DialogUtil.showDialog(this, getResources().getString(R.string.home_merinfo_agricultural), new Runnable() {
					@Override
					public void run() {
						AgriculturalPurchaseActivity.this.finish();
					}
				});
			}
		}
	}
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.agricultural_purchase);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	
	/********************************接口定义***********************************/
	
	/**
	 * 进入农资金额充值页面
	 */
	public void toAmountRecharge(View v) {
		// Records an analytics event before navigating, as toAgriculturalPayment also does.
		MobclickAgent.onEvent(this, "syt_ncpsg_edcz");
		Intent intent = new Intent(this, AmountRechargeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 进入农资付款页面
	 */
	public void toAgriculturalPayment(View v) {
		MobclickAgent.onEvent(this, "syt_ncpfk");
		Intent intent = new Intent(this, AgriculturalPaymentActivity.class);
		startActivity(intent);
	}
}
