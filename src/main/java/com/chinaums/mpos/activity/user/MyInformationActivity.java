/*
 * Fills a read-only account screen from the session: the login name, the merchant's name and id,
 * the settlement bank account, and whether signature-free and PIN-free quick payment are on. The
 * annotated fields are bound to layout views by id, and the back icon is bound to account_break.
 * Everything is set once in initActivity. When the session has no merchant with a merchantId, each
 * merchant and bank field shows the "not opened receivables" text instead.
 */
package com.chinaums.mpos.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.util.Common;

/**
 * 我的信息
 * 
 */
public class MyInformationActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.head_title)
	private TextView head_title;
	
	@AbIocView(id = R.id.account_name)
	private TextView tvAccountName;
	@AbIocView(id = R.id.account_merchant_name)
	private TextView tvMerchantName;
	@AbIocView(id = R.id.account_merchant_id)
	private TextView tvMerchantId;

	@AbIocView(id = R.id.bank_account_name)
	private TextView bank_account_name;
	@AbIocView(id = R.id.bank_account_no)
	private TextView bank_account_no;
	@AbIocView(id = R.id.bank_name)
	private TextView bank_name;
	@AbIocView(id = R.id.signatureLessStatus)
	private TextView signatureLessStatus;
	@AbIocView(click="account_break",id = R.id.head_back)
	private ImageView head_back;
	@AbIocView(id = R.id.isSupportQpsWithoutPin)
	private TextView isSupportQpsWithoutPinStatus;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_my_information);

		head_title.setText(R.string.myInfomation);
		// merchantInfo may be null here. The two flag blocks below guard with hasMerchantInfo and
		// the account block guards with a null check. Without merchant info, neither flag branch
		// runs.
		MerchantInfo merchantInfo = SessionManager.getMerchantInfo();
		String userId = SessionManager.getLoginName();
		tvAccountName.setText(userId);
		
		// Only the string "1" counts as signature-free. Any other value, including null, shows the
		// "no" text.
		if (SessionManager.hasMerchantInfo() && "1".equals(merchantInfo.isSupportSignatureLess)) {
			signatureLessStatus.setText(R.string.signatureLess_Y);
		} else if(SessionManager.hasMerchantInfo()) {
			signatureLessStatus.setText(R.string.signatureLess_N);
		} 
		// PIN-free quick payment shows "yes" when isNeedPIN is false. It reuses the signature-less
		// yes/no strings.
		if (SessionManager.hasMerchantInfo() && !merchantInfo.isNeedPIN) {
			isSupportQpsWithoutPinStatus.setText(R.string.signatureLess_Y);
		} else if(SessionManager.hasMerchantInfo()) {
			isSupportQpsWithoutPinStatus.setText(R.string.signatureLess_N);
		} 

		// A merchant whose merchantId has no value is treated like no merchant at all. The
		// PIN-free status keeps whatever the block above set.
		if (merchantInfo != null && Common.hasValue(merchantInfo.merchantId)) {
			tvMerchantName.setText(merchantInfo.merchantName);
			tvMerchantId.setText(merchantInfo.merchantId);
			bank_account_name.setText(merchantInfo.accountName);

			// The account number is shown through Common.getFormatCardNo rather than raw.
			bank_account_no
					.setText(Common.getFormatCardNo(merchantInfo.accountNo));

			bank_name.setText(merchantInfo.bankName);
		} else {
			tvMerchantName.setText(R.string.not_opened_receivables);
			tvMerchantId.setText(R.string.not_opened_receivables);
			bank_account_name.setText(R.string.not_opened_receivables);

			bank_account_no.setText(R.string.not_opened_receivables);
			bank_name.setText(R.string.not_opened_receivables);
			signatureLessStatus.setText(R.string.not_opened_receivables);
		}
	}

	/**
	 * Bound to the head_back click through the annotation on head_back.
	 */
	public void account_break(View v) {
		this.finish();
	}
}
