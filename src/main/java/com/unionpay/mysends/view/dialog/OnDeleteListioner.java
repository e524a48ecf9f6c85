/*
 * Callbacks to go back, delete item i, or ask whether i is deletable.
 */
package com.unionpay.mysends.view.dialog;

public interface OnDeleteListioner {
	void onBack();
	void onDelete(int i);
	boolean isCandelete(int i);
}
