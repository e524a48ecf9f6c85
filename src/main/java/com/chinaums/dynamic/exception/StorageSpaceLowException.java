/*
 * Checked exception built from a detail message alone; it must be caught or declared.
 */
package com.chinaums.dynamic.exception;

/**
 * 存储空间不足
 */
public class StorageSpaceLowException extends Exception {
    private static final long serialVersionUID = 1L;

    public StorageSpaceLowException(String detailMessage) {
        super(detailMessage);
    }
}
