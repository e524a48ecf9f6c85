/*
 * Checked exception that carries a detail message and, through the two-argument constructor, an
 * underlying cause.
 */
package com.chinaums.dynamic.exception;

public class ResourceUnzipException extends Exception {
    private static final long serialVersionUID = -1019231312850658441L;

    public ResourceUnzipException(String detailMessage,
                                  Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResourceUnzipException(String detailMessage) {
        super(detailMessage);
    }

}
