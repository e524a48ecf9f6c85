/*
 * Checked exception with a single message constructor, so it must be caught or declared.
 */
package com.chinaums.dynamic.exception;

/**
 * 资源管理监听未定义
 */
public class ResourceManagerListenerUndefinedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceManagerListenerUndefinedException(String detailMessage) {
        super(detailMessage);
    }
}
