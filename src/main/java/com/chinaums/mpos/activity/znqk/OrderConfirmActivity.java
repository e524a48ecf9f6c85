/*
 * Shows the order built from the scanned notes, with its ID, amount, time and the serial numbers
 * in a grid, and hands it on to ChoosePaymentActivity. The TransactionInfo and packetNo are read
 * from the intent in initAbTitleBar, which then fills the views through initData. Result code 1
 * from the payment screen closes this screen with code 1, so the earlier screens in the chain
 * close too.
 */
package com.chinaums.mpos.activity.znqk;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.model.TransactionInfo;

/**
 * 订单确认
 * 
 */
public class OrderConfirmActivity extends AutoOrientationActivity {
	@AbIocView(id = R.id.bt_nextStep, click = "nextStep")
	private View btnNextStep;

	@AbIocView(id = R.id.tv_orderId)
	private TextView tvOrderId;// 订单号
	@AbIocView(id = R.id.tv_moneyCount)
	private TextView tvMoneyCount;// 金额

	@AbIocView(id = R.id.tv_orderTime)
	private TextView tvOrderTime;// 交易时间

	@AbIocView(id = R.id.gv_moneyIDs)
	private GridView gvMoneyIDs;// 冠字号

	/**
	 * Both come from the intent, and nextStep forwards them unchanged to the payment screen.
	 */
	private TransactionInfo ti;
	private String packetNo; // 红包序号

	/**
	 * Request code 0x1001 (4097) for the payment screen launched in nextStep.
	 */
	private final int toPay = 0X1001;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_withdraw_confirm);

	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.ordercom_title);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The intent data is read here rather than in initActivity, and initData then writes it
		// into the injected views.
		ti = (TransactionInfo) this.getIntent().getParcelableExtra(
				"TransactionInfo");

		packetNo = this.getIntent().getStringExtra("packetNo");

		initData(packetNo);
	}

	public void nextStep(View view) {
		Intent intent = new Intent(this, ChoosePaymentActivity.class);
		intent.putExtra("packetNo", packetNo);
		intent.putExtra("TransactionInfo", ti);
		startActivityForResult(intent, toPay);
	}

	private void initData(String packetNo) {
		tvOrderId.setText(ti.orderId);
		// The amount is shown as a whole number with a fixed .00, so 500 becomes 500.00.
		tvMoneyCount.setText(ti.amount + ".00");
		tvOrderTime.setText(ti.remark);
		gvMoneyIDs.setAdapter(new MAdapter());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled; any other result leaves this screen open.
		if (requestCode == toPay && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	/**
	 * Grid adapter over ti.paperSalesSlipDetails, the scanned IDs; a null list counts as empty.
	 */
	class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ti.paperSalesSlipDetails == null ? 0
					: ti.paperSalesSlipDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return ti.paperSalesSlipDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// Cells are plain TextViews built in code on first use and reused afterwards, so a
			// rebind changes only the text.
			if (convertView == null) {
				tv = new TextView(OrderConfirmActivity.this.getBaseContext());
				tv.setGravity(Gravity.LEFT);
				tv.setTextSize(15);
				tv.setTextColor(OrderConfirmActivity.this.getResources()
						.getColor(R.color.textColor));
			} else {
				tv = (TextView) convertView;
			}

			tv.setText("" + ti.paperSalesSlipDetails.get(position));

			return tv;
		}

	}
}
