/*
 * Tracks the binding to the UAPI service. On connect, it wraps the binder into impl.deviceEngine.
 * On disconnect, it sets that engine to null and also clears the shared XGDApp.loginId.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.XGDApp;

/**
 * UAPI服务连接：连上后取得设备引擎
 */
class EngineServiceConnection implements ServiceConnection {

	final UMSSwipeICCImpl impl;

	EngineServiceConnection(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		impl.deviceEngine = com.ums.upos.uapi.engine.b.a(service);
		LogUtil.info("UMSSwipeICCImpl", "UAPI服务已连接: " + impl.deviceEngine);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogUtil.warn("UMSSwipeICCImpl", "UAPI服务已断开");
		impl.deviceEngine = null;
		XGDApp.loginId = null;
	}
}
