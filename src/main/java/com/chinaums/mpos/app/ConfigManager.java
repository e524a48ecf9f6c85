/*
 * Loads config.properties from assets as UTF-8 and the package version name once in init, then
 * answers lookups through static getters. Before init succeeds, lookups see an empty Properties
 * and getAppVersion returns null. Answers that depend on the environment read the static Env
 * fields at call time.
 */
package com.chinaums.mpos.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.chinaums.mpos.Const;
import com.chinaums.mpos.Env;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用配置：assets/config.properties 中的主机、地址、密钥等，以及包信息中的版本号
 */
public class ConfigManager implements IManager {
	private static final String CONFIG_FILE = "config.properties";

	private static ConfigManager instance;
	/**
	 * Starts empty so getters called before init return null instead of throwing.
	 */
	private static Properties props = new Properties();
	private static String appVersion;

	private ConfigManager() {
	}

	public synchronized static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		// Filled in a local first and published only at the end, so a failed read never leaves
		// props half loaded.
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				// Read through a UTF-8 reader so values may hold Chinese text; Properties.load on
				// a raw stream would assume ISO-8859-1.
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (Exception e) {
			// A missing file, a read error or an unknown package all end init with a
			// RuntimeException, and props keeps its earlier contents.
			throw new RuntimeException("读取配置失败", e);
		}
		props = p;
	}

	@Override
	public void destroy() {
	}

	/**
	 * 配置项的值，没有该项时为 null
	 */
	public static String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	 * 配置项的值，没有该项时为 defaultValue
	 */
	public static String getProperty(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	/**
	 * 终端类型（dType、orderSource、clientType），与交易查询的 fromSource 取值一致
	 */
	public static String getOSType() {
		// Example: with Env.isPadVersion true the type is "MPOS_APAD", otherwise "MPOS_ANDROID".
		return Env.isPadVersion ? "MPOS_APAD" : "MPOS_ANDROID";
	}

	/**
	 * 生产环境以外均为调试
	 */
	public static boolean isDebug() {
		// TEST, UAT and any other value count as debug; only exactly "PROD" does not.
		return !Const.Environment.PROD.equals(Env.currentEnvironment);
	}

	/**
	 * 包信息中的版本名，形如 "主.次.修订"
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	/**
	 * 发布类型（版本检查与业务列表按此区分）
	 */
	public static String getReleaseType() {
		return props.getProperty("release.type");
	}

	public static String getAppName() {
		return props.getProperty("app.name");
	}

	/**
	 * 版本检查使用的产品号
	 */
	public static String getProductId() {
		return props.getProperty("product.id");
	}
}
