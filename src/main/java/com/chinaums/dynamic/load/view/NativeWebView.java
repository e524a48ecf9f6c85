/*
 * Opens a native screen instead of rendering web content: loadUrl checks that the target URL is a
 * native business URL, starts the activity intent it supplies, then finishes the hosting activity.
 */
package com.chinaums.dynamic.load.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.exception.NotUmsNativeUrlException;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.model.url.AbsUmsUrl;
import com.chinaums.dynamic.load.model.url.AbsUmsUrlNativeBiz;

/**
 * 直接打开native页面的虚拟WebView。
 */
@SuppressLint("ViewConstructor")
public class NativeWebView extends AbsBizWebView {

	public NativeWebView(Context context, AbsUmsUrl to, AbsUmsUrl from,
			BasePack basePack, Handler handler, Boolean needBackHome,
			Boolean isFullscreen, Boolean isShowBottomToolbar) {
		super(context, to, from, basePack, handler, needBackHome, isFullscreen,
				isShowBottomToolbar);
	}

	@Override
	public void loadUrl() throws Exception {
		AbsUmsUrl _to = this.getTo();
		AbsUmsUrlNativeBiz _toBiz = null;
		// Any target that is null or not a native business URL throws before anything is launched.
		if (_to != null && (_to instanceof AbsUmsUrlNativeBiz)) {
			_toBiz = (AbsUmsUrlNativeBiz) _to;
		} else {
			throw new NotUmsNativeUrlException("要打开的内容异常.");
		}
		Intent _intent = _toBiz.getOpenActivityIntent();
		// The new activity starts first; the cast on the next line then requires the context to be
		// an Activity.
		this.getMyContext().startActivity(_intent);
		((Activity) this.getMyContext()).finish();
	}

	@Override
	protected DynamicWebProcessorManager.IDynamicWebProcessor getDynamicWebProcessor() {
		// No web processor is supplied.
		return null;
	}

	@Override
	protected void customeConfig() {

	}

}
