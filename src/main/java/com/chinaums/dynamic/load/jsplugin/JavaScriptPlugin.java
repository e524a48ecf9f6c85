/*
 * Gives a business web view an exit action that sets its back count to -1 and then navigates back.
 */
package com.chinaums.dynamic.load.jsplugin;

import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.util.MyDynBizLog;

public class JavaScriptPlugin {
	
	private static JavaScriptPlugin mInstance = null;
	private AbsBizWebView bizWebView;
	
	public static JavaScriptPlugin getInstance(AbsBizWebView bizWebView) {
		// Each call builds a new instance and overwrites the static field, so the last view passed
		// wins.
		mInstance = new JavaScriptPlugin(bizWebView);
		return mInstance;
	}

	private JavaScriptPlugin(AbsBizWebView bizWebView) {
		this.bizWebView = bizWebView;
	}
	
	public void exitWebApp() {
		MyDynBizLog.d("exitWebApp");
		// Failures are logged rather than thrown, so callers never see an exception.
		try {
			bizWebView.setBackNum(-1);
			bizWebView.back();
		} catch (Exception e) {
			MyDynBizLog.e("", e);
		}
	}

}
