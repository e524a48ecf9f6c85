/*
 * Shows an order summary before a card payment and then runs the payment flow. initActivity picks
 * a layout from the "optType" extra ("REAL" or "MOBILE") and turns the "MAP" extra's entries into
 * rows in layoutContainer, either through fillRealItems or through ViewInit, mobileTextView and
 * moneyLayout. While building the rows it also captures orderNo. The confirm button starts
 * BoxSwipeActivity with a TransactionInfo built from optType and orderNo. onActivityResult then
 * either forwards the returned TransactionInfo to ElectricVoucherActivity or shows its error, so
 * optType keeps layout, request and result handling on the same branch.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.model.SerializableMap;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderConfirmActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.layout_container) private LinearLayout layoutContainer;
	@AbIocView(id = R.id.determine_next, click = "btnDetermineNext") private Button determineNext;
	
	public String mobileOperatorId = "";
	public String mobileOperatorName = "";
	public String orderTime;
	/**
	 * Set from the map entry whose key equals the phone_no string and sent as the orderId of the
	 * swipe request; it stays empty when no such key exists.
	 */
	public String orderNo = "";
	public String rechargeAmount;
	public String phoneNumber = "";
	private String optType = "";
	// 跳转到刷卡界面的 requestCode
	public static final int MOBILE_BOX_REQUEST = 8;

	@Override
	protected void initActivity(int orietation) {
		Intent intent = getIntent();
		
		optType = intent.getStringExtra("optType");
		if("REAL".equals(optType)){
			setAbContentView(R.layout.activity_order_info_confirm);
			determineNext.setText(getResources().getString(R.string.receive_payment_go_pay));
		}
		if("MOBILE".equals(optType))
		{
			setAbContentView(R.layout.activity_mobile_recharge_confirm);
			determineNext.setText(getResources().getString(R.string.swipecard_mecharge));
		}
			// The "MAP" extra must be a SerializableMap; rows are appended in whatever order its
			// key set yields them.
			SerializableMap tmpmap = (SerializableMap) intent.getExtras().get("MAP");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			Map<String, Object> map = tmpmap.getMap();
			Iterator<String> it = map.keySet().iterator();
			if("REAL".equals(optType))
				fillRealItems(map);
			else
				while (it.hasNext()) {
					String key = it.next();
					Object value = map.get(key);
					// Matching phone_no only records orderNo; the entry still goes through the
					// checks below and gets its own row.
					if (key.equals(getResources().getString(R.string.phone_no))) {
						orderNo = String.valueOf(value);
					}
					// Values under the phone_no2 key must be a String[] with at least two
					// elements, because mobileTextView reads indexes 0 and 1.
					if (key.equals(getResources().getString(R.string.phone_no2))) {
						mobileTextView(key, (String[]) value);
					} else if (key.indexOf(getResources().getString(R.string.order_confirm_fee)) > 0  
							|| key.indexOf(getResources().getString(R.string.order_confirm_amount)) > 0) {
						// The indexOf > 0 test needs the fee or amount text to appear after the
						// first character, so a key that begins with that text gives 0 and falls
						// through to ViewInit instead of moneyLayout.
						moneyLayout(key, String.valueOf(value));
					} else {
						ViewInit(key, String.valueOf(value));
					}
				}

	}
	/*
	 * REAL 模式下的订单条目
	 */
	private void fillRealItems(Map<String,Object> map){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales a 1334-pixel design height to the real screen, multiplying before dividing so
		// integer math keeps its precision; for example, a 1920-pixel-high screen gives
		// 1920*90/1334 = 129 and 1920*114/1334 = 164.
		int height90 = dm.heightPixels * 90 / 1334;
		int height114 = dm.heightPixels * 114 / 1334;
		// The cast needs button_layout to sit inside a LinearLayout.
		LinearLayout.LayoutParams amountlp = (LinearLayout.LayoutParams) findViewById(R.id.button_layout).getLayoutParams();
		amountlp.height = height90;
		findViewById(R.id.button_layout).setLayoutParams(amountlp);
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Object value = map.get(key);
			if (key.equals(getResources().getString(R.string.phone_no))) {
				orderNo = String.valueOf(value);
			}
			int dimSize = (int)getResources().getDimension(R.dimen.normal_text_size);
			int textColor = getResources().getColor(R.color.black);
            int layoutHeight = height90;
            String valuePostfix = "";
			// Uses the same indexOf > 0 rule as initActivity; a matching row gets a larger red
			// value, the taller height and the phone_mo suffix, and its value must be a String for
			// moneyTran.
			if(key.indexOf(getResources().getString(R.string.order_confirm_fee)) > 0 || key.indexOf(getResources().getString(R.string.order_confirm_amount)) > 0){
                dimSize = (int)getResources().getDimension(R.dimen.large_text_size);
                textColor = getResources().getColor(R.color.red_e4130a);
                layoutHeight = height114;
				value = Common.moneyTran((String)value,1);
				valuePostfix =getResources().getString(R.string.phone_mo);
			}
			// Card-number values must also be Strings; they are reformatted with getFormatCardNo
			// before they are shown.
			if(key.equals(getResources().getString(R.string.real_time_order_card))){
				value = Common.getFormatCardNo((String)value);
			}
			// The row is inflated without a parent, so it has no layout params until addView gives
			// it LinearLayout defaults; reading and casting them before it is added would fail.
			LinearLayout inflaterLayout = (LinearLayout) layoutInflater.inflate(R.layout.receive_goods_payment_order_confirm_item, null);
			layoutContainer.addView(inflaterLayout);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) inflaterLayout.getLayoutParams();
			lp.height = layoutHeight;
			inflaterLayout.setLayoutParams(lp);
			TextView itemKey = (TextView) inflaterLayout.findViewById(R.id.item_key);
			TextView itemValue = (TextView) inflaterLayout.findViewById(R.id.item_value);
			itemValue.setTextColor(textColor);
			itemValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimSize);
			itemKey.setText(key);
			itemValue.setText(value + valuePostfix);
		}
		// Only the last row shows its bottom divider, and the child-count check skips this step
		// when the map was empty.
		if(layoutContainer.getChildCount() > 0){
			LinearLayout inflaterLayout = (LinearLayout) layoutContainer.getChildAt(layoutContainer.getChildCount() - 1);
			inflaterLayout.findViewById(R.id.item_bottom_divider).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.phone_text);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	public void btnDetermineBreak(View v) {
		finish();
	};

	/**
	 * Builds an IC-capable, non-reversible card transaction whose msgType, VoucherType, title and
	 * analytics event depend on optType; any optType other than "REAL" takes the mobile branch.
	 * The swipe result comes back to onActivityResult under MOBILE_BOX_REQUEST.
	 */
	public void btnDetermineNext(View v) {
		Intent intent = new Intent(this, BoxSwipeActivity.class);
		TransactionInfo transactionInfo = new TransactionInfo();
		transactionInfo.orderId = orderNo;
		transactionInfo.supportICCard = true;
		transactionInfo.supportReversal = false;
		transactionInfo.transactionType = 1;
		transactionInfo.hint = getResources().getString(R.string.pay_without_ic_hint);
		if("REAL".equals(optType)){
			transactionInfo.VoucherType = 3;
			transactionInfo.msgType = "21000525";;
			transactionInfo.title = getResources().getString(R.string.receive_goods_payment);;
			MobclickAgent.onEvent(this, "syt_sszz_qrzz");
		}
		else
		{
			MobclickAgent.onEvent(this, "syt_sjcz_qrcz");
			transactionInfo.VoucherType = 17;
			transactionInfo.msgType = "21000200";
			transactionInfo.title = getResources().getString(R.string.phone_charge);
		}
		intent.putExtra("TransactionInfo", transactionInfo);
		startActivityForResult(intent, MOBILE_BOX_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the swipe screen's TransactionInfo goes to the voucher screen unchanged, and
		// this screen finishes so that back navigation skips the confirmation.
		if(requestCode == MOBILE_BOX_REQUEST && resultCode == RESULT_OK){
			Intent intent = new Intent(this, ElectricVoucherActivity.class);
			Parcelable trans = data.getParcelableExtra("TransactionInfo");
			intent.putExtra("TransactionInfo", trans);
			if("REAL".equals(optType))
			{
			}
			
			startActivity(intent);
			finish();
		}
		else if(requestCode == MOBILE_BOX_REQUEST && resultCode == RESULT_CANCELED || resultCode==1000){
			if("REAL".equals(optType))
			{
			}
			
			Parcelable trans = data.getParcelableExtra("TransactionInfo");
			String showText = ((TransactionInfo)trans).resultDesc;
			PayResponse payResponse = ((TransactionInfo)trans).payResponse;
			// An error message from payResponse wins over resultDesc, and resultDesc is shown only
			// when it has a value.
			if (payResponse != null && payResponse.hasError()){
				showToast(payResponse.getErrorMsg());
			} else if (Common.hasValue(showText)) {// 显示返回的错误信息
				showToast(showText);
			}
			// Only the swipe-timeout description closes the screen; other failures leave it open
			// so the user can try again.
			if (getResources().getString(R.string.swipeCardTimeOut).equals(showText)) {
				finish();
			}
		}

	}

	/**
	 * Adds a plain key/value row. A height of 0 with weight 1 gives each row an equal share of the
	 * container, and weights 2.11 and 3.62 split the width about 37%/63% (2.11/5.73 ≈ 0.368).
	 */
	public void ViewInit(String key, String value) {
		LinearLayout mLinearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView mTextViewKey = new TextView(this);
		android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2.11f);
		mTextViewKey.setText(key);
		mTextViewKey.setTextColor(getResources().getColor(R.color.phone_text));
		// On pads the dimension is rounded by pxToDip and passed to setTextSize as sp; on phones
		// the raw pixel size is used.
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewKey.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		mLinearLayout.addView(mTextViewKey, p);
		
		TextView mTextViewValue = new TextView(this);
		if(key.equals(getResources().getString(R.string.real_time_order_card))){
			value = Common.getFormatCardNo(value);
		}
		mTextViewValue.setText(value);
		mTextViewValue.setTextColor(getResources().getColor(R.color.phone_text1));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewValue.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		
		TextPaint tpaint = mTextViewValue.getPaint();
		// Only the value in the phone_type row is drawn in fake bold.
		if (key.equals(getResources().getString(R.string.phone_type))) {
			tpaint.setFakeBoldText(true);
		}

		android.widget.LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3.62f);
		mLinearLayout.addView(mTextViewValue, p1);

		layoutContainer.addView(mLinearLayout);
	}
	
	/**
	 * Uses the same row frame as ViewInit, but the value column stacks value[0] above a smaller
	 * remark, value[1]; an array shorter than two elements throws.
	 */
	public void mobileTextView(String key,String[] value){
		LinearLayout mLinearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView mTextViewKey = new TextView(this);
		android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 2.11f);
		mTextViewKey.setText(key);
		mTextViewKey.setTextColor(getResources().getColor(R.color.phone_text));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewKey.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		mLinearLayout.addView(mTextViewKey, p);
		
		LinearLayout mobileLLnearLayout = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3.62f);
		mobileLLnearLayout.setLayoutParams(pp);
		mobileLLnearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView mTextViewValue = new TextView(this);
		mTextViewValue.setText(value[0]);
		mTextViewValue.setTextColor(getResources().getColor(R.color.order_text1));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewValue.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		
		mobileLLnearLayout.addView(mTextViewValue);
		
		TextView mTextViewValueRemark = new TextView(this);
		mTextViewValueRemark.setText(value[1]);
		mTextViewValueRemark.setTextColor(getResources().getColor(R.color.phone_text4));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewValueRemark.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_nomal_size)));
		} else {
			// Phones use a fixed 14 sp for the remark instead of a dimension resource.
			mTextViewValueRemark.setTextSize(14);
		}
		mobileLLnearLayout.addView(mTextViewValueRemark);
		
		mLinearLayout.addView(mobileLLnearLayout);
		layoutContainer.addView(mLinearLayout);
	}
	
	/**
	 * Shows the amount converted by Common.moneyTran in mode 1 with a trailing space, then the
	 * phone_mo unit in its own TextView so the two can have different colours.
	 */
	public void moneyLayout(String key,String value){
		LinearLayout mLinearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView mTextViewKey = new TextView(this);
		android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 2.11f);
		mTextViewKey.setText(key);
		mTextViewKey.setTextColor(getResources().getColor(R.color.phone_text));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewKey.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		mLinearLayout.addView(mTextViewKey, p);
		
		LinearLayout mobileLLnearLayout = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 3.62f);
		mobileLLnearLayout.setLayoutParams(pp);
		mobileLLnearLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView mTextViewValue = new TextView(this);
		mTextViewValue.setText(Common.moneyTran(value,1) + " ");
		mTextViewValue.setTextColor(getResources().getColor(R.color.phone_text3));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewValue.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		
		mobileLLnearLayout.addView(mTextViewValue);
		
		TextView mTextViewValueUnit = new TextView(this);
		mTextViewValueUnit.setText(getResources().getString(R.string.phone_mo));
		mTextViewValueUnit.setTextColor(getResources().getColor(R.color.order_text1));
		if (Env.isPadVersion) {// 判断是否是平板
			mTextViewValueUnit.setTextSize(pxToDip(this, getResources().getDimension(R.dimen.pad_big_size)));
		} else {
			mTextViewValueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
		}
		mobileLLnearLayout.addView(mTextViewValueUnit);
		
		mLinearLayout.addView(mobileLLnearLayout);
		layoutContainer.addView(mLinearLayout);
	}
	
	/**
	 * Divides by screen density and adds 0.5 so the int cast rounds to the nearest value; for
	 * example, 50 px at density 3 gives 16.67 + 0.5, which becomes 17, while 48 px gives exactly
	 * 16.
	 */
	private int pxToDip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
