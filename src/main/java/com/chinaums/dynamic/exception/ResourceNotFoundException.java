/*
 * Checked exception holding only a detail message passed to Exception.
 */
package com.chinaums.dynamic.exception;

/**
 * 资源不存在
 */
public class ResourceNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
