/*
 * Keeps one shared instance that starts a fixed list of nine managers once and stops them
 * together. initApp sets the current environment, builds the manager array in a fixed order and
 * calls init on each in that order. The isInitApp flag makes repeat calls do nothing until destroy
 * clears it. Both methods are synchronized on the shared instance, so a start and a stop cannot
 * interleave.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;

import com.chinaums.dynamic.cons.DynamicEnv;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.load.factory.DynamicWebProcessorManager;
import com.chinaums.dynamic.load.model.data.DynamicEnvDefined;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.view.IDialog;

/**
 * 
 * 初始化APP时调用，所有其他操作请分别调用下面的manager
 * 
 *
 */
public final class MyManager {

	/**
	 * Static array filled by initApp and walked by destroy, so initApp must have run before
	 * destroy.
	 */
	private static IDynamicManager[] managers = null;
	
	private static MyManager instance = new MyManager();
	
	public static MyManager getInstance() {
		return MyManager.instance;
	}
	
	/**
	 * Stays false until every manager's init has returned.
	 */
	private boolean isInitApp = false;
	/**
	 * 初始化数据（仅第一次调用时初始化所有manager）
	 * @param context
	 * @param defaultCurrentEnvironment
	 * @param dia
	 * @param envProcess
	 */
	public synchronized void initApp(Context context, String defaultCurrentEnvironment, IDialog dia, DynamicEnvDefined.IDynamicEnvContextProcess envProcess) {
		// 第一次运行初始化系统类
		if(!isInitApp){
			// 设置当前环境
			DynamicEnv.setCurrentEnvironment(defaultCurrentEnvironment);
			// 系统所有manager类
			managers = new IDynamicManager[] { 
					DynamicDataManager.getInstance(), 
					HttpNetManager.getInstance(), 
					DynamicFileManager.getInstance(), 
					ResourceManager.getInstance(), 
					DynamicWebProcessorManager.getInstance(), 
					HistoryDataManager.getInstance(), 
					DynamicSecurityManager.getInstance(), 
					DynamicEnvManager.getInstance(envProcess),
					DynamicDialogManager.getInstance(dia), 
			};
			
			// Managers are initialised in array order; the environment and dialog managers already
			// received envProcess and dia through getInstance.
			for (IDynamicManager manager : managers) {
				MyDynBizLog.i("Initializing {}", manager.getClass().getName());
				// 初始化mgr
				manager.init(context);
			}
			// Set only after the whole loop, so if any init throws the flag stays false and the
			// next initApp call rebuilds and re-initialises all managers.
			isInitApp = true;
		}
	}

	/**
	 * 关闭时调用，释放所有manager的资源
	 */
	public synchronized void destroy() {
		for (IDynamicManager manager : managers) {
			MyDynBizLog.i("Destroying {}", manager.getClass().getName());
			// 释放mgr
			manager.destroy();
		}
		// Clearing the flag lets a later initApp build a fresh array and initialise everything
		// again.
		isInitApp = false;
	}
}
