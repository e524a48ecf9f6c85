/*
 * Shows one registration agreement in a WebView. The protocol_name extra supplies the title, with
 * the 《 and 》 marks removed, and it selects which of the three configured agreement URLs to load.
 * Each URL comes from ConfigManager with a built-in default. A name matching none of the three
 * keeps the protocol1 URL from the field initializer. The WebViewClient cancels loading on SSL
 * errors and keeps every link navigation inside this WebView.
 */
package com.chinaums.mpos.activity.user;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.MyLog;

/**
 * 注册帮助
 * 
 * 
 */
public class RegisterHelpActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.help_text)
	private WebView content;
	/**
	 * The initial value is the same lookup as for protocol1, so an unmatched protocol name still
	 * loads the first agreement.
	 */
	private String url = ConfigManager.getProperty("register.protocol1.url", "https://www.pay-service.example/agreements/t20170828_25546.shtml");
	@AbIocView(id = R.id.head_title)
	private TextView tvTitle;
	@AbIocView(click = "btnClick", id = R.id.head_back)
	private ImageView ivBack;
	private String titleName;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.help_layout);
		
		// 获取传过来的文件名称
		Intent intent = this.getIntent();
		try {
			// The extra is put there by IntentSpan in RegisterActivity and holds the matched
			// protocol text.
			titleName = intent.getStringExtra("protocol_name");
		} catch (Exception e) {
			MyLog.d(e.getMessage());
		}

		ivBack.setVisibility(View.VISIBLE);
		WebSettings webSettings = content.getSettings();
		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        //android 5.0以上默认不支持Mixed Content
	        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	      }
		  if(Build.VERSION.SDK_INT >= 16){//JELLY_BEAN
	            // From API 16, JavaScript running in file URLs may not read other files or other
	            // origins. Plain file access is still allowed below.
	            webSettings.setAllowFileAccessFromFileURLs(false);
	            webSettings.setAllowUniversalAccessFromFileURLs(false);
	        }
	      webSettings.setAllowFileAccess(true);
		  webSettings.setBuiltInZoomControls(false);
		  webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	      // LOAD_NO_CACHE fetches the agreement from the network on every open.
	      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	      webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	      // For example, "《X》" becomes the title "X".
	      tvTitle.setText(titleName.replace("《", "").replace("》", ""));
		// The name is compared to the same three strings that RegisterActivity turned into links.
		if (getString(R.string.register_protocol1).equals(titleName)) {
			url = ConfigManager.getProperty("register.protocol1.url", "https://www.pay-service.example/agreements/t20170828_25546.shtml");
		} else if (getString(R.string.register_protocol2).equals(titleName)) {
			url = ConfigManager.getProperty("register.protocol2.url", "https://www.pay-service.example/agreements/t20170828_25548.shtml");
		} else if (getString(R.string.register_protocol3).equals(titleName)) {
			url = ConfigManager.getProperty("register.protocol3.url", "https://www.pay-service.example/agreements/t20170828_25547.shtml");
		}
		
		// 在当前页面加载一个网页
		content.loadUrl(url);
		content.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				  // Cancelling stops the page from loading when the certificate check fails.
				  handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});

	}
	/**
	 * Bound to the head_back click.
	 */
	public void btnClick(View v) {
		finish();
	}

}
