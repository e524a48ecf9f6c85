package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.net.HttpTransporter;

/**
 * Description:本地缓存资源接口
 */
public interface Resource {

	/**
	 * 刷新资源
	 * @throws Exception
	 * @param listener
	 */
	public void refresh(ResourceManagerListener listener) throws Exception;

	/**
	 * 本地资源准备
	 * @throws Exception
	 * @param listener
	 */
	public void prepare(ResourceManagerListener listener) throws Exception;

	/**
	 * 检查本地文件是否完整
	 * @return 返回 true 表示资源可用,返回 false 表示文件不完整
	 * @throws Exception
	 */
	public boolean check() throws Exception;

	/**
	 * 获取请求资源的参数
	 */
	public HttpTransporter.RequestParam getRequestParam();

	/**
	 * 当附属文件下载出错时，通知使用方
	 * @param resName
	 * @param cause
	 * @throws Exception
	 */
	public void onError(String resName,Exception cause,ResourceManagerListener listener) throws Exception;

	/**
	 * 当附属文件下载完成时，通知使用方
	 * @throws Exception
	 */
	public void onFinish(ResourceManagerListener listener) throws Exception;

	/**
	 * 当附属文件下载时,通知使用方进度
	 * @param resNum
	 * @param resSize
	 */
	public void onProgress(String resNum,int resSize,ResourceManagerListener listener);

}
