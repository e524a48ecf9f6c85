/*
 * Builds modal dialogs from inflated layouts. Each one uses dialogStyle and setCancelable(false),
 * so only its buttons close it. submitFaild and orderSubmitDialog set the static
 * Constans.isSubmitSuccess to true from a button, and orderSubmitDialog also finishes the host
 * activity. Each call creates a new Dialog and keeps no reference to it.
 */
package com.unionpay.mysends.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.utils.L;

public class BasicDialog {
	/**
	 * Shows the ms_dialog_cancel layout with its default text; the cancel button dismisses it.
	 */
	public void CancleDialog(final Activity activity) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.ms_dialog_cancel, null);
		final Button cancel = (Button) v.findViewById(R.id.btn_cancel_dialog);
		final Button sure = (Button) v.findViewById(R.id.btn_sure_dialog);
		final Dialog mDialog = new Dialog(activity, R.style.dialogStyle);
		mDialog.setContentView(v);
		mDialog.setCancelable(false);
		mDialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * The OK button is the only way to close this dialog.
	 */
	public void serverClause(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.ms_dialog_server_clause, null);
		final Button btn = (Button) v.findViewById(R.id.btn_ok_dialog);
		final Dialog cDialog = new Dialog(context, R.style.dialogStyle);
		cDialog.setContentView(v);
		cDialog.setCancelable(false);
		cDialog.show();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
	}

	/**
	 * 提交订单完成后弹出的弹窗
	 * @param activity
	 * @param orderNumber
	 * @param msg
	 */
	public void orderSubmitDialog(final Activity activity,
			String orderNumber, String msg) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.ms_dialog_order_submit, null);
		TextView tv_status = (TextView) v
				.findViewById(R.id.tv_status_dialog_orderSubmit);
		ImageView tv_image = (ImageView) v
				.findViewById(R.id.tv_image_dialog_orderSubmit);
		TextView tv_order = (TextView) v
				.findViewById(R.id.tv_order_dialog_orderSubmit);
		TextView tv_collect = (TextView) v
				.findViewById(R.id.tv_collect_dialog_orderSubmit);
		final Button btn = (Button) v
				.findViewById(R.id.btn_sure_dialog_orderSubmit);
		// The layout shows success by default. Any msg without "下单成功" swaps in the failure text
		// and image and hides the order and collect lines; msg must be non-null.
		if (msg.contains("下单成功")) {
			tv_order.setText(orderNumber);
		} else {
			tv_status.setText("提交订单失败");
			tv_image.setImageResource(R.drawable.ms_submit_fail);
			tv_order.setVisibility(View.GONE);
			tv_collect.setVisibility(View.GONE);
		}

		final Dialog dialog = new Dialog(activity, R.style.dialogStyle);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.show();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set on both the success and the failure layout, before the dialog closes and the
				// activity finishes.
				Constans.isSubmitSuccess = true;
				L.e("lg", "onClick == " + Constans.isSubmitSuccess);
				dialog.dismiss();
				activity.finish();
			}
		});

	}

	/**
	 * 提交订单失败的时候弹出的弹窗
	 * 
	 * @param activity
	 */
	public void submitFaild(final Activity activity, String msg) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.ms_dialog_cancel, null);
		// Reuses the cancel-dialog layout, replacing its text with msg and relabelling the confirm
		// button.
		TextView content = (TextView) v.findViewById(R.id.tv_conten_dialog);
		content.setText(msg);
		final Button cancel = (Button) v.findViewById(R.id.btn_cancel_dialog);
		final Button sure = (Button) v.findViewById(R.id.btn_sure_dialog);
		sure.setText("确定");
		final Dialog mDialog = new Dialog(activity, R.style.dialogStyle);
		mDialog.setContentView(v);
		mDialog.setCancelable(false);
		mDialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike cancel, confirming also sets Constans.isSubmitSuccess; the host activity
				// stays open.
				mDialog.dismiss();
				Constans.isSubmitSuccess = true;
			}
		});

	}

}
