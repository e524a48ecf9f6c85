/*
 * Hosts a web page that plays video inside a dynamic-business web view, with a bottom toolbar for
 * back, home and refresh, and a full-screen player the page can request. The web view's two
 * clients feed page events back into the activity: the view client turns page loading into toolbar
 * state and treats URLs ending in play commands as playback signals, while the chrome client moves
 * the video into and out of the landscape full-screen container. The activity registers with the
 * network-change and play-status receivers so that leaving Wi-Fi or losing the network while
 * playing pauses the video through JavaScript and shows one of two mutually exclusive prompts.
 * Playback state, full-screen state and the two dialogs are plain fields shared by the activity
 * and both inner clients.
 */
package com.chinaums.mpos.activity.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.dynamic.activity.IDynamicBizActivity;
import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.cons.DynamicWebviewLoadingState;
import com.chinaums.dynamic.exception.NotUmsNativeUrlException;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.load.view.PauseHandler;
import com.chinaums.dynamic.manager.DynamicDataManager;
import com.chinaums.dynamic.util.StringUtil;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

/**
 * Listens for both network changes and play-status broadcasts through the static handler lists it
 * joins in initActivity and leaves in onDestroy.
 */
public class AdVideoServiceActivity extends AutoOrientationActivity implements IDynamicBizActivity,NetChangeReceiver.NetEventHandle,VideoPlayStatusChangeReceiver.PlayEventHandle {
	public static final String TITLE = "title";

	final private String PLAY_READY = "/PlayerReady()";
	final private String PLAY_START = "/PlayStart()";
	final private String PLAY_END = "/PlayEnd()";
	
	//是否在移动
	private boolean isMoving = false;
	/**
	 * 动态业务页面使用的WEBVIEW相关变量
	 */
	private AbsBizWebView webView;
	/**
	 * Detached from the activity in onDestroy by setActivity(null).
	 */
	private Handler dynamicHandler = new ConcreateHandler(this);
	@AbIocView(id = R.id.layout_icon_root)
	private RelativeLayout layout;
	/**
	 * 底部操作栏
	 */
	@AbIocView(id = R.id.footer_layout)
	private LinearLayout footerLayout;
	// 返回以前页面，按钮和图片
	@AbIocView(id = R.id.h5_goback_btn, click = "bottomToolbarBackClick")
	private TextView goBackBtn;
	@AbIocView(id = R.id.h5_goback_img, click = "bottomToolbarBackClick")
	private ImageView goBackImg;
	// 返回主页
	@AbIocView(id = R.id.h5_close_btn, click = "bottomToolbarBackHomeClick")
	private TextView closeBtn;
	// 刷新
	@AbIocView(id = R.id.h5_refresh_img, click = "bottomToolbarRefreshClick")
	private ImageView refreshBtn;
	/**
	 * Set when a load error is reported and read and cleared when progress reaches 100, so one
	 * error only affects the next completed load.
	 */
	private boolean isLoadError = false;
	
	//视频全屏显示相关变量
	@AbIocView(id = R.id.video_view)
	LinearLayout videoview;
	@AbIocView(id = R.id.video_webview_ll)
	LinearLayout videoWebviewLL;
	@AbIocView(id = R.id.full_play_ll)
	FrameLayout mFullPlayLL;
	/**
	 * Both are non-null only while the full-screen player is shown; mFullPlayView being non-null
	 * is what inCustomView tests.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private View mFullPlayView;

	//网络提示Dialog
	private Dialog mNoNetDialog = null;
	/**
	 * After any of showNoNetDialog, showNotWifiNetDialog or cancelDialog runs, at most one of
	 * these two dialogs is still referenced.
	 */
	private Dialog mNotWifiDialog = null;
	//是否在播放视频
	private boolean isPlaying = false;
	//全屏显示时标题菜单
	@AbIocView(id = R.id.head_menu)
	LinearLayout mHeadMenu;
	//全屏模式下左上角返回网页的图片
	@AbIocView(id = R.id.video_back)
	ImageView mToSmallPlayer;
	//视频全屏显示client
	private VideoPlayWebChromeClient mVideoPlayWebChromeClient;
	
	@Override
	protected void initActivity(int orientation) {
		setContentView(R.layout.activity_video_play);
		// Registration must come before loading so network events during the first load reach this
		// activity; onDestroy removes both entries.
		NetChangeReceiver.ehList.add(this);
		VideoPlayStatusChangeReceiver.ehList.add(this);
		initData();
		mHeadMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the full-screen header menu from reaching
				// the video below it.
				return true;
			}
		});
		mToSmallPlayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the top-left image leaves full-screen mode as the back key does.
				hideCustomView();
				return true;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initData() {
		try {
			webView = AbsBizWebView.createBizWebView(this, dynamicHandler);
			// A null web view is turned into an exception so it follows the same hint-and-finish
			// path as other setup failures.
			if (webView == null) {
				throw new Exception("不能根据参数初始化当前页面");
			}
			webView.config();

			WebSettings ws = webView.getSettings();
			// The two file-URL access switches were only added in API 16, so older devices skip
			// them.
			if(Build.VERSION.SDK_INT >= 16) {
				ws.setAllowFileAccessFromFileURLs(false);
				ws.setAllowUniversalAccessFromFileURLs(false);
			}
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			// 启用插件
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setSupportZoom(false); // 不支持缩放
			ws.setBuiltInZoomControls(false);// 不显示缩放按钮
			// 加载完成前先隐藏webView
			webView.setVisibility(View.INVISIBLE);

			// The view is kept invisible until onProgressChanged reaches 100 and decides between
			// showing it and the error background.
			webView.setWebViewClient(new HasFooterWebViewClient());
			mVideoPlayWebChromeClient = new VideoPlayWebChromeClient();
			webView.setWebChromeClient(new VideoPlayWebChromeClient());
			layout.addView(webView);
			webView.loadUrl();
		} catch (NotUmsNativeUrlException e) {
			MyLog.e("", e);
			DialogUtil.showHint(this, "页面加载地址出错，请退出客户端后重试.");
			finish();
		} catch (Exception e) {
			MyLog.e("", e);
			DialogUtil.showHint(this, "页面加载出错，请退出客户端后重试.");
			finish();
		}
	}
	
	@Override
	public void setTitleText(String titleString) {
		getTitleBar().setTitleText(titleString);
	}

	@Override
	public void initView(boolean isFullScreen, boolean isShowBottomToolbar) {
		// Full-screen here only hides the title bar; the footer is controlled separately by the
		// second flag.
		if (isFullScreen) {
			getTitleBar().setVisibility(View.GONE);
		} else {
			getTitleBar().setVisibility(View.VISIBLE);
		}
		if (!isShowBottomToolbar) {
			footerLayout.setVisibility(View.GONE);
		} else {
			footerLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void changedViewByLoadingState(
			DynamicWebviewLoadingState loadingState) {
		// A received error stops the spinner like a finished load but also records the error for
		// the next progress-100 check.
		switch (loadingState) {
		case WEBVIEW_LOADING_PAGE_STARTED:
			MyLog.d("web页面加载中.");
			// 同步刷新按钮的动画
			startAnimationInRefreshBtn();
			setGoBackBtnVisibility();
			break;
		case WEBVIEW_LOADING_PAGE_FINISHED:
			MyLog.d("web页面加载完毕.");
			stopAnimationInRefreshBtn();
			setGoBackBtnVisibility();
			break;
		case WEBVIEW_LOADING_RECEIVED_ERROR:
			MyLog.d("web页面加载出错.");
			stopAnimationInRefreshBtn();
			setGoBackBtnVisibility();
			isLoadError = true;
			break;
		}
	}

	public void bottomToolbarBackClick(View view) {
		webView.back();
	}
	public void bottomToolbarBackHomeClick(View view) {
		// The home flag is set before back() so the web view's back handling sees it on this call.
		webView.setNeedBackHome(true);
		webView.back();
	}

	public void bottomToolbarRefreshClick(View view) {
		try {
			// Restores the normal background in case the last load left the error background in
			// place.
			layout.setBackgroundResource(R.drawable.webviewbg);
			webView.reload();
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// In full-screen the back key only returns to the inline player; a second press finishes
		// the activity.
		if(inCustomView()){
			hideCustomView();
		}else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			webView.processActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}

	@Override
    public void onChangeNetType(NetChangeReceiver.NetType netType) {
		MyLog.d("AdVideoServiceActivity onChangeNetType netType="+netType);
		// Mobile data while playing leaves full-screen, pauses the page's video and asks whether
		// to continue; Wi-Fi dismisses any prompt; any other type while playing and not finishing
		// shows the no-network prompt instead.
		switch(netType) {
			case NET_3G:
			case NET_2G:
			case NET_4G:
				if (isPlaying) {
					try {
						if(inCustomView()){
							hideCustomView();
						}
						webView.loadUrl("javascript:pauseVideo()");
					} catch (Exception exception) {
					} finally {
						showNotWifiNetDialog();
					}
				}
				break;
			case NET_WIFI:
				cancelDialog();
				break;
			default:
				if (isPlaying && !isFinishing()) {
					try {
						if(inCustomView()){
							hideCustomView();
						}
						webView.loadUrl("javascript:pauseVideo()");
					} catch (Exception exception) {
					} finally {
						showNoNetDialog();
					}
				}
				break;
		}
    }

	@Override
	public void onChangePlayStatus(int playStatus) {
		// A page may report playback through the play processors instead of the command URLs.
		isPlaying = playStatus == VideoPlayStatusChangeReceiver.PLAY_STATUS_START;
	}

    @Override
	protected void onPause() {
		try {
			// Full-screen is left and the video paused before the activity loses focus, so
			// playback does not continue in the background.
			if(inCustomView()){
				hideCustomView();
			}
			webView.loadUrl("javascript:pauseVideo()");
		} catch (Exception e) {
		
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		((ConcreateHandler) dynamicHandler).setActivity(null);
		super.onDestroy();

		NetChangeReceiver.ehList.remove(this);
		VideoPlayStatusChangeReceiver.ehList.remove(this);

		// The web view is hidden at once but destroyed only after the zoom-controls timeout, once
		// zoom controls have been re-enabled; the posted runnable then clears cache and children
		// before destroy().
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					webView.clearCache(true);
					webView.removeAllViews();
					webView.destroy();
					webView = null;
					System.gc();
					return;
				}
			}, timeout);
		}
	}
	
	/**
	 * 开启刷新按钮的动画
	 */
	private void startAnimationInRefreshBtn() {
		try {
			// A running animation is left alone, so repeated page-start events do not restart the
			// spin.
			if (refreshBtn.getAnimation() == null) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anime);
				LinearInterpolator lir = new LinearInterpolator();
				anim.setInterpolator(lir);
				refreshBtn.startAnimation(anim);
				refreshBtn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Returning false leaves the event to the button's click handling while
						// the spinner runs.
						return false;
					}
				});
			}
		} catch (Exception e) {
			MyLog.e("", e);
		}

	}

	/**
	 * 关闭刷新按钮的动画
	 */
	private void stopAnimationInRefreshBtn() {
		refreshBtn.clearAnimation();
		// After loading ends, each touch event this listener receives reloads the page, and
		// returning false still lets the click handler run.
		refreshBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				webView.reload();
				return false;
			}
		});
	}

	private void setGoBackBtnVisibility() {
		// Only the text button follows the history state; the back image keeps its visibility.
		if (webView.canGoBack()) {
			goBackBtn.setVisibility(View.VISIBLE);
		} else {
			goBackBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores every message offered to it and processes none; the activity reference is only held
	 * and cleared.
	 */
	@SuppressLint("HandlerLeak")
	private class ConcreateHandler extends PauseHandler {

		protected Activity activity;

		public ConcreateHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected boolean storeMessage(Message message) {
			return true;
		}

		@Override
		protected void processMessage(Message message) {
		}

		final void setActivity(Activity activity) {
			this.activity = activity;
		}
	}
	public class VideoPlayWebChromeClient extends WebChromeClient {

		private View xprogressvideo;

		@Override
		//設置影片的預設影像
		public Bitmap getDefaultVideoPoster() {

			Resources res = AdVideoServiceActivity.this.getResources();
			// The poster bitmap is decoded on first request and reused afterwards.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(res, R.drawable.video_default_poster);
			}
			return xdefaltvideo;

		}

		Bitmap xdefaltvideo;

		 @Override
		 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			webView.OpenDialogWarning(message);
			// Confirming at once lets the page's script continue while the alert is shown
			// natively.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// A blank message is passed as an empty string; the JsResult goes to the dialog so the
			// page's confirm() gets the user's answer.
			webView.openConfirmDialog(Common.isBlank(message)?"":message, result);
			return true;
		}

		boolean initJsFrameFlag = false;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress at or below 25 rearms the flag, so each new load injects the remote script
			// once; for example 10, 30, 60 injects at 30 only.
			if(newProgress <= 25) {
				initJsFrameFlag = false;
			} else if(!initJsFrameFlag) {
				// 进度超过25%后注入一次远程js
				initJsFrameFlag = true;
				String initJsStr = DynamicDataManager.getRemoteWebJs();
				if(StringUtil.isNotBlank(initJsStr)) {
					view.loadUrl(initJsStr);
				}
			}
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100){
				// At 100 the page is shown only if some network is available and no error was
				// recorded; otherwise the error background is shown and the error flag reset for
				// the next load.
				if (Common.isAnyNetAvailable(AdVideoServiceActivity.this) && !isLoadError){
					layout.setBackgroundResource(R.drawable.webviewbg);
					webView.setVisibility(View.VISIBLE);
				}else{
					layout.setBackgroundResource(R.drawable.webview_load_error_bg);
					webView.setVisibility(View.INVISIBLE);
					isLoadError = false;
				}
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Rotation to landscape is requested before the inline container is hidden, including
			// when the request is rejected below.
			AdVideoServiceActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			videoWebviewLL.setVisibility(View.GONE);
			// If a full-screen view is already attached, the new one is declined through its own
			// callback rather than replacing the current one.
			if (inCustomView()) {
				callback.onCustomViewHidden();
				return;
			}
			videoview.addView(view);
			mFullPlayView = view;
			mCustomViewCallback = callback;
			mFullPlayLL.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Calling this when not full-screen does nothing, so hideCustomView is safe to call
			// from onPause and network events without checking first.
			if(!inCustomView()) return;
			
			AdVideoServiceActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The header menu is set invisible so the next full-screen session starts with it
			// hidden, as dispatchTouchEvent expects.
			mFullPlayView.setVisibility(View.GONE);
			
			mHeadMenu.setVisibility(View.INVISIBLE);
			videoview.removeView(mFullPlayView);
			mFullPlayView = null;
			mFullPlayLL.setVisibility(View.GONE);
			// Informs the web view that the full-screen view is gone so it can restore inline
			// playback.
			mCustomViewCallback.onCustomViewHidden();
			
			videoWebviewLL.setVisibility(View.VISIBLE);
		}
		
		public View getVideoLoadingProgressView() {
			
			// Inflated once on first request and reused for every later loading view.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(AdVideoServiceActivity.this);
				xprogressvideo = inflater.inflate(R.layout.activity_video_play_progress, null);
			}
			return xprogressvideo;

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			AdVideoServiceActivity.this.setTitle(title);
		}
		
	}
	
	// 自定义的WebViewClient，根据页面加载状态更新底部操作栏，并处理视频播放命令
	protected class HasFooterWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.d("onPageStarted", url);
			changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_STARTED);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.d("onPageFinished", url);
			changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_PAGE_FINISHED);
			super.onPageFinished(view, url);

			try {
				// Automatic image loading is turned back on after each finished page if it was
				// off.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.d("AdVideoServiceActivity In shouldOverrideUrlLoading() url=" + url);
			// Every URL starts as not playing; only a PlayStart command sets playing again, so any
			// other navigation clears the flag.
			boolean override = true;
			isPlaying = false;
			if (url != null) {
				int postion = url.lastIndexOf("/");
				if (postion != -1) {
					String command = url.substring(postion);
					//播放数据
					if (PLAY_START.equalsIgnoreCase(command)
							&& Common.isAnyNetAvailable(AdVideoServiceActivity.this.getApplicationContext())
							&& !Common.isWifiAvailable(AdVideoServiceActivity.this.getApplicationContext())) {
						// PlayStart on mobile data marks playback, pauses the video at once and
						// asks whether to continue over the mobile network.
						isPlaying = true;
						try {
							webView.loadUrl("javascript:pauseVideo()");
						} catch (Exception exception) {
							override = true;
						} finally {
							showNotWifiNetDialog();
						}
					} else if (PLAY_START.equalsIgnoreCase(command)
							&& Common.isAnyNetAvailable(AdVideoServiceActivity.this.getApplicationContext())
							&& Common.isWifiAvailable(AdVideoServiceActivity.this.getApplicationContext())) {
						// On Wi-Fi the video keeps playing and no prompt is shown.
						isPlaying = true;
					} else if (PLAY_START.equalsIgnoreCase(command)
							&& !Common.isAnyNetAvailable(AdVideoServiceActivity.this.getApplicationContext())) {
						// PlayStart without any network pauses the video and shows the no-network
						// prompt.
						isPlaying = true;
						try {
							webView.loadUrl("javascript:pauseVideo()");
						} catch (Exception exception) {
							override = true;
						} finally {
							showNoNetDialog();
						}
					} else if (PLAY_READY.equalsIgnoreCase(command)
							|| PLAY_END.equalsIgnoreCase(command)) {
						// Ready and end commands also return true, so the web view does not
						// navigate to these command URLs.
						isPlaying = false;
					} else {
						// Any other URL gets the default WebViewClient decision, which lets the
						// web view load it.
						override = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					override = super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				override = super.shouldOverrideUrlLoading(view, url);
			}
			return override;
		}

		/**
		 * Reports the error so the toolbar stops spinning and the progress-100 check shows the
		 * error background.
		 */
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			changedViewByLoadingState(DynamicWebviewLoadingState.WEBVIEW_LOADING_RECEIVED_ERROR);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	public boolean inCustomView() {
		// mFullPlayView is set in onShowCustomView and cleared in onHideCustomView, which makes it
		// the single full-screen flag.
		return (mFullPlayView != null);
	}

	public void hideCustomView() {
		// onHideCustomView works only on this activity's fields, so this call acts on the current
		// full-screen state.
		mVideoPlayWebChromeClient.onHideCustomView();
	}
	
	private void showNoNetDialog() {
		// The Wi-Fi prompt is dismissed first because the two prompts never show together.
		if (mNotWifiDialog != null) {
			mNotWifiDialog.dismiss();
			MyLog.d("AdVideoServiceActivity showNoNetDialog() close mNotWifiDialog");
		}
		mNotWifiDialog = null;
		
		// A new dialog is built only when none is showing, so repeated network events do not stack
		// prompts.
		if (mNoNetDialog == null || !mNoNetDialog.isShowing()) {
			mNoNetDialog =  new DialogUtil.ConfirmDialog(this,
				getResources().getString(R.string.network_not_available),
				getResources().getString(R.string.video_ok),
				null);
			mNoNetDialog.show();
			MyLog.d("AdVideoServiceActivity showNoNetDialog() show mNoNetDialog");
		}
	}
	
	private void showNotWifiNetDialog() {
		// Mirrors showNoNetDialog: the no-network prompt is dismissed before the Wi-Fi prompt is
		// considered.
		if (mNoNetDialog != null) {
			mNoNetDialog.dismiss();
			MyLog.d("AdVideoServiceActivity showNotWifiNetDialog() close mNoNetDialog");
		}
		mNoNetDialog = null;
		
		if (mNotWifiDialog == null || !mNotWifiDialog.isShowing()) {
			// The two callbacks either keep the video paused or resume it through the page's
			// playVideo function.
			mNotWifiDialog = new DialogUtil.SelectedDialog(this, 
					getResources().getString(R.string.wifi_not_available), 
					false,
					getResources().getString(R.string.video_cancel_watch),
					getResources().getString(R.string.video_continue_watch),
					new Runnable(){
						public void run(){
							try {
								webView.loadUrl("javascript:pauseVideo()");
							} catch (Exception exception) {
							}
						}
					},
					new Runnable(){
						public void run(){
							try {
								webView.loadUrl("javascript:playVideo()");
							} catch (Exception exception) {
							}
						}
					});
			mNotWifiDialog.show();
			MyLog.d("AdVideoServiceActivity showNotWifiNetDialog() show mNotWifiDialog");
		}
	}
	
	private void cancelDialog() {
		// Both prompts are dismissed and dropped, as happens when Wi-Fi becomes available.
		if (mNoNetDialog != null) {
			mNoNetDialog.dismiss();
			MyLog.d("AdVideoServiceActivity cancelDialog() mNoNetDialog");
		}
		mNoNetDialog = null;
		
		if (mNotWifiDialog != null) {
			mNotWifiDialog.dismiss();
			MyLog.d("AdVideoServiceActivity cancelDialog() mNotWifiDialog");
		}
		mNotWifiDialog = null;
	}
	
	/**
	  * 头部菜单显示处理
	  * 
	  * @param from
	  *            起始位置
	  * @param to
	  *            结束位置
	  * @param view
	  *            控件View
	  * @param isToOpen
	  *            true，进行开启动画，false则为结束动画
	  */
	private void displayHeadMenu(float from, float to, View view,
			final boolean isToOpen) {
		// Slides the view vertically from one offset to the other over 1000 ms; opening uses from
		// = -height, to = 0.
		TranslateAnimation mAlphaAnimation = new TranslateAnimation(0, 0, from,
				to);
		mAlphaAnimation.setDuration(1000);

		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// isMoving blocks new toggles from touches and from the auto-close timer while
				// this animation runs.
				isMoving = true;
				if (isToOpen) {
					mHeadMenu.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (!isToOpen) {

					mHeadMenu.setVisibility(View.INVISIBLE);
				} else {
					// 3秒后自动收起头部菜单
					Handler hander = new Handler();
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The timer only closes a menu that is still visible and idle, so a
							// menu already closed by a touch is not animated again.
							if (!isMoving && mHeadMenu != null
									&& mHeadMenu.getVisibility() == View.VISIBLE) {
								displayHeadMenu(
										0,
										-1 * mHeadMenu.getHeight(),
										mHeadMenu, false);
							}
						}

					}, 3000);
				}
				isMoving = false;
				// Clearing the animation leaves the view at its laid-out position rather than the
				// animated offset.
				view.clearAnimation();
			}

		});
		view.startAnimation(mAlphaAnimation);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// In full-screen, each dispatched touch event toggles the header menu unless a slide is
		// already running; the event is still passed on.
		if (inCustomView() && !isMoving) {
			if (mHeadMenu.getVisibility() == View.INVISIBLE) {
				/**
				 * 显示头部菜单
				 */
				displayHeadMenu(-1 * mHeadMenu.getHeight(), 0, mHeadMenu,
						true);
	
			} else {
				/**
				 * 隐藏头部菜单
				 */
				displayHeadMenu(0, -1 * mHeadMenu.getHeight(), mHeadMenu,
						false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
