/*
 * Base activity that gives subclasses a modal loading dialog; showProgress and dismissProgress
 * share the mDialog field.
 */
package com.unionpay.mysends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unionpay.mysends.R;

/**
 * Activity的基类
 *
 */
public class BaseActivity extends Activity{
	
	private AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The key listener consumes the search and home keys by returning true and leaves other keys,
	 * such as back, to the dialog's default handling. The custom layout is set after show(),
	 * replacing the dialog's content once its window exists.
	 */
	public void showProgress(){
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME) {
					return true;
				}else{
					return false;
				}
			}
		};
		
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(onKeyListener);
		mDialog.show();
		mDialog.setContentView(R.layout.ms_loading_process_dialog_anim);
	}

	/**
	 * Valid only after showProgress, since mDialog is assigned nowhere else.
	 */
	public void dismissProgress(){
		mDialog.dismiss();
	}
}
