/*
 * Checked exception that carries only a detail message; callers must catch or declare it.
 */
package com.chinaums.dynamic.exception;

/**
 * 非动态化native地址
 */
public class NotUmsNativeUrlException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotUmsNativeUrlException(String detailMessage) {
        super(detailMessage);
    }
}
