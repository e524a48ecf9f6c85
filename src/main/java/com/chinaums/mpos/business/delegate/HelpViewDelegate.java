/*
 * Shows a help page in a WebView and hides the layout's own header in initLayout; setTitleText
 * writes into the action bar's custom title instead. loadWebUrl configures the WebView, loads the
 * URL, and keeps later link navigation inside the same view.
 */
package com.chinaums.mpos.business.delegate;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chinaums.mpos.R;

public class HelpViewDelegate extends AbMposBaseViewDelegate {

	@Override
	public int getRootLayoutId() {
		return R.layout.help_layout;
	}

	@Override
	public int getOptionsMenuId() {
		return 0;
	}
	
	@Override
	public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initLayout(inflater, container, savedInstanceState);
		get(R.id.linear_head).setVisibility(View.GONE);
	}
	
	public void setTitleText(int textRes) {
		// A resource id of 0 leaves the current title untouched.
		if (textRes != 0) {
			TextView titleTv = (TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.head_title);
			titleTv.setText(textRes);
		}
	}
	
	public void loadWebUrl(String url) {
		WebView content = (WebView) get(R.id.help_text);
		WebSettings webSettings=content.getSettings();
		
		// These two setters exist only from API level 16, hence the version check.
		if (Build.VERSION.SDK_INT >= 16) {
	        // 禁止file:// 页面访问其他文件或跨域内容
	        webSettings.setAllowFileAccessFromFileURLs(false); 
	        webSettings.setAllowUniversalAccessFromFileURLs(false); 
		}
		webSettings.setAllowFileAccess(true); 
		// 关闭缩放工具  
		webSettings.setBuiltInZoomControls(false);  
		// 单列布局  
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 优先使用缓存  
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// The client is attached after loadUrl is issued; links followed later load in this
		// WebView because shouldOverrideUrlLoading returns true.
		content.loadUrl(url);
		// 链接在当前WebView中打开
		content.setWebViewClient(new WebViewClient() {  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public int getPageTitleId() {
		return 0;
	}
}
