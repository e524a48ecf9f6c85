/*
 * Groups app-wide constants: environment names, the data.type values of page requests, and the
 * operType codes of cloud backup.
 */
package com.chinaums.mpos;

/**
 * 全局常量
 */
public class Const {

	/**
	 * 运行环境名称，与 manifest 的 CurrentEnvironment 取值一致
	 */
	public static class Environment {
		public static final String TEST = "TEST";
		public static final String UAT = "UAT";
		public static final String PROD = "PROD";
	}

	/**
	 * 页面通讯请求类型（data.type），对应前置的 81010002/81010003/81010001/81010004 接口
	 */
	public enum HttpType {
		/**
		 * The lowercase strings from getValue are what goes on the wire; name() gives the
		 * upper-case constant instead.
		 */
		QUERY("query"), ORDER("order"), PAY("pay"), INFO("info");

		private final String value;

		HttpType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 云备份操作类型（operType）
	 */
	public enum GeneralStorage {
		/**
		 * Sent as the codes "1" to "3" through getValue, e.g. DEL as "2"; name() would give "DEL".
		 */
		MAINTEN("1"), DEL("2"), QUERY("3");

		private final String value;

		GeneralStorage(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
