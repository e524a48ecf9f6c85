/*
 * Shows the merchant's debit and credit card limits (month, day and single) and controls the
 * button for requesting higher limits. Views are bound through AbIocView annotations, which also
 * name this class's click handlers. initActivity inflates the layout and sizes the button.
 * setLayoutParameter reads the session's MerchantInfo to fill the limits and decide the button's
 * state, and it runs on every resume and, in the pad build, on each configuration change. The
 * button's handler then picks the next screen from the merchant level.
 */
package com.chinaums.mpos.activity.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CardLimitInfo;
import com.chinaums.mpos.model.LimitAmountInfo;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AccountManagementActivity extends AutoOrientationActivity {
	/**
	 * Each AbIocView id must exist in activity_account_administration. A click value must match
	 * the name of a public method here that takes a View.
	 */
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	@AbIocView(id = R.id.debit_card_day)
	private TextView debitCardDay;
	@AbIocView(id = R.id.debit_card_monty)
	private TextView debitCardMonty;
	@AbIocView(id = R.id.debit_card_single)
	private TextView debitCardSingle;
	@AbIocView(id = R.id.credit_card_day)
	private TextView creditCardDay;
	@AbIocView(id = R.id.credit_card_monty)
	private TextView creditCardMonty;
	@AbIocView(id = R.id.credit_card_single)
	private TextView creditCardSingle;
	

	private MerchantInfo merInfo = null;
	public LimitAmountInfo limitAmountInfo;


	@AbIocView(click = "btnClickLimitsApply", id = R.id.account_limits_apply)
	private Button btnAccountLimitsApply;


	@AbIocView(click = "account_break", id = R.id.head_back)
	private ImageView headBack;
	
	@AbIocView(id = R.id.linear_limits_apply_content)
	private LinearLayout linearLmitsApplyContent;
	
	@AbIocView(id = R.id.linear_limits_apply_tip)
	private LinearLayout linearLimitsApplyTip;
	
	// 默认额度
	@AbIocView(id = R.id.textview_default)
	private TextView textviewDefault;
	
	/**
	 * Set in initActivity to a space followed by the localized currency unit.
	 */
	public  String unit ="";

	@Override
	protected void initActivity(int orietation) {

		setAbContentView(R.layout.activity_account_administration);
		
		unit = " "+ getResources().getString(R.string.ordercom_unit);
		
		//横屏时调整按钮的高度
		ViewGroup.LayoutParams lp = btnAccountLimitsApply.getLayoutParams();
		// A screen wider than it is tall counts as landscape. For example, with a height of 720
		// and a width of 1280, the button height becomes (int)(720 * 0.15) = 108 px.
		if(DataManager.getScreen_height() < DataManager.getScreen_width()){
			lp.height = (int)(DataManager.getScreen_height() * 0.15);
			btnAccountLimitsApply.setLayoutParams(lp);
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//平板版本横竖屏切换时，刷新显示
		if(Env.isPadVersion){
			setLayoutParameter();
		}
	}

	/**
	 * 设置顶部标题栏.
	 */
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.myQuota);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on each resume, so changes in the session's merchant info, for example after
		// returning from a limit screen, are shown.
		setLayoutParameter();
	}

	public void setLayoutParameter() {
		// The button is disabled before anything else, so any exception in the steps below, such
		// as a null merchant info, leaves it disabled. The exception is only printed.
		try {
			
			//默认设置 认证提升额度按钮不可用
			btnAccountLimitsApply.setEnabled(false);

			merInfo = SessionManager.getMerchantInfo();
			limitAmountInfo = merInfo.limitAmountList;
			// Nothing is filled in or enabled unless merchantId passes Common.hasValue.
			if(Common.hasValue(merInfo.merchantId)){
				
				// The button is enabled only when merchantState is "1" and merAuditStatus is "3"
				// or "4". Every other combination keeps it disabled.
				if("1".equals(merInfo.merchantState)){ //商户状态为正式
					if("3".equals(merInfo.merAuditStatus) || "4".equals(merInfo.merAuditStatus)){ //审核未提额  或者提额失败
						//提供认证提升额度
						btnAccountLimitsApply.setEnabled(true);
					}
				}else if("2".equals(merInfo.merAuditStatus)){ //审核失败
					
				}
				
				// Each entry is matched by its name, and names other than Month, Single and Day
				// are ignored. If a name repeats, the last entry wins. A null debitCard or
				// creditCard list throws into the catch, so the later fields and the level-55
				// check are skipped.
				if (limitAmountInfo != null) {
					List<CardLimitInfo> debitLimits = limitAmountInfo.debitCard;
					for (CardLimitInfo info : debitLimits) {
						if ("Month".equals(info.name)) {
							debitCardMonty.setText(info.value);
						}
						if ("Single".equals(info.name)) {
							debitCardSingle.setText(info.value);
						}
						if ("Day".equals(info.name)) {
							debitCardDay.setText(info.value);
						}
					}

					List<CardLimitInfo> creLimits = limitAmountInfo.creditCard;

					for (CardLimitInfo info : creLimits) {
						if ("Month".equals(info.name)) {
							creditCardMonty.setText(info.value);
						}
						if ("Single".equals(info.name)) {
							creditCardSingle.setText(info.value);
						}
						if ("Day".equals(info.name)) {
							creditCardDay.setText(info.value);
						}
					}
				}
				
				// For level 55 the button is hidden with GONE. No shown code sets it visible
				// again.
				if("55".equals(merInfo.merchantLevel)){
					//商户等级55不显示该按钮
					btnAccountLimitsApply.setVisibility(View.GONE);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 修改密码
	public void btnClickModifyPwd(View v) {

		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		this.startActivity(intent);
	}

	// 提升额度
	public void btnClickLimitsApply(View v) {
		//umeng计数
		MobclickAgent.onEvent(this, "syt_wd_sked_tged");

		// Level "51" opens LimitsIncreaseActivity. Every other level, including "52", opens
		// DialLimitsIncreaseActivity.
		if ("51".equals(merInfo.merchantLevel)) {
			Intent intent = new Intent(this, LimitsIncreaseActivity.class);
			this.startActivity(intent);
		}else if ("52".equals(merInfo.merchantLevel)) {	
			Intent intent = new Intent(this, DialLimitsIncreaseActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, DialLimitsIncreaseActivity.class);
			this.startActivity(intent);
		}
	}

	
	// 返回键返回
	public void account_break(View v) {

		this.finish();

	}
}
