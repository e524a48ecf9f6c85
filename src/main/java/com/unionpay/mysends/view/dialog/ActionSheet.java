/*
 * Builds and shows a full-width dialog anchored at the bottom, with two text rows. Tapping a row
 * reports its index and then dismisses the dialog. Touching outside cancels instead and goes only
 * to the optional cancel listener.
 */
package com.unionpay.mysends.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;

/**
 * 仿ios底部弹出的选择框：删除(0)、取消(1)
 */
public class ActionSheet {

	/**
	 * whichButton is the row index: 0 for the first, red row and 1 for the second.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] titles = { "删除", "取消" };
		for (int i = 0; i < titles.length; i++) {
			// The index is copied into a final local so each anonymous listener captures its own
			// value, because the loop variable cannot be captured.
			final int which = i;
			TextView item = new TextView(context);
			item.setText(titles[i]);
			item.setTextSize(18);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 30, 0, 30);
			item.setBackgroundColor(Color.WHITE);
			item.setTextColor(i == 0 ? Color.RED : Color.BLACK);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 2 px top margin leaves a gap above each row.
			params.topMargin = 2;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before dismiss, so it is called while the dialog is still
					// showing.
					actionSheetSelected.onClick(which);
					dlg.dismiss();
				}
			});
			layout.addView(item, params);
		}
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window is set to bottom gravity and full width before the content is set and the
		// dialog is shown.
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.ActionSheetAnimation);
		dlg.setCanceledOnTouchOutside(true);
		// With a null listener, a cancel is not reported to the caller.
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
