package com.chinaums.dynamic.download.process;

import com.chinaums.dynamic.download.model.AbsPack;

/**
 * 资源加载监听
 *
 */
public interface ResourceManagerListener {
	/**
	 * 更新结束. 成功过程.
	 */
	void onUpdated(AbsPack absPack);

	/**
	 * 更新结束. 出错过程.
	 */
	void onError(AbsPack absPack, boolean isStop, String errorMsg,
			Exception ex);
	
	/**
	 * 更新进度.
	 */
	void onProgress(AbsPack absPack, String fullFileName, int progress);
}
