/*
 * Error view of an HTTP reply: whether it failed, plus its code and message.
 */
package com.chinaums.dynamic.net.base;

/**
 * 动态化模块的http应答
 */
public interface IHttpResponse {

    boolean hasError();

    String getErrorCode();

    String getErrorMsg();
}
