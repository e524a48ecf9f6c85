/*
 * Captures a handwritten signature for a finished transaction and passes it on to a voucher
 * screen. The sign hint's visibility follows the pad: signing hides it, clearing shows it, and
 * confirm treats a hidden hint as proof that something was drawn. Each onResume re-reads the
 * TransactionInfo extra and sets the hint and amount by VoucherType, or shows the cancel-result
 * block when transactionType is 3. On confirm, the scaled signature is saved under a random PNG
 * name in ti.signFile. It is then sent to the e-cash screen for VoucherType 4, or otherwise to
 * ElectricSignatureMsgActivity, whose OK result is relayed back to this screen's caller.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.BaseActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.view.SignaturePad;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class ElectricSignatureActivity extends BaseActivity {

	/**
	 * Request code 4097 is used when opening ElectricSignatureMsgActivity, and it is the only
	 * request code handled in onActivityResult.
	 */
	public static final int ELECTRIC_SIGNATURE_REQUEST = 4096 + 1;
	@AbIocView(id = R.id.signature_pad)
	private SignaturePad mSignaturePad;
	@AbIocView(id = R.id.dzqm_back, click = "btnClick")
	private ImageView mIvBack;

	@AbIocView(id = R.id.dzqm_signature_ok, click = "btnClick")
	private ImageView mIvSignatureOk;

	@AbIocView(id = R.id.signature_close, click = "btnClick")
	private ImageView mIvClear;
	@AbIocView(id = R.id.dzqm_account)
	private TextView mTvAccout;
	@AbIocView(id = R.id.sign_hint)
	private TextView mTvSignHint;
	@AbIocView(id = R.id.transaction_cancel_accout)
	private TextView transactionCancelAccout;
	@AbIocView(id = R.id.liner_result)
	private LinearLayout transactionResult;

	@AbIocView(id = R.id.liner_cancel_result)
	private LinearLayout transactionCancelResult;

	@AbIocView(id = R.id.tv_des2)
	private TextView tvDes2;

	private TransactionInfo ti;
	/**
	 * This flag is true only for VoucherType 4, and it decides which follow-up screen the confirm
	 * button opens.
	 */
	private boolean isEcashVoucher;
	/**
	 * Holds the "TransactionBundle" extra, which is read only for e-cash vouchers and passed on
	 * unchanged.
	 */
	private Bundle tiBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Env.isPadVersion) {
			setContentView(R.layout.activity_electric_sign_pad);
		} else {
			setContentView(R.layout.activity_electric_sign);
		}
		// The hint view doubles as the signed state, because btnClick accepts the signature only
		// when the hint is GONE.
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

			@Override
			public void onSigned() {
				mTvSignHint.setVisibility(View.GONE);
			}

			@Override
			public void onClear() {
				mTvSignHint.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so the amount and hint reflect the current intent each
		// time the screen returns to the front.
		initData();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 初始化签名页数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// The switch below dereferences ti at once, so this extra has to be present.
		ti = intent.getParcelableExtra("TransactionInfo");
		// 设置签名提示
		setTitleContent(ti);

		// For example, VoucherType 1 sets the "transaction" description and then runs the block
		// shared with types 2, 3, 7 and 8, which shows payResponse.totalAmount. Type 4 uses
		// ti.amount instead and marks the voucher as e-cash.
		switch (ti.VoucherType) {
		case 1:
			tvDes2.setText(R.string.transaction);
			// 继续按普通凭条显示金额
		case 2:
		case 3:
		case 7:
		case 8:
			isEcashVoucher = false;
			// The amount stays unset when totalAmount has no value, which leaves the layout's
			// default text in place.
			if (Common.hasValue(ti.payResponse.totalAmount)) {
				mTvAccout.setText(Common.moneyTran(""
						+ ti.payResponse.totalAmount, 1));
			}
			break;
		case 4:
			isEcashVoucher = true;
			tiBundle = getIntent().getBundleExtra("TransactionBundle");
			mTvAccout.setText(Common.moneyTran("" + ti.amount, 1));
			break;
		default:
			isEcashVoucher = false;
			if (Common.hasValue(ti.payResponse.totalAmount)) {
				mTvAccout.setText(Common.moneyTran(""
						+ ti.payResponse.totalAmount, 1));
			}
			break;
		}

		// For transactionType 3, the normal result block is hidden and the cancelled amount is
		// shown in its own block.
		if (ti.transactionType == 3) {// 撤销交易
			transactionResult.setVisibility(View.GONE);
			transactionCancelAccout.setText(Common.moneyTran(
					ti.payResponse.totalAmount, 1));
			transactionCancelResult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only VoucherTypes 2, 3 and 7 change the hint text, with 2 and 7 sharing one string; all
	 * other types keep the layout's hint.
	 */
	public void setTitleContent(final TransactionInfo ti) {
		switch (ti.VoucherType) {
		case 2:
			mTvSignHint.setText(getResources().getString(
					R.string.electric_voucher_necessary_agent_sign));
			break;
		case 3:
			mTvSignHint.setText(getResources().getString(
					R.string.electric_voucher_necessary_rtt_sign));
			break;
		case 7:
			mTvSignHint.setText(getResources().getString(
					R.string.electric_voucher_necessary_agent_sign));
			break;
		}

	}

	/**
	 * 确认签名事件统计
	 */
	public void eventClick() {
		// Sends one analytics event through MobclickAgent for each known VoucherType on confirm;
		// types without a case send nothing.
		switch (ti.VoucherType) {
		case 1:
			MobclickAgent.onEvent(this, "syt_shsk_qrqm");
			break;
		case 2:
			MobclickAgent.onEvent(this, "syt_shfk_qrqm");
			break;
		case 3:
			MobclickAgent.onEvent(this, "syt_sszz_qrqm");
			break;
		case 5:
			MobclickAgent.onEvent(this, "syt_ic_dzxjqc_qrqm");
			break;
		case 7:
			MobclickAgent.onEvent(this, "syt_ncpfk_qrqm");
			break;
		case 9:
			MobclickAgent.onEvent(this, "syt_ncpsg_edcz_qrqm");
			break;
		case 17:
			MobclickAgent.onEvent(this, "syt_sjcz_qrqm");
			break;
		case 18:
			MobclickAgent.onEvent(this, "syt_xykhk_qrqm");
			break;
		}
	}

	public void btnClick(View v) {
		if (v == mIvClear) {
			mSignaturePad.clear("clear");
		} else if (v == mIvBack) {
			finish();
		} else if (v == mIvSignatureOk) {
			// GONE means onSigned has fired since the last clear; otherwise a "signature empty"
			// hint dialog is shown and nothing is saved.
			if (mTvSignHint.getVisibility() == View.GONE) {
				eventClick();
				String signBmpName = UUID.randomUUID().toString() + ".png";
				// The signature is scaled to a fixed 237 by 119 pixels before saving, and the
				// scaled bitmap is recycled right after, so only the file name travels onward.
				Bitmap signatureBitmap = Bitmap.createScaledBitmap(mSignaturePad.getSignatureBitmap(), 237, 119, true);
				FileUtil.getInstance().saveBmp(signatureBitmap, signBmpName);
				if (signatureBitmap != null && !signatureBitmap.isRecycled()) {
					signatureBitmap.recycle();
				}
				if (isEcashVoucher) {
					/* 电子现金凭条保存签名后的页面跳转 */
					Intent ecashIntent = new Intent(this,
							EcashElectricSignatureMsgActivity.class);
					// E-cash vouchers start the next screen without waiting for a result and
					// without finishing this one.
					ti.signFile = signBmpName;
					ecashIntent.putExtra("TransactionInfo", ti);
					ecashIntent.putExtra("TransactionBundle", tiBundle);
					startActivity(ecashIntent);
				} else {
					Intent intent = new Intent(this,
							ElectricSignatureMsgActivity.class);
					ti.signFile = signBmpName;
					intent.putExtra("TransactionInfo", ti);
					// The outcome comes back through onActivityResult under
					// ELECTRIC_SIGNATURE_REQUEST.
					startActivityForResult(intent,
							ElectricSignatureActivity.ELECTRIC_SIGNATURE_REQUEST);
				}
			} else {
				DialogUtil.showHint(
						ElectricSignatureActivity.this,
						getResources().getString(R.string.sign_empty));
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ElectricSignatureActivity.ELECTRIC_SIGNATURE_REQUEST:
			switch (resultCode) {
			// On OK, the TransactionInfo and SaleSlipResult extras are copied into a fresh intent
			// for the caller. A null data intent still returns OK, just without extras, and then
			// this screen closes.
			case Activity.RESULT_OK:
				Intent intent = new Intent();
				if (data != null) {
					intent.putExtra("TransactionInfo", (Parcelable) data
							.getParcelableExtra("TransactionInfo"));
					intent.putExtra("SaleSlipResult",
							(Parcelable) data.getParcelableExtra("SaleSlipResult"));
				}
				setResult(Activity.RESULT_OK, intent);
				this.finish();
				break;

			// Any other result code leaves this screen open, so the user can sign again or go
			// back.
			default:
				break;
			}

			break;

		default:
			break;
		}
	}
}
