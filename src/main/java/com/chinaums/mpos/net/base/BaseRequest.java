/*
 * Root of all outgoing requests. The constructor copies the session's merchant, terminal, customer
 * and cashier IDs and the app, device and location fields, so each request holds the state present
 * when it was created. Subclass field initializers run after it. Subclasses supply a function code
 * and may override the progress message and validate. toJsonString turns the object into the
 * request body with the shared Gson.
 */
package com.chinaums.mpos.net.base;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.LocationManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.dynamic.load.request.TransmissionAction;
import com.chinaums.mpos.util.DeviceUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求数据根类
 * 
 *
 */
public abstract class BaseRequest {

	public String billsMID;
	public String billsTID;
	public String customerId;
	public String employee;
	public String cliVer;
	public String dType;
	public String udid;
	public String locX;
	public String locY;
	public String appName;
	public String sourceLocation;
	public String riskInfo;// 风控信息

	private static Gson gson = new Gson();

	/**
	 * Transient, so Gson leaves it out of the body it builds; it holds the last string
	 * toJsonString produced.
	 */
	public transient String _rawJson;

	public abstract String getFunctionCode();

	public int[] getRequestingMsg()
	{
		return new int[] { R.string.connectInternet };
	}
	public BaseRequest()
	{
		this.billsMID = (SessionManager.getMerchantInfo() == null ? "" : SessionManager.getMerchantInfo().merchantId);
		this.billsTID = (SessionManager.getMerchantInfo() == null ? "" : SessionManager.getMerchantInfo().termId);
		this.customerId = SessionManager.getCustomerId();
		this.employee = (SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo());
		
		this.cliVer = ConfigManager.getAppVersion();
		this.dType = ConfigManager.getOSType();
		this.udid = DataManager.getDeviceIMEI();
		this.locX = LocationManager.getLocX();
		this.locY = LocationManager.getLocY();
		this.appName = ConfigManager.getAppName();
		this.sourceLocation = LocationManager.getLocation();
		// Starts empty; buildRiskInfo returns the risk JSON but does not store it, so a caller
		// must assign it here.
		this.riskInfo = "";
	}
	
	public String toJsonString()
	{
		if ((this instanceof TransmissionAction.Request))
		{
		   return toJsonString();
		}
		this._rawJson = gson.toJson(this);
		return this._rawJson;
	}

	/**
	 * 默认均true
	 * 
	 * @return
	 */
	public boolean validate()
	{
		return true;
	}

	public String buildRiskInfo(String ip)
	{
		Map<String, String> info = new HashMap<String, String>();
		info.put("imei", DataManager.getDeviceIMEI());
		info.put("imsi", DataManager.getDeviceIMSI());
		info.put("wifimac", DataManager.getWifiMac());
		info.put("ip", ip);
		// Root and hook checks are sent as the strings 1 or 0.
		info.put("root", DeviceUtil.isDeviceRooted() ? "1" : "0");
		info.put("xposed", DeviceUtil.DeviceHookDetected() ? "1" : "0");
		info.put("riskClientId", DeviceUtil.getUdid(MyApplication.getAppContext()));

		return gson.toJson(info);
	}
}
