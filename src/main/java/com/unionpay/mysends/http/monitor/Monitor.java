package com.unionpay.mysends.http.monitor;

import android.content.Context;

import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.utils.BasicTools;

public class Monitor {
	
	/**
	 * 创建messageId
	* @Title: createMonitorId
	* @param @param context
	* @param @param modelId
	* @param @param orderNo 
	* @return void    
	 */
	public static void createMonitorId(Context context, String modelId, String orderNo){
		String messageId = BasicTools.getUUID();
			Constans.messageId = messageId;
		String reportTime = BasicTools.getDate();
		new MonitorHttp(context, modelId, messageId, reportTime, orderNo);
	}
	
	
	/**
	 * 使用创建的messageId
	* @Title: useMonitorId
	* @param @param context
	* @param @param modelId
	* @param @param orderNo 
	* @return void    
	 */
	public static void useMonitorId(Context context, String modelId, String orderNo){
		String messageId = Constans.messageId;
		String reportTime = BasicTools.getDate();
		new MonitorHttp(context, modelId, messageId, reportTime, orderNo);
	}
}
