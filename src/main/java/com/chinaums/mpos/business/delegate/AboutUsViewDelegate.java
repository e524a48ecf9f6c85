/*
 * Fills the about page. During initLayout it sets text that depends on screen orientation, sizes a
 * row to a fraction of screen height, and shows the installed version name. It also manages one
 * lazily built dialog with confirm and cancel buttons: showDailSelectionDialog builds it on first
 * use, reuses it afterwards and binds the listeners when it is shown, and closeDailSelectionDialog
 * cancels it if it is visible.
 */
package com.chinaums.mpos.business.delegate;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.JDTextView;

public class AboutUsViewDelegate extends AbMposBaseViewDelegate
{

	/**
	 * Null until the first showDailSelectionDialog call, then kept for reuse.
	 */
	private Dialog mDialog;

	@Override
	public int getRootLayoutId()
	{
		return R.layout.activity_about_us;
	}

	@Override
	public int getOptionsMenuId()
	{
		return 0;
	}

	@Override
	public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.initLayout(inflater, container, savedInstanceState);
		fillAboutUsContent();
		fillVersionContent();
	}

	@Override
	public int getPageTitleId()
	{
		return R.string.about_us_title;
	}

	public void fillAboutUsContent()
	{
		try
		{
			JDTextView textView2 = (JDTextView) get(R.id.textView2);
			JDTextView ordercomNo = (JDTextView) get(R.id.ordercom_no);
			// A screen height below the width, for example height 800 and width 1280, selects
			// about_us_context2; an equal or taller screen picks about_us_context1.
			if (DataManager.getScreen_height() < DataManager.getScreen_width())
			{
				textView2.setText(getActivity().getResources().getString(R.string.about_us_context2));
			}
			else
			{
				textView2.setText(getActivity().getResources().getString(R.string.about_us_context1));
			}
			ordercomNo.setText(getActivity().getResources().getString(R.string.about_us_context3));
		}
		catch (Exception e)
		{
			// Any failure here, such as a missing view, is only logged, and the row sizing below
			// still runs.
			MyLog.e("", e);
		}
		ViewGroup.LayoutParams lp = get(R.id.linear_buy).getLayoutParams();
		// The row gets 7.04% of the display height, e.g. 1920 px gives (int)135.168 = 135 px.
		lp.height = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.0704);
		get(R.id.linear_buy).setLayoutParams(lp);
	}

	public void fillVersionContent()
	{
		PackageManager manager = getActivity().getPackageManager();
		// Stays empty if the package lookup fails, so the label then shows with no version after
		// it.
		String version = "";
		try
		{
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			if (info != null)
			{
				version = info.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			MyLog.e("获取app版本异常", e);
		}

		((TextView) get(R.id.about_version_name)).setText(getActivity().getResources().getString(R.string.label_version)
				+ version);
	}

	public void showDailSelectionDialog(View.OnClickListener okBtnListener, View.OnClickListener cancelBtnlistener)
	{
		if (mDialog == null)
		{
			mDialog = createDailSelectionDialog();
		}
		// Listeners are bound only when the dialog goes from hidden to shown; a call while it is
		// already showing keeps the earlier listeners.
		if (!mDialog.isShowing())
		{
			mDialog.show();
			Button btn_confirm = (Button) mDialog.findViewById(R.id.confirm);
			btn_confirm.setOnClickListener(okBtnListener);
			Button btn_cancel = (Button) mDialog.findViewById(R.id.cancel);
			btn_cancel.setOnClickListener(cancelBtnlistener);
		}
	}

	public void closeDailSelectionDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.cancel();
		}
	}

	private Dialog createDailSelectionDialog()
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_from_bottom, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window vertically by the full display height and fills the width;
		// onWindowAttributesChanged applies these values to the window.
		wl.y = getActivity().getResources().getDisplayMetrics().heightPixels;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

}
