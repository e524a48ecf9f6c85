/*
 * Displays help content in a WebView; the launching intent supplies both the title and the page
 * location.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;

/**
 * 帮助信息页面
 * 
 * 
 */
public class HelpActivity extends AutoOrientationActivity {

	@AbIocView(click = "btnClick", id = R.id.head_back)
	private ImageView ivBack;
	@AbIocView(id = R.id.head_title)
	private TextView tvTitle;
	@AbIocView(id = R.id.help_text)
	private WebView content;

	public void btnClick(View v) {
		finish();
	}

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.help_layout);
		ivBack.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// The "title" extra is passed to setText(int), so it must be a string resource id.
		tvTitle.setText(intent.getIntExtra("title", 0));

		WebSettings webSettings = content.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// A cached copy is used whenever one exists, so a page once loaded can be shown again
		// without the network; file access allows local file URLs.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// The "url" extra is loaded exactly as the caller supplied it.
		content.loadUrl(intent.getStringExtra("url"));
	}
}
