/*
 * Shows the payment agreement page in a WebView. The URL comes from the "pay.agreement.url" config
 * property, with a built-in fallback. The back icon closes the screen.
 */
package com.chinaums.mpos.activity.acquire;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.activity.AutoOrientationActivity;

public class MerchantAgreementView extends AutoOrientationActivity {

	@AbIocView(id = R.id.head_title)
	private TextView tvTitle;

	@AbIocView(id = R.id.help_text)
	private WebView content;

	@AbIocView(id = R.id.head_back, click = "btnClick")
	private ImageView ivBack;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.help_layout);
		
		ivBack.setVisibility(View.VISIBLE);
		
		WebSettings webSettings = content.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// LOAD_NO_CACHE makes the WebView fetch the page fresh on every open instead of reusing a
		// stored copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		tvTitle.setText(R.string.registerExplain);
		content.loadUrl(ConfigManager.getProperty("pay.agreement.url", "https://www.vendor.example/agreement.shtml"));
	}
	
	public void btnClick(View v){
		finish();
	}
}
