/*
 * Wraps a string-keyed map so it can go into a Bundle as a Serializable; the map and its values
 * must be serializable as well for that to succeed.
 */
package com.chinaums.mpos.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入 Bundle 的 Map 包装
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
