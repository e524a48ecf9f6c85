/*
 * Shows the app's About screen: initActivity fills in the installed version name, picks a
 * description text by screen orientation and sizes the call row, and the title bar hook sets a
 * centred title. Tapping the call row opens a bottom dialog built in showChooseDialog; its confirm
 * button logs an analytics event and dials the number shown on screen, while cancel only closes
 * it.
 */
package com.chinaums.mpos.activity.management;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.JDTextView;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.about_version_name)
	private TextView aboutVersionName;

	@AbIocView(id = R.id.text_call_number)
	private TextView textCallNumber;

	@AbIocView(click = "btnClickCallCustomerService", id = R.id.linear_buy)
	private LinearLayout call_layout;

	@AbIocView(id = R.id.textView2)
	private JDTextView tvDesOne;

	@AbIocView(id = R.id.ordercom_no)
	private JDTextView tvDesTwo;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_about_us);
		// Stays empty if the package lookup fails, so the label then shows only the version
		// prefix.
		String version = "";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager
					.getPackageInfo(this.getPackageName(), 0);
			if (info != null) {
				version = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		aboutVersionName.setText(getResources().getString(
				R.string.label_version) + version);

		// 平板横竖屏
		try {
			// Height below width means landscape, which gets the second text; for example 1280
			// wide by 800 high selects about_us_context2, while 800 by 1280 selects the first.
			if (DataManager.getScreen_height() < DataManager.getScreen_width()) {
				tvDesOne.setText(getResources().getString(
						R.string.about_us_context2));
			} else {
				tvDesOne.setText(getResources().getString(
						R.string.about_us_context1));
			}
			tvDesTwo.setText(getResources().getString(R.string.about_us_context3));
		} catch (Exception e) {
			MyLog.i("系统出现异常！" + e.getMessage());
			e.printStackTrace();
		}

		android.view.ViewGroup.LayoutParams lp = call_layout.getLayoutParams();
		// The call row is 7.04 percent of the display height, truncated; a 1920 pixel tall display
		// gives 135 pixels.
		lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.0704);
		call_layout.setLayoutParams(lp);

	}
    @Override    
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.about_us_title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * Holds the latest dialog so the button listeners can cancel it; each tap builds a new one.
	 */
	Dialog dialog;

	public void btnClickCallCustomerService(View v) {
		showChooseDialog();
	}

	private void showChooseDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_from_bottom,
				null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// With x at 0 and y at the full display height the window is offset downward as far as
		// possible, and it spans the screen width.
		wl.y = getResources().getDisplayMetrics().heightPixels;

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Pushes the edited attributes to the window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		// Outside taps are ignored; the buttons below close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button btn_confirm = (Button) view.findViewById(R.id.confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				MobclickAgent.onEvent(AboutUsActivity.this,
						"syt_wd_about_tel");
				
				// The dialled number is whatever text the screen currently shows, not a separate
				// constant.
				String number = String.valueOf(textCallNumber.getText());
				Common.giveACall(AboutUsActivity.this,number);
			}
		});

		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
 
}
